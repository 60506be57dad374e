/*
 * Opens PayActivity with a URL and referer, packed under the "url" and "referer" keys that
 * PayActivity reads back. Any failure to start it is printed and dropped.
 */
package cn.melvilix.xyou.ui;

import android.os.Bundle;

import cn.melvilix.xyou.util.ActivityUtil;

class OpenPayRunnable implements Runnable {
    final String url;
    final String referer;
    final JsBridge bridge;

    OpenPayRunnable(JsBridge bridge, String url, String referer) {
        this.bridge = bridge;
        this.url = url;
        this.referer = referer;
    }

    @Override
    public void run() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("url", this.url);
            bundle.putString("referer", this.referer);
            ActivityUtil.startActivity(bridge.activity, PayActivity.class, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
