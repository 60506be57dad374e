package cn.melvilix.xyou;

import android.Manifest;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import cn.melvilix.xyou.ui.GameActivity;
import cn.xyou.cqsjzzjty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Starts the app in its host, Robolectric: the Application from the manifest, then the launcher
 * activity with its permissions granted, and prints the URL the game screen loaded.
 * Run: mvn -B -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        // the host device's own id, as every device has one
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f3c9a1e7b2d4086");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).create().start().resume().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        com.tencent.smtt.sdk.WebView x5 = (com.tencent.smtt.sdk.WebView) activity.findViewById(R.id.webView);
        System.out.println(Shadows.shadowOf((WebView) x5.getView()).getLastLoadedUrl());
    }
}
