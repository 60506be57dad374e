/*
 * Checks the game screen from the app's start onward. It covers values read from the manifest, the
 * X5 core's startup log, the entry URL and the DeviceInfo report sent on start, and the dialogs
 * after a refused phone-state permission. It also covers the network layout drawn over the welcome
 * image when a page fails, and the back key. AppConfig.noBackUrls and the proxy property are set
 * back within the tests that change them.
 */
package cn.melvilix.xyou.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.melvilix.xyou.AppHost;
import cn.melvilix.xyou.config.AppConfig;
import cn.melvilix.xyou.permission.PermissionFragment;
import cn.melvilix.xyou.util.AppUtils;
import cn.melvilix.xyou.util.SettingsStore;
import cn.xyou.cqsjzzjty.R;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

    @Test
    @Config(instrumentedPackages = "com.tencent.smtt") // a fresh sandbox: X5 reports its first start only
    public void appStartReadsTheManifestAndStartsX5() throws Exception {
        // channel and xyouId are filled in from the manifest when the application starts.
        assertEquals("chn_official", AppConfig.channel);
        assertEquals("10086", AppConfig.xyouId);
        // the X5 core reports from its own thread
        AppHost.await(() -> x5Logged());
        assertTrue(x5Logged());
    }

    /**
     * True when any log item under tag "tag" is exactly the X5 callback message ending in false.
     */
    private static boolean x5Logged() {
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("tag")) {
            logged |= item.msg.equals("Application onViewInitFinished:false");
        }
        return logged;
    }

    @Test
    public void gameScreenLoadsTheEntryUrlWithTheBridge() throws Exception {
        // A fixed ANDROID_ID makes the phone id predictable in both the report and the entry URL.
        Settings.Secure.putString(AppHost.app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // The server thread adds and the test thread reads, hence a concurrent list.
        final List<String> stats = new CopyOnWriteArrayList<String>();
        AppHost.proxyTo(AppHost.serve(exchange -> {
            stats.add(AppHost.body(exchange));
            AppHost.answer(exchange, 200, new byte[0]);
        }));
        GameActivity activity = AppHost.startGame();
        AppHost.await(() -> !stats.isEmpty());
        // Clearing the proxy host stops later requests in this JVM from reaching the test server.
        System.clearProperty("http.proxyHost");
        // The body starts with the five characters data=. The rest decodes through
        // AppUtils.decodeString to JSON holding the action and statData.
        JSONObject sent = new JSONObject(AppUtils.decodeString(stats.get(0).substring(5)));
        assertEquals("DeviceInfo", sent.getString("action"));
        assertEquals("a1b2c3", sent.getJSONObject("statData").getString("phoneId"));
        // The register and phoneID query parameters follow an entry path that contains xyouId
        // 10086.
        assertEquals("http://game.example/entergame/10086/official?register=automatic&phoneID=a1b2c3",
                AppHost.lastUrl(activity));
        assertNotNull(AppHost.bridge(activity));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, AppHost.web(activity).getSettings().getMixedContentMode());
        // The screen size and a storage root ending in /xyou are both recorded during start.
        assertTrue(AppConfig.screenWidth > 0 && AppConfig.screenHeight > 0);
        assertTrue(SettingsStore.getInstance().getString(SettingsStore.rootPathKey, "").endsWith("/xyou"));
    }

    /**
     * Starts a game screen and answers its permission request with phone state denied (-1,
     * PERMISSION_DENIED) and storage granted (0). forGood turns off the rationale flag, which
     * Android reports after a refusal for good.
     */
    private GameActivity refuse(boolean forGood) {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).create().start().resume().get();
        AppHost.idle();
        Shadows.shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, !forGood);
        PermissionFragment fragment = (PermissionFragment) activity.getFragmentManager()
                .findFragmentByTag(GameActivity.class.getName());
        fragment.onRequestPermissionsResult(110,
                new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{-1, 0});
        AppHost.idle();
        return activity;
    }

    @Test
    public void refusedPermissionExplainsAndAsksAgain() {
        GameActivity activity = refuse(false);
        // With the rationale still allowed, the dialog explains the phone identification code and
        // offers 立即授权.
        Dialog dialog = AppHost.dialog();
        assertTrue(AppHost.text(dialog, R.id.dialog_content).contains("手机识别码"));
        assertEquals("立即授权", AppHost.text(dialog, R.id.dialog_btn));
        AppHost.click(dialog, R.id.dialog_btn);
        assertFalse(dialog.isShowing());
        // asked again: a new request is made
        assertNotNull(activity.getFragmentManager().findFragmentByTag(GameActivity.class.getName()));
    }

    @Test
    public void permissionRefusedForGoodOpensTheAppSettings() {
        // Refused for good, the same button opens this package's page in the system app settings
        // instead.
        refuse(true);
        AppHost.click(AppHost.dialog(), R.id.dialog_btn);
        Intent intent = Shadows.shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:cn.xyou.cqsjzzjty", intent.getDataString());
    }

    @Test
    public void firstPageHidesWelcomeAndLoadErrorShowsNetworkLayout() {
        GameActivity activity = AppHost.startGame();
        WebView web = AppHost.web(activity);
        // the first page fails: the network layout is drawn over the welcome image, 刷新 reloads
        Shadows.shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", "http://game.example/");
        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, "http://game.example/");
        // The shared parent decides the stacking: a higher child index is drawn later, so it lies
        // on top.
        ViewGroup root = (ViewGroup) activity.networkLayout.getParent();
        assertEquals(View.VISIBLE, activity.welcomeBg.getVisibility());
        assertEquals(View.VISIBLE, activity.networkLayout.getVisibility());
        assertTrue(root.indexOfChild(activity.networkLayout) > root.indexOfChild(activity.welcomeBg));
        // 刷新 hides the network layout and reloads the web view, the first reload of this test.
        activity.findViewById(R.id.refresh).performClick();
        assertEquals(View.GONE, activity.networkLayout.getVisibility());
        assertEquals(1, Shadows.shadowOf(web).getReloadInvocations());

        // A page that finishes without an error hides the welcome image, but only after a delay
        // that two seconds of main-looper time cover.
        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, "http://game.example/");
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, activity.welcomeBg.getVisibility());
        assertEquals(View.GONE, activity.networkLayout.getVisibility());

        // Once the welcome image is gone, a failed page shows the network layout and makes the web
        // view itself invisible.
        Shadows.shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", "http://game.example/");
        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, "http://game.example/");
        assertEquals(View.VISIBLE, activity.networkLayout.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.webView).getVisibility());

        // toSet opens the system settings with Settings.ACTION_SETTINGS.
        activity.findViewById(R.id.toSet).performClick();
        assertEquals("android.settings.SETTINGS",
                Shadows.shadowOf(AppHost.app()).getNextStartedActivity().getAction());
        int reloads = Shadows.shadowOf(web).getReloadInvocations();
        activity.findViewById(R.id.refresh).performClick();
        assertEquals(View.GONE, activity.networkLayout.getVisibility());
        assertEquals(reloads + 1, Shadows.shadowOf(web).getReloadInvocations());
    }

    @Test
    public void backGoesBackInHistoryElseTwoPressesEndTheApp() {
        GameActivity activity = AppHost.startGame();
        WebView web = AppHost.web(activity);
        // With history to go back to, back steps back in the web view.
        Shadows.shadowOf(web).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, Shadows.shadowOf(web).getGoBackInvocations());

        // When the current URL is listed in AppConfig.noBackUrls, history is skipped. The first
        // press only toasts app_exit, and the second finishes the screen and kills the process.
        // The list is reset to null at the end.
        AppConfig.noBackUrls = new String[]{"", web.getUrl()};
        activity.onBackPressed();
        assertEquals(1, Shadows.shadowOf(web).getGoBackInvocations());
        assertEquals(activity.getString(R.string.app_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        AppConfig.noBackUrls = null;
    }
}
