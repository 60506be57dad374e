/*
 * Receives the outcome of a permission request: either the denied permissions with a
 * permanent-denial flag, or success.
 */
package cn.melvilix.xyou.permission;

import java.util.List;

public interface PermissionCallback {
    void onDenied(List<String> permissions, boolean isAlwaysDenied);

    void onGranted();
}
