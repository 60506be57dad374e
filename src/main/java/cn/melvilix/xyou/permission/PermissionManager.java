/*
 * Drives the three permissions GameActivity needs: phone state, read storage and write storage.
 * onPermissionCheck refreshes the page when all three are held and otherwise requests them through
 * PermissionHelper. Denials come back through ActivityPermissionCallback into showRationale, whose
 * dialog button either requests again or opens the settings page. The activity field is read
 * directly by those helper classes.
 */
package cn.melvilix.xyou.permission;

import android.Manifest;

import cn.melvilix.xyou.util.Logger;
import cn.melvilix.xyou.ui.GameActivity;
import cn.melvilix.xyou.view.DialogController;
import cn.xyou.cqsjzzjty.R;

public class PermissionManager {
    GameActivity activity;

    public PermissionManager(GameActivity activity) {
        this.activity = activity;
    }

    final void requestPermissions() {
        PermissionHelper.requestAll(activity, new String[]{Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new ActivityPermissionCallback(this));
    }

    /**
     * The && chain stops at the first permission that is missing.
     */
    private boolean hasAllPermissions() {
        return PermissionHelper.isGranted(activity.getApplicationContext(),
                Manifest.permission.READ_PHONE_STATE)
                && PermissionHelper.isGranted(activity.getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && PermissionHelper.isGranted(activity.getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public void onPermissionCheck() {
        if (hasAllPermissions()) {
            Logger.error("tag", "MainActivity onResume() has permission");
            activity.refreshPage();
        } else {
            requestPermissions();
        }
    }

    final void showRationale(String perm, boolean alwaysDenied) {
        DialogController dialog = new DialogController(activity);
        dialog.showDialog(5, new PermissionDialogListener(this, dialog, alwaysDenied));
        String content;
        // Phone state gets its own wording. Every other permission, here the two storage ones,
        // uses the storage wording.
        if (perm.equals(Manifest.permission.READ_PHONE_STATE)) {
            content = String.format(activity.getResources().getString(R.string.dialog_content_permission1), "手机识别码");
        } else {
            content = String.format(activity.getResources().getString(R.string.dialog_content_permission2), "存储空间");
        }
        dialog.setButtonText("立即授权");
        dialog.setContentHtml(content);
        dialog.setCancelable(false);
        dialog.setCancelableOutside(false);
        dialog.show();
    }
}
