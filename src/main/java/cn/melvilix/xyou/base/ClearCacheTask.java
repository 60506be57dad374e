package cn.melvilix.xyou.base;

class ClearCacheTask implements Runnable {

    final CacheClearThread thread;

    ClearCacheTask(CacheClearThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        // Needs jsBridge to be set; without a bridge this throws on the UI thread.
        thread.activity.jsBridge.clearCacheResult(thread.callback);
    }
}
