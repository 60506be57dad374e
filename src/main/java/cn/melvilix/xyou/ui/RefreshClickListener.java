/*
 * Retry button on the network error layout. It hides the layout and forces the game web view to
 * reload, skipping the reload when no view exists.
 */
package cn.melvilix.xyou.ui;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final GameActivity activity;

    RefreshClickListener(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.networkLayout.setVisibility(View.GONE);
        if (activity.webView != null) {
            activity.webView.forceReload();
        }
    }
}
