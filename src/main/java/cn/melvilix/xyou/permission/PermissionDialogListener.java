/*
 * Button handler for the permission rationale dialog. It closes the dialog, then either sends the
 * user to the app's settings page or asks for the permissions again.
 */
package cn.melvilix.xyou.permission;

import cn.melvilix.xyou.view.ActionCallbacks;
import cn.melvilix.xyou.view.DialogController;

class PermissionDialogListener extends ActionCallbacks {
    final DialogController dialog;
    final boolean alwaysDenied;
    final PermissionManager manager;

    PermissionDialogListener(PermissionManager manager, DialogController dialog, boolean alwaysDenied) {
        this.manager = manager;
        this.dialog = dialog;
        this.alwaysDenied = alwaysDenied;
    }

    @Override
    public void onButtonClick() {
        dialog.dismiss();
        // After a permanent denial, asking again shows no system prompt. So GameActivity is
        // flagged to recheck on its next onResume before the user is sent to settings.
        if (alwaysDenied) {
            manager.activity.markPermissionCheck();
            PermissionHelper.openAppSettings(manager.activity.getApplicationContext());
        } else {
            manager.requestPermissions();
        }
    }
}
