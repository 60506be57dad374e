package cn.melvilix.xyou.util;

class RetryTask implements Runnable
{

    @Override
    public void run()
    {
        updateManager.retryCount = 1 + updateManager.retryCount;
        updateManager.startDownload();
    }

    final UpdateManager updateManager;

    RetryTask(UpdateManager updatemanager)
    {
        super();
        updateManager = updatemanager;
    }
}
