/*
 * Button handler for a dialog described by tagJsDialog. Each button closes the dialog, loads its
 * configured callback through the owner's bridge, and then performs that button's jump action. The
 * config holds a separate callback and action for the single, left and right buttons.
 */
package cn.melvilix.xyou.ui;

import cn.melvilix.xyou.model.tagJsDialog;
import cn.melvilix.xyou.view.ActionCallbacks;
import cn.melvilix.xyou.view.DialogController;

class DialogButtonListener extends ActionCallbacks {
    final DialogController dialogView;
    final DialogRunnable owner;

    final tagJsDialog dialogConfig;

    DialogButtonListener(DialogRunnable owner, DialogController dialogView, tagJsDialog dialogConfig) {
        this.owner = owner;
        this.dialogView = dialogView;
        this.dialogConfig = dialogConfig;
    }

    @Override
    public void onBack() {
        // Back closes the dialog only when backEnable is 1; any other value leaves it open.
        if (dialogConfig.backEnable == 1) {
            dialogView.dismiss();
        }
    }

    @Override
    public void onButtonClick() {
        // The dialog is dismissed before the callback URL loads and before the jump runs.
        this.dialogView.dismiss();
        owner.bridge.loadUrl(this.dialogConfig.oneBtn.callback);
        owner.bridge.handleJump(this.dialogView, this.dialogConfig.oneBtn.btnAction);
    }

    @Override
    public void onLeftClick() {
        this.dialogView.dismiss();
        owner.bridge.loadUrl(this.dialogConfig.leftBtn.callback);
        owner.bridge.handleJump(this.dialogView, this.dialogConfig.leftBtn.btnAction);
    }

    @Override
    public void onRightClick() {
        this.dialogView.dismiss();
        owner.bridge.loadUrl(this.dialogConfig.rightBtn.callback);
        owner.bridge.handleJump(this.dialogView, this.dialogConfig.rightBtn.btnAction);
    }
}
