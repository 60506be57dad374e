/*
 * Builds and drives one custom dialog at a time for a BaseActivity: showDialog picks a layout from
 * a numeric type, creates a DialogView on it and binds a DialogClickListener to the buttons of
 * that type. The setters and presets then fill in that dialog's views, and show() hands the
 * callbacks to the dialog for the back key and displays it. Every setter does nothing until
 * showDialog has run, so the order is showDialog, then configure, then show. Each setter must
 * target a view the chosen layout contains; for example, the single-button setters go only with
 * types 2 and 5.
 */
package cn.melvilix.xyou.view;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvilix.xyou.base.BaseActivity;
import cn.melvilix.xyou.util.DeviceUtils;
import cn.xyou.cqsjzzjty.R;

public class DialogController {
    private BaseActivity activity;
    /**
     * Null until the first showDialog, which is why every setter checks it first.
     */
    private DialogView dialog;
    private DialogClickListener listener;
    private ActionCallbacks callback;

    public DialogController(BaseActivity act) {
        activity = act;
    }

    /**
     * Types 2 and 5 get the single button wired, and types 1 and 4 get the left and right buttons;
     * types 3 and 6 and unknown types get no click listeners.
     */
    private void dispatchButtonAction(int type) {
        switch(type) {
            case 2:
            case 5:
                //单按钮布局
                bindButtonListeners(1);
                break;
            case 1:
            case 4:
                //双按钮布局
                bindButtonListeners(2);
                break;
            default:
                break;
        }
    }

    /**
     * Must run after the DialogView exists, since it looks the buttons up in that dialog's layout;
     * one listener instance serves both buttons and tells them apart by id.
     */
    private void bindButtonListeners(int btnType) {
        switch(btnType) {
            case 1:
                TextView btnOnly = (TextView) dialog.findViewById(R.id.dialog_btn);
                btnOnly.setOnClickListener(listener);
                break;
            case 2:
                TextView btnOneLeft = (TextView) dialog.findViewById(R.id.dialog_btn_left);
                TextView btnOneRight = (TextView) dialog.findViewById(R.id.dialog_btn_right);
                btnOneLeft.setOnClickListener(listener);
                btnOneRight.setOnClickListener(listener);
                break;
            default:
                break;
        }
    }

    /**
     * Each call builds a fresh dialog and replaces the one held here without dismissing it.
     * Outside touches start disabled, and setCancelableOutside can change that afterwards.
     */
    public void showDialog(int type, ActionCallbacks callbacks) {
        callback = callbacks;
        int layoutResId = getLayoutResource(type);
        listener = new DialogClickListener(callbacks);
        dialog = new DialogView(activity, R.style.dialogStyle, layoutResId);
        dialog.setCanceledOnTouchOutside(false);
        dispatchButtonAction(type);
    }

    public void setCancelableOutside(boolean cancelable) {
        if(dialog != null) {
            dialog.setCanceledOnTouchOutside(cancelable);
        }
    }

    /**
     * The argument is a resolved color value, such as one from getColor, passed straight to
     * setTextColor; the other text color setters work the same way.
     */
    public void setButtonTextColor(int colorId) {
        if(dialog != null) {
            TextView btnOnly = (TextView) dialog.findViewById(R.id.dialog_btn);
            btnOnly.setTextColor(colorId);
        }
    }

    /**
     * Fills the left and right buttons, so showDialog must already have been called with a
     * two-button type, 1 or 4.
     */
    public void initSaveImageDialog() {
        setTitle("保存图片");
        setContent("是否保存该图片到您的手机相册？");
        setLeftButtonText("取消");
        setRightButtonText("保存");
        setLeftButtonTextColor(activity.getResources().getColor(R.color.red_1));
        setRightButtonTextColor(activity.getResources().getColor(R.color.white));
    }

    public void setContentGravity(int gravity) {
        if(dialog != null) {
            TextView content = (TextView) dialog.findViewById(R.id.dialog_content);
            content.setGravity(gravity);
        }
    }

    public void setLeftButtonBackground(int bgResId) {
        if(dialog != null) {
            TextView btnLeft = (TextView) dialog.findViewById(R.id.dialog_btn_left);
            btnLeft.setBackgroundResource(bgResId);
        }
    }

    /**
     * The progress string is substituted into the app_update_progress format, and the raw value is
     * also kept as the content view's tag.
     */
    public void setProgressText(String progress) {
        String progressText = String.format(activity.getResources().getString(R.string.app_update_progress), progress);
        if(dialog != null) {
            TextView content = (TextView) dialog.findViewById(R.id.dialog_content);
            content.setTag(progress);
            content.setText(progressText);
        }
    }

    public void setLeftButtonTextColor(int colorId) {
        if(dialog != null) {
            TextView btnLeft = (TextView) dialog.findViewById(R.id.dialog_btn_left);
            btnLeft.setTextColor(colorId);
        }
    }

    /**
     * If 200dp comes to 600px, a height of 1920 caps the content at 1320px. A height of zero or
     * less sets no cap, but the content is made scrollable either way.
     */
    public void setContentMaxHeight(int physicalHeight) {
        if(dialog != null) {
            TextView content = (TextView) dialog.findViewById(R.id.dialog_content);
            if(physicalHeight > 0) {
                //文本域最大高度 = 手机物理高度 - 200dp
                content.setMaxHeight(physicalHeight - DeviceUtils.dpToPx(activity, 200f));
            }
            content.setMovementMethod(new ScrollingMovementMethod());
        }
    }

    public void setPicResource(int resId) {
        if (dialog != null) {
            ImageView pic = (ImageView) dialog.findViewById(R.id.dialog_pic);
            pic.setImageResource(resId);
        }
    }

    public void setRightButtonBackground(int bgResId) {
        if(dialog != null) {
            TextView btnRight = (TextView) dialog.findViewById(R.id.dialog_btn_right);
            btnRight.setBackgroundResource(bgResId);
        }
    }

    public void setRightButtonText(int textResid) {
        if(dialog != null) {
            TextView btnRight = (TextView) dialog.findViewById(R.id.dialog_btn_right);
            btnRight.setText(textResid);
        }
    }

    public void setRightButtonTextColor(int colorId) {
        if(dialog != null) {
            TextView btnRight = (TextView) dialog.findViewById(R.id.dialog_btn_right);
            btnRight.setTextColor(colorId);
        }
    }

    public void setTitleText(int textResId) {
        if(dialog != null) {
            TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
            title.setText(textResId);
        }
    }

    /**
     * Single-button preset for types 2 and 5; it turns off both setCancelable and
     * cancel-on-outside-touch.
     */
    public void showForceUpdate(int physicalScreenHeight) {
        setCancelable(false);
        setCancelableOutside(false);
        setTitleText(R.string.dialog_title_forceupdate);
        setButtonText(R.string.dialog_btn_update);
        setButtonTextColor(activity.getResources().getColor(R.color.white));
        setButtonBackground(R.drawable.view_dialog_btn_one_purple_selector);
        setContentGravity(Gravity.CENTER_VERTICAL);
        setContentMaxHeight(physicalScreenHeight);
    }

    /**
     * Two-button preset for types 1 and 4; it leaves the cancel flags as they are.
     */
    public void showNormalUpdate(int physicalScreenHeight) {
        setTitleText(R.string.dialog_title_normalupdate);
        setLeftButtonText(R.string.dialog_btn_cancel);
        setLeftButtonTextColor(activity.getResources().getColor(R.color.red_1));
        setRightButtonText(R.string.dialog_btn_update);
        setRightButtonBackground(R.drawable.view_dialog_btn_purple_right_selector);
        setRightButtonTextColor(activity.getResources().getColor(R.color.white));
        setContentGravity(Gravity.CENTER_VERTICAL);
        setContentMaxHeight(physicalScreenHeight);
    }

    /**
     * The callback is attached to the dialog only here, so back presses reach onBack once it is
     * shown; nothing is shown while the activity is finishing.
     */
    public void show() {
        if(dialog != null && !activity.isFinishing()) {
            dialog.setCallback(callback);
            dialog.show();
        }
    }

    /**
     * The picture's drawable must be an AnimationDrawable. A running one is stopped first because
     * start() ignores an animation that is already running, so this restarts it from the first
     * frame.
     */
    public void startPicAnimation() {
        if (dialog != null) {
            ImageView pic = (ImageView) dialog.findViewById(R.id.dialog_pic);
            AnimationDrawable ad = (AnimationDrawable) pic.getDrawable();
            if (ad.isRunning()) {
                ad.stop();
            }
            ad.start();
        }
    }

    public void setRightButtonText(String textResid) {
        if(dialog != null) {
            TextView btnRight = (TextView) dialog.findViewById(R.id.dialog_btn_right);
            btnRight.setText(textResid);
        }
    }

    public void setTitle(String title) {
        if(dialog != null) {
            TextView titleTv = (TextView) dialog.findViewById(R.id.dialog_title);
            titleTv.setText(title);
        }
    }

    public void setContent(String content) {
        if(dialog != null) {
            TextView c = (TextView) dialog.findViewById(R.id.dialog_content);
            c.setText(content);
        }
    }

    public void setCancelable(boolean flag) {
        if(dialog != null) {
            dialog.setCancelable(flag);
        }
    }

    public void setContentText(int textId) {
        if(dialog != null) {
            TextView c = (TextView) dialog.findViewById(R.id.dialog_content);
            c.setText(textId);
        }
    }

    public void setLeftButtonText(int textResid) {
        if(dialog != null) {
            TextView btnLeft = (TextView) dialog.findViewById(R.id.dialog_btn_left);
            btnLeft.setText(textResid);
        }
    }

    /**
     * Uses cancel(), so a cancel listener also fires; the reference is kept, so later setters and
     * show() still reach this dialog.
     */
    public void dismiss() {
        if(dialog != null) {
            dialog.cancel();
        }
    }

    public void setButtonText(int textResId) {
        if(dialog != null) {
            TextView btnOnly = (TextView) dialog.findViewById(R.id.dialog_btn);
            btnOnly.setText(textResId);
        }
    }

    /**
     * Parsed with Html.fromHtml, so tags such as <b> become styling rather than visible text.
     */
    public void setContentHtml(String html) {
        if(dialog != null) {
            TextView c = (TextView) dialog.findViewById(R.id.dialog_content);
            c.setText(Html.fromHtml(html));
        }
    }

    /**
     * Sets the given text directly, unlike the int overload, which looks up a string resource.
     */
    public void setLeftButtonText(String textResid) {
        if(dialog != null) {
            TextView btnLeft = (TextView) dialog.findViewById(R.id.dialog_btn_left);
            btnLeft.setText(textResid);
        }
    }

    public void setButtonBackground(int bgResId) {
        if(dialog != null) {
            TextView btnOnly = (TextView) dialog.findViewById(R.id.dialog_btn);
            btnOnly.setBackgroundResource(bgResId);
        }
    }

    public void setButtonText(String textResId) {
        if(dialog != null) {
            TextView btnOnly = (TextView) dialog.findViewById(R.id.dialog_btn);
            btnOnly.setText(textResId);
        }
    }

    /**
     * Any type not listed below returns 0.
     */
    private int getLayoutResource(int type) {
        int resId = 0;
        switch(type) {
            case 2: //带有标题单按钮
                resId = R.layout.dialog_title_onebtn;
                break;
            case 1: //带有标题双按钮
                resId = R.layout.dialog_title_twobtn;
                break;
            case 4: //不带标题双按钮
                resId = R.layout.dialog_notitle_twobtn;
                break;
            case 5: //不带标题单按钮
                resId = R.layout.dialog_notitle_onebtn;
                break;
            case 3: //无按钮过渡页面
                resId = R.layout.dialog_nobtn;
                break;
            case 6: //不带标题无按钮过渡页面
                resId = R.layout.dialog_notitle_pic_nobtn;
                break;
            default:
                break;
        }
        return resId;
    }
}
