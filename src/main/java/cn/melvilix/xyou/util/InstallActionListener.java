/*
 * Handles the dialog shown after the final download failure. Either way the dialog closes, the
 * activity finishes and the process is killed. A button click first hands the apk URL to whichever
 * app views it through an ACTION_VIEW intent.
 */
package cn.melvilix.xyou.util;

import android.content.Intent;
import android.net.Uri;

import cn.melvilix.xyou.view.ActionCallbacks;
import cn.melvilix.xyou.view.DialogController;

class InstallActionListener extends ActionCallbacks
{

    @Override
    public void onBack()
    {
        dialog.dismiss();
        updateManager.activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onButtonClick()
    {
        dialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateManager.updateInfo.apkUrl));
        updateManager.activity.startActivity(intent);
        updateManager.activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    final UpdateManager updateManager;
    final DialogController dialog;

    InstallActionListener(UpdateManager updateManager, DialogController dialog)
    {
        super();
        this.updateManager = updateManager;
        this.dialog = dialog;
    }
}
