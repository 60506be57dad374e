package cn.melvilix.xyou;

import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        Settings.Secure.putString(AppHost.app().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a1e7b2d4086");
        System.out.println(AppHost.lastUrl(AppHost.startGame()));
    }
}
