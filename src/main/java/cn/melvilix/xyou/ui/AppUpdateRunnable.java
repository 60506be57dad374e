/*
 * Defers handing the bridge's update data to its activity's handleUpdateData until this runnable
 * is run.
 */
package cn.melvilix.xyou.ui;

class AppUpdateRunnable implements Runnable {
    final String data;
    final JsBridge bridge;

    AppUpdateRunnable(JsBridge bridge, String data) {
        this.bridge = bridge;
        this.data = data;
    }

    @Override
    public void run() {
        bridge.activity.handleUpdateData(data);
    }
}
