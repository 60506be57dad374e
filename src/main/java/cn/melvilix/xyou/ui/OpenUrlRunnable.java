/*
 * Opens a URL in an external app through a view intent. Any failure, such as no app able to handle
 * it, is ignored without feedback.
 */
package cn.melvilix.xyou.ui;

import android.content.Intent;
import android.net.Uri;

class OpenUrlRunnable implements Runnable {
    final String url;
    final JsBridge bridge;

    OpenUrlRunnable(JsBridge bridge, String url) {
        this.bridge = bridge;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            bridge.activity.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
