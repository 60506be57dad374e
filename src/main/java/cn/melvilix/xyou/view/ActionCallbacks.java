/*
 * Default no-op handlers for back, single-button, left and right clicks.
 */
package cn.melvilix.xyou.view;

public class ActionCallbacks {

    public void onBack() {

    }

    public void onButtonClick() {

    }

    public void onLeftClick() {

    }

    public void onRightClick() {

    }
}
