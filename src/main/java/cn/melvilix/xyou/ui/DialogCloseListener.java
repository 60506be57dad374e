/*
 * Listener for the error dialog shown when a URL cannot be opened. Back and the single button both
 * run the base behaviour and then dismiss the dialog.
 */
package cn.melvilix.xyou.ui;

import cn.melvilix.xyou.view.ActionCallbacks;
import cn.melvilix.xyou.view.DialogController;

class DialogCloseListener extends ActionCallbacks {
    final DialogController dialog;
    final OpenUrlFallbackRunnable fallback;

    DialogCloseListener(OpenUrlFallbackRunnable fallback, DialogController dialog) {
        this.fallback = fallback;
        this.dialog = dialog;
    }

    @Override
    public void onBack() {
        super.onBack();
        dialog.dismiss();
    }

    @Override
    public void onButtonClick() {
        super.onButtonClick();
        dialog.dismiss();
    }
}
