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
    public void onStart() {
        super.onStart();
        dialog.dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();
        dialog.dismiss();
    }
}
