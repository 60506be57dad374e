/*
 * Runs download events on the thread that created it. It takes the what values posted by
 * DownloadTask and retryDownload: 100 for progress, 200 for a finished file and -1 for a final
 * failure.
 */
package cn.melvilix.xyou.util;

import android.os.Handler;
import android.os.Message;

import java.util.Locale;

class UpdateHandler extends Handler
{

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 100:
                if (msg.arg1 != 0)
                {
                    // Float arithmetic keeps the fraction: arg1 3000 of arg2 12000 gives "25.0". A
                    // zero arg1 leaves the text unchanged.
                    String percent = String.format(
                            Locale.getDefault(),
                            "%.1f",
                            100F * msg.arg1 / msg.arg2);
                    updateManager.updateProgressText(percent);
                }
                break;

            case 200:
                updateManager.downloading = false;
                if (updateManager.progressDialog != null)
                {
                    updateManager.progressDialog.dismiss();
                }
                DeviceUtils.installApk(msg.obj.toString());
                // For updateType 0 the app exits once the installer has been launched.
                if (updateManager.updateInfo.updateType == 0)
                {
                    updateManager.activity.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                break;

            case -1:
                updateManager.downloading = false;
                updateManager.showDownloadFailedDialog();
                break;
        }
    }

    final UpdateManager updateManager;

    UpdateHandler(UpdateManager updateManager)
    {
        super();
        this.updateManager = updateManager;
    }
}
