package cn.melvilix.xyou.permission;

import cn.melvilix.xyou.view.ActionCallbacks;
import cn.melvilix.xyou.view.DialogController;

class PermissionDialogListener extends ActionCallbacks {
    final DialogController dialog;
    final boolean finishOnCancel;
    final PermissionManager manager;

    PermissionDialogListener(PermissionManager manager, DialogController dialog, boolean finishOnCancel) {
        this.manager = manager;
        this.dialog = dialog;
        this.finishOnCancel = finishOnCancel;
    }

    @Override
    public void onButtonClick() {
        dialog.dismiss();
        if (finishOnCancel) {
            manager.activity.markPermissionCheck();
            PermissionHelper.initSdk(manager.activity.getApplicationContext());
        } else {
            manager.requestPermissions();
        }
    }
}
