package cn.melvilix.xyou.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for the third loading overlay; it consumes touches, blocking the views beneath,
 * only while the LoadingView's state is 3.
 */
class ThirdInterruptTouchListener implements View.OnTouchListener {
    final LoadingView host;

    ThirdInterruptTouchListener(LoadingView loadingView) {
        host = loadingView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if(host.state == 3) {
            return true;
        } else {
            return false;
        }
    }
}
