/*
 * Runnable that starts another download attempt. retryDownload posts it with a three-second delay.
 */
package cn.melvilix.xyou.util;

class RetryTask implements Runnable
{

    @Override
    public void run()
    {
        updateManager.startDownload();
    }

    final UpdateManager updateManager;

    RetryTask(UpdateManager updateManager)
    {
        super();
        this.updateManager = updateManager;
    }
}
