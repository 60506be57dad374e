/*
 * Headless fragment that runs one runtime permission request and reports the result to a
 * PermissionCallback. request stores the callback and attaches the fragment. onActivityCreated
 * then reads the permission list from the arguments and asks the system.
 * onRequestPermissionsResult sorts the answers, calls the callback and removes the fragment. The
 * callback is kept only in a field, not in the arguments, so a fragment rebuilt by the system has
 * none and just removes itself.
 */
package cn.melvilix.xyou.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.ArrayList;

public final class PermissionFragment extends Fragment {
    private PermissionCallback callback;
    private ArrayList<String> requestedPermissions;

    public static PermissionFragment newInstance(ArrayList<String> permissions) {
        PermissionFragment fragment = new PermissionFragment();
        Bundle args = new Bundle();
        // The code stored here must equal the 110 checked in onRequestPermissionsResult, or the
        // results are not reported.
        args.putInt("request_code", 110);
        args.putStringArrayList("request_permissions", permissions);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestedPermissions = getArguments().getStringArrayList("request_permissions");
        // An empty or missing list returns without requesting, so no callback fires.
        if (requestedPermissions == null || requestedPermissions.size() == 0) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(requestedPermissions.toArray(
                    new String[requestedPermissions.size()]),
                    getArguments().getInt("request_code"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (callback == null) {
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }
        if (requestCode == 110) {
            if (permissions.length > 0) {
                ArrayList<String> deniedList = new ArrayList<>();
                // Grant results run parallel to the permissions array: for [A, B] with [GRANTED,
                // DENIED], deniedList becomes [B].
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        deniedList.add(permissions[i]);
                    }
                }
                if (deniedList.size() > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Only the first denied permission decides the flag. If the system would
                        // still show a rationale, the denial counts as temporary; otherwise it
                        // counts as permanent.
                        if (shouldShowRequestPermissionRationale(deniedList.get(0))) {
                            callback.onDenied(deniedList, false);
                        } else {
                            callback.onDenied(deniedList, true);
                        }
                    }
                } else {
                    callback.onGranted();
                }
            } else {
                // An empty result array, as when the request is interrupted, reports every
                // requested permission as permanently denied.
                callback.onDenied(requestedPermissions, true);
            }
        }
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    public void request(Activity activity, PermissionCallback callback) {
        this.callback = callback;
        activity.getFragmentManager().beginTransaction()
                .add(this, activity.getClass().getName()).commit();
    }
}
