/*
 * Turns a JSON dialog request from the web page into a native dialog and shows it when this
 * runnable runs. run() parses data into a tagJsDialog and maps its type to a DialogController
 * layout code. It then registers a DialogButtonListener that holds this runnable, the controller
 * and the parsed model. Next it applies cancelability, content text and gravity, and the button
 * text, colors and backgrounds and the title for that type, and calls show() last. A JSONException
 * is printed and nothing is shown; a null model from JsonUtils also shows nothing.
 */
package cn.melvilix.xyou.ui;

import android.view.Gravity;

import cn.melvilix.xyou.model.tagJsDialog;
import cn.melvilix.xyou.util.JsonUtils;
import cn.melvilix.xyou.view.DialogController;
import cn.xyou.cqsjzzjty.R;

import org.json.JSONException;
import org.json.JSONObject;

class DialogRunnable implements Runnable {
    /**
     * Supplies the activity that hosts the dialog and resolves its colors.
     */
    final JsBridge bridge;
    /**
     * Raw JSON string as received from the page's showDialog call.
     */
    final String data;

    DialogRunnable(JsBridge bridge, String data) {
        this.bridge = bridge;
        this.data = data;
    }

    @Override
    public void run() {
        JSONObject json;
        tagJsDialog dialog;
        try {
            json = new JSONObject(data);
            dialog = JsonUtils.fromJson(json, tagJsDialog.class);
            if(dialog != null) {
                DialogController dialogcontroller = new DialogController(bridge.activity);
                int type;
                // Page types map to layout codes 1 to 1, 2 to 2, 3 to 5, 4 to 4, and anything else
                // to 0, so a type 3 request opens layout 5. The switch below still branches on the
                // page's own type, not on this code.
                if(dialog.type == 1)
                    type = 1;
                else if(dialog.type == 2)
                    type = 2;
                else if(dialog.type == 3)
                    type = 5;
                else if(dialog.type == 4)
                    type = 4;
                else
                    type = 0;
                // The layout is chosen here, so every setter below runs after showDialog and
                // before the final show(); the listener receives the controller and the parsed
                // model.
                dialogcontroller.showDialog(type, new DialogButtonListener(this, dialogcontroller, dialog));
            // Only backEnable 1 lets the dialog be cancelled; any other value makes it
            // non-cancelable.
            if(dialog.backEnable == 1)
                dialogcontroller.setCancelable(true);
            else
                dialogcontroller.setCancelable(false);
                dialogcontroller.setContent(dialog.content);
                // Gravity stays 0 unless contentGravity is 2 (fully centered) or 1 (left-aligned,
                // vertically centered); any other value passes 0 to setContentGravity.
                int gravity = 0;
                if(dialog.contentGravity == 2)
                    gravity = Gravity.CENTER;
                else if(dialog.contentGravity == 1)
                    gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                dialogcontroller.setContentGravity(gravity);
                // Types 1 and 4 fill two buttons and types 2 and 3 one button; only 1 and 2 also
                // set a title, and any other type leaves the buttons untouched. Each branch
                // requires its button objects (leftBtn and rightBtn, or oneBtn) to be present in
                // the JSON.
                switch (dialog.type) {
                    case 1:
            dialogcontroller.setLeftButtonText(dialog.leftBtn.btnText);
            // btnBg 1 gives gray text on the plain selector; every other value gives white text on
            // the purple one. The same rule repeats for each button below.
            if(dialog.leftBtn.btnBg == 1) {
                dialogcontroller.setLeftButtonTextColor(bridge.activity.getResources().getColor(R.color.gray_969696));
                dialogcontroller.setLeftButtonBackground(R.drawable.view_dialog_btn_left_selector);
            } else {
                dialogcontroller.setLeftButtonTextColor(bridge.activity.getResources().getColor(R.color.white));
                dialogcontroller.setLeftButtonBackground(R.drawable.view_dialog_btn_purple_left_selector);
            }
            dialogcontroller.setRightButtonText(dialog.rightBtn.btnText);
            if(dialog.rightBtn.btnBg == 1) {
                dialogcontroller.setRightButtonTextColor(bridge.activity.getResources().getColor(R.color.gray_969696));
                dialogcontroller.setRightButtonBackground(R.drawable.view_dialog_btn_right_selector);
            } else {
                dialogcontroller.setRightButtonTextColor(bridge.activity.getResources().getColor(R.color.white));
                dialogcontroller.setRightButtonBackground(R.drawable.view_dialog_btn_purple_right_selector);
            }
            dialogcontroller.setTitle(dialog.title);
            break;

        case 2:
            dialogcontroller.setButtonText(dialog.oneBtn.btnText);
            if(dialog.oneBtn.btnBg == 1) {
                dialogcontroller.setButtonTextColor(bridge.activity.getResources().getColor(R.color.gray_969696));
                dialogcontroller.setButtonBackground(R.drawable.view_dialog_btn_one_selector);
            } else {
                dialogcontroller.setButtonTextColor(bridge.activity.getResources().getColor(R.color.white));
                dialogcontroller.setButtonBackground(R.drawable.view_dialog_btn_one_purple_selector);
            }
            dialogcontroller.setTitle(dialog.title);
            break;

        case 3:
            dialogcontroller.setButtonText(dialog.oneBtn.btnText);
            if(dialog.oneBtn.btnBg == 1) {
                dialogcontroller.setButtonTextColor(bridge.activity.getResources().getColor(R.color.gray_969696));
                dialogcontroller.setButtonBackground(R.drawable.view_dialog_btn_one_selector);
            } else {
                dialogcontroller.setButtonTextColor(bridge.activity.getResources().getColor(R.color.white));
                dialogcontroller.setButtonBackground(R.drawable.view_dialog_btn_one_purple_selector);
            }
            break;

        case 4:
            dialogcontroller.setLeftButtonText(dialog.leftBtn.btnText);
            if(dialog.leftBtn.btnBg == 1) {
                dialogcontroller.setLeftButtonTextColor(bridge.activity.getResources().getColor(R.color.gray_969696));
                dialogcontroller.setLeftButtonBackground(R.drawable.view_dialog_btn_left_selector);
            } else {
                dialogcontroller.setLeftButtonTextColor(bridge.activity.getResources().getColor(R.color.white));
                dialogcontroller.setLeftButtonBackground(R.drawable.view_dialog_btn_purple_left_selector);
            }
            dialogcontroller.setRightButtonText(dialog.rightBtn.btnText);
            if(dialog.rightBtn.btnBg == 1) {
                dialogcontroller.setRightButtonTextColor(bridge.activity.getResources().getColor(R.color.gray_969696));
                dialogcontroller.setRightButtonBackground(R.drawable.view_dialog_btn_right_selector);
            } else {
                dialogcontroller.setRightButtonTextColor(bridge.activity.getResources().getColor(R.color.white));
                dialogcontroller.setRightButtonBackground(R.drawable.view_dialog_btn_purple_right_selector);
            }
            break;

                }
                // Shown last, once content and buttons are applied.
                dialogcontroller.show();
            }
        } catch (JSONException e) {
            // Malformed JSON only leaves a stack trace; the page gets no callback.
            e.printStackTrace();
        }
    }
}
