/*
 * Handles the optional-update dialog. Back and the left button both close it and clear the
 * manager's downloading flag. When updateType is 1 and mode is 2, they also store the offered
 * versionName under ignoreVersion. The right button closes it and opens the cancellable progress
 * dialog, which starts the download.
 */
package cn.melvilix.xyou.util;

import cn.melvilix.xyou.view.ActionCallbacks;
import cn.melvilix.xyou.view.DialogController;

class UpdateDialogListener extends ActionCallbacks
{

    @Override
    public void onBack()
    {
        updateManager.downloading = false;
        if (updateManager.updateInfo.updateType == 1
                && updateManager.mode == 2)
        {
            SettingsStore.getInstance().putString("ignoreVersion",
                    updateManager.updateInfo.versionName);
        }
        dialog.dismiss();
    }

    @Override
    public void onLeftClick()
    {
        dialog.dismiss();
        updateManager.downloading = false;
        if (updateManager.updateInfo.updateType == 1
                && updateManager.mode == 2)
        {
            SettingsStore.getInstance().putString("ignoreVersion",
                    updateManager.updateInfo.versionName);
        }
    }

    @Override
    public void onRightClick()
    {
        dialog.dismiss();
        updateManager.showProgress(false);
    }

    final UpdateManager updateManager;
    final DialogController dialog;

    UpdateDialogListener(UpdateManager updateManager, DialogController dialog)
    {
        super();
        this.updateManager = updateManager;
        this.dialog = dialog;
    }
}
