/*
 * Deletes the activity's cache directory on a background thread. It then posts a ClearCacheTask to
 * the UI thread, which reports the given callback through the activity's bridge.
 */
package cn.melvilix.xyou.base;

import cn.melvilix.xyou.util.DeviceUtils;

class CacheClearThread extends Thread {

    final String callback;
    final BaseActivity activity;

    CacheClearThread(BaseActivity activity, String callback) {
        super();
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        DeviceUtils.deleteFile(activity.getCacheDir());
        activity.runOnUiThread(new ClearCacheTask(this));
    }
}
