/*
 * Button handler for the forced-update dialog. A click closes that dialog and opens the progress
 * dialog in forced mode, which cannot be cancelled and starts the download.
 */
package cn.melvilix.xyou.util;

import cn.melvilix.xyou.view.ActionCallbacks;
import cn.melvilix.xyou.view.DialogController;

class ConfirmDownloadListener extends ActionCallbacks
{

    @Override
    public void onButtonClick()
    {
        dialog.dismiss();
        updateManager.showProgress(true);
    }

    final UpdateManager updateManager;
    final DialogController dialog;

    ConfirmDownloadListener(UpdateManager updateManager, DialogController dialog)
    {
        super();
        this.updateManager = updateManager;
        this.dialog = dialog;
    }
}
