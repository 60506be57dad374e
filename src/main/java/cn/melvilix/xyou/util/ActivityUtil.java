/*
 * Thin helpers that start one activity from another and finish an activity.
 */
package cn.melvilix.xyou.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ActivityUtil {

    /**
     * Starts the activity with the bundle's values as extras.
     */
    public static void startActivity(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        // A null bundle starts the activity with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    public static void finishActivity(Activity activity) {
        activity.finish();
    }
}
