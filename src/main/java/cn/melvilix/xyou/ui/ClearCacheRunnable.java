/*
 * Defers asking the bridge's activity to clear its cache, passing the callback string on, until
 * this runnable runs.
 */
package cn.melvilix.xyou.ui;

class ClearCacheRunnable implements Runnable {
    final String callback;
    final JsBridge bridge;

    ClearCacheRunnable(JsBridge bridge, String callback) {
        this.bridge = bridge;
        this.callback = callback;
    }

    @Override
    public void run() {
        bridge.activity.clearCache(callback);
    }
}
