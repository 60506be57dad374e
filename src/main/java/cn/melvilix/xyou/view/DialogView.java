/*
 * Dialog that inflates the given layout on creation and consumes every key press, passing only the
 * back key on to the callback's onBack.
 */
package cn.melvilix.xyou.view;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

class DialogView extends Dialog {

    ActionCallbacks callback;
    public DialogView(Context context, int theme, int resId) {
        super(context, theme);
        setContentView(resId);
    }

    public void setCallback(ActionCallbacks callback) {
        this.callback = callback;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            callback.onBack();
        }
        return true;
    }
}
