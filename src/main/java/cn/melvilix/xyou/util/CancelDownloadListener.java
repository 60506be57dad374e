/*
 * Back-press handler for the download progress dialog. It clears the manager's downloading flag
 * and dismisses the dialog only when the update is not forced, so a forced one stays on screen.
 */
package cn.melvilix.xyou.util;

import cn.melvilix.xyou.view.ActionCallbacks;

class CancelDownloadListener extends ActionCallbacks
{

    @Override
    public void onBack()
    {
        updateManager.downloading = false;
        if (!forced)
        {
            updateManager.progressDialog.dismiss();
        }
    }

    final UpdateManager updateManager;
    final boolean forced;

    CancelDownloadListener(UpdateManager updateManager, boolean forced)
    {
        super();
        this.updateManager = updateManager;
        this.forced = forced;
    }
}
