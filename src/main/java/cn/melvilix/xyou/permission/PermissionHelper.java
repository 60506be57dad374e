/*
 * Static entry points for runtime permissions. requestAll checks each permission and launches a
 * PermissionFragment only for those still missing. isGranted treats every permission as held
 * before Android M, and openAppSettings delegates to PermissionSettings.
 */
package cn.melvilix.xyou.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

public class PermissionHelper {
    public static void requestAll(Activity activity, String[] permissions, PermissionCallback callback) {
        // A null or empty array does nothing, and the callback is never called.
        if (permissions != null && permissions.length != 0) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && callback != null) {
                callback.onGranted();
            } else {
                ArrayList<String> grantedList = new ArrayList<>();
                ArrayList<String> requestPerms = new ArrayList<>();
                // For three permissions with one already granted, only the other two go to the
                // fragment.
                for (String permission : permissions) {
                    if (isGranted(activity.getApplicationContext(), permission)) {
                        grantedList.add(permission);
                    } else {
                        requestPerms.add(permission);
                    }
                }
                // When all are granted no fragment is created, and a null callback is simply
                // skipped.
                if (requestPerms.size() == 0) {
                    if (callback != null) {
                        callback.onGranted();
                    }
                } else {
                    PermissionFragment.newInstance(requestPerms).request(activity, callback);
                }
            }
        }
    }

    public static void openAppSettings(Context context) {
        PermissionSettings.open(context, true);
    }

    public static boolean isGranted(Context context, String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
