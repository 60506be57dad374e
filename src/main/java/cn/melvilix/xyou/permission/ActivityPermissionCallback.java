/*
 * Sends permission results back to PermissionManager. A denial opens the rationale dialog for the
 * first denied permission, and a full grant refreshes the game page.
 */
package cn.melvilix.xyou.permission;

import android.Manifest;

import java.util.List;

class ActivityPermissionCallback implements PermissionCallback {
    final PermissionManager manager;

    ActivityPermissionCallback(PermissionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onDenied(List<String> denied, boolean isAlwaysDenied) {
        // A null or empty list falls back to the phone-state rationale.
        if (denied != null && denied.size() > 0) {
            manager.showRationale(denied.get(0), isAlwaysDenied);
        } else {
            manager.showRationale(Manifest.permission.READ_PHONE_STATE, isAlwaysDenied);
        }
    }

    @Override
    public void onGranted() {
        manager.activity.refreshPage();
    }
}
