/*
 * Touch listener for the first loading overlay; it consumes touches, blocking the views beneath,
 * only while the LoadingView's state is 1.
 */
package cn.melvilix.xyou.view;

import android.view.MotionEvent;
import android.view.View;

class FirstInterruptTouchListener implements View.OnTouchListener {
    final LoadingView host;

    FirstInterruptTouchListener(LoadingView loadingView) {
        host = loadingView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if(host.state == 1) {
            return true;
        } else {
            return false;
        }
    }
}
