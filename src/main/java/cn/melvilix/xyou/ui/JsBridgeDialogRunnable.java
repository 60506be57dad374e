package cn.melvilix.xyou.ui;

class JsBridgeDialogRunnable implements Runnable {
    final String path;
    final JsBridge bridge;

    JsBridgeDialogRunnable(JsBridge bridge, String path) {
        this.bridge = bridge;
        this.path = path;
    }

    @Override
    public void run() {
        bridge.activity.clearCache(path);
    }
}
