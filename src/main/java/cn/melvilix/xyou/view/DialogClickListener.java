/*
 * Receives clicks from the dialog's buttons and forwards each one to the matching method of the
 * ActionCallbacks given at construction; DialogController creates one per dialog and attaches it
 * only to the buttons of the chosen dialog type.
 */
package cn.melvilix.xyou.view;

import android.view.View;
import android.widget.AdapterView;

import cn.xyou.cqsjzzjty.R;

/**
 * Maps the button ids to callbacks: single button to onButtonClick, left to onLeftClick, right to onRightClick.
 */
class DialogClickListener implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ActionCallbacks callback;
    public DialogClickListener(ActionCallbacks callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Any other view id matches no case, so the click is ignored.
        switch(v.getId()) {
            case R.id.dialog_btn:
                callback.onButtonClick();
                break;
            case R.id.dialog_btn_left:
                callback.onLeftClick();
                break;
            case R.id.dialog_btn_right:
                callback.onRightClick();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
