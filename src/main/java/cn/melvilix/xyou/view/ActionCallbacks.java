package cn.melvilix.xyou.view;

public class ActionCallbacks {

    public void onStart() {

    }

    public void onStop() {

    }

    public void onResume() {

    }

    public void onPause() {

    }
}
