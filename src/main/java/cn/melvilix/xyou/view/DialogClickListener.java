package cn.melvilix.xyou.view;

import android.view.View;
import android.widget.AdapterView;

import cn.xyou.cqsjzzjty.R;

/**
 * Maps the button ids to callbacks: single button to onStop, left to onResume, right to onPause.
 */
class DialogClickListener implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ActionCallbacks callback;
    public DialogClickListener(ActionCallbacks callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view are ignored.
        switch(v.getId()) {
            case R.id.dialog_btn:
                callback.onStop();
                break;
            case R.id.dialog_btn_left:
                callback.onResume();
                break;
            case R.id.dialog_btn_right:
                callback.onPause();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
