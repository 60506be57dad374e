/*
 * Hides the welcome image and marks the welcome as finished, which stops refreshPage from
 * rerunning its first-launch setup.
 */
package cn.melvilix.xyou.ui;

import android.view.View;

class HideWelcomeRunnable implements Runnable {
    final GameActivity activity;

    HideWelcomeRunnable(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.welcomeBg.setVisibility(View.GONE);
        activity.onWelcomeFinished();
    }
}
