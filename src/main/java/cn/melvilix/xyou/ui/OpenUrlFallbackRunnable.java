/*
 * Opens a URL in an external app through a view intent. If starting it throws, such as when no app
 * can handle the URL, a cancelable one-button error dialog appears instead. DialogCloseListener
 * closes that dialog on back or on its button.
 */
package cn.melvilix.xyou.ui;

import android.content.Intent;
import android.net.Uri;

import cn.melvilix.xyou.view.DialogController;
import cn.xyou.cqsjzzjty.R;

class OpenUrlFallbackRunnable implements Runnable {
    final String url;
    final JsBridge bridge;

    OpenUrlFallbackRunnable(JsBridge bridge, String url) {
        this.bridge = bridge;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            bridge.activity.startActivity(intent);
        } catch (Exception e) {
            DialogController dialog = new DialogController(bridge.activity);
            // The listener is given this same dialog so it can dismiss it.
            dialog.showDialog(2, new DialogCloseListener(this, dialog));
            dialog.setTitleText(R.string.feedback_fail);
            dialog.setContentText(R.string.install_last_qq);
            dialog.setButtonBackground(R.drawable.view_dialog_btn_one_selector);
            dialog.setButtonText(R.string.ok);
            dialog.setCancelable(true);
            dialog.setCancelableOutside(true);
            dialog.show();
        }
    }
}
