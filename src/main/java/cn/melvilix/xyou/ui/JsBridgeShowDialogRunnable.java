package cn.melvilix.xyou.ui;

class JsBridgeShowDialogRunnable implements Runnable {
    final String data;
    final JsBridge bridge;

    JsBridgeShowDialogRunnable(JsBridge bridge, String data) {
        this.bridge = bridge;
        this.data = data;
    }

    @Override
    public void run() {
        bridge.activity.handleUpdateData(data);
    }
}
