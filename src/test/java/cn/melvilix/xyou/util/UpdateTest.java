/*
 * Drives appUpdate from the game page through UpdateManager. It covers bad data, the forced and
 * optional offer dialogs, the status report, and the APK download with its progress dialog, resume
 * from a part file, retries and the installer intent. Each test starts the game with the stats
 * server behind the proxy; reports are collected decoded, and the APK servers record each Range
 * header. UpdateManager is a singleton whose downloading flag and retry count carry over, so
 * start() clears them and some tests clear them again between stages.
 */
package cn.melvilix.xyou.util;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import cn.melvilix.xyou.AppHost;
import cn.melvilix.xyou.ui.GameActivity;
import cn.melvilix.xyou.ui.JsBridge;
import cn.xyou.cqsjzzjty.R;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** appUpdate from the page: its dialogs, the status report and the download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private final List<String> reports = new CopyOnWriteArrayList<String>();
    private GameActivity activity;
    private JsBridge bridge;

    @Before
    public void start() throws Exception {
        UpdateManager.getInstance().downloading = false;
        UpdateManager.getInstance().retryCount = 0;
        activity = AppHost.startGame();
        bridge = AppHost.bridge(activity);
        HttpServer stats = AppHost.serve(exchange -> {
            String body = AppHost.body(exchange);
            // Each report is kept as its request URI plus the decoded text after data=, the form
            // the forced-update test parses.
            reports.add(exchange.getRequestURI() + " " + AppUtils.decodeString(body.substring(body.indexOf("data=") + 5)));
            AppHost.answer(exchange, 200, new byte[0]);
        });
        AppHost.proxyTo(stats);
    }

    @After
    public void stop() {
        System.clearProperty("http.proxyHost");
    }

    /**
     * updateType 0 gives the forced offer and 1 the optional one, as the dialog tests show;
     * apkSize "12" is shown as 12M.
     */
    private static String update(int type, String apkUrl) {
        return "{\"versionName\":\"2.0\",\"updateType\":" + type + ",\"apkUrl\":\"" + apkUrl
                + "\",\"updateContent\":\"新玩法\",\"apkSize\":\"12\"}";
    }

    private Dialog appUpdate(String data) {
        bridge.appUpdate(data);
        AppHost.idle();
        return AppHost.dialog();
    }

    @Test
    public void badUpdateDataToastsDataError() {
        appUpdate("not json");
        assertEquals(activity.getString(R.string.data_error), ShadowToast.getTextOfLatestToast());
        // An updateType that is not a number is rejected like non-JSON: a second toast and no
        // download started.
        appUpdate("{\"updateType\":\"soon\"}");
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(UpdateManager.getInstance().downloading);
    }

    @Test
    public void forcedUpdateOffersOnlyUpdateAndReportsItsStatus() throws Exception {
        Dialog dialog = appUpdate(update(0, "http://127.0.0.1:1/app.apk"));
        assertEquals(activity.getString(R.string.dialog_title_forceupdate), AppHost.text(dialog, R.id.dialog_title));
        assertEquals(activity.getString(R.string.dialog_btn_update), AppHost.text(dialog, R.id.dialog_btn));
        // The content line is built from versionName, apkSize with M added, and updateContent.
        assertEquals("版本:2.0     大小:12M\n新玩法", AppHost.text(dialog, R.id.dialog_content));
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());

        // the game's start may send its DeviceInfo here too, from its own thread
        Predicate<String> upgrade = report -> report.contains("\"action\":\"ApplicationUpgrade\"");
        AppHost.await(() -> reports.stream().anyMatch(upgrade));
        String report = reports.stream().filter(upgrade).findFirst().get();
        // The report goes to the statistics URI; its type echoes updateType 0, and its status is
        // 1.
        assertTrue(report.startsWith("http://api.stats.example/app/statistics {"));
        JSONObject sent = new JSONObject(report.substring(report.indexOf('{')));
        assertEquals(1, sent.getJSONObject("statData").getInt("status"));
        assertEquals(0, sent.getJSONObject("statData").getInt("type"));
    }

    /**
     * 150000 seeded random bytes, so every run serves the same APK.
     */
    private static final byte[] APK = new byte[150000];

    static {
        new java.util.Random(7).nextBytes(APK);
    }

    private final List<String> ranges = new CopyOnWriteArrayList<String>();
    /**
     * It is set by the test thread and read by the server thread, hence volatile. A nonzero value
     * makes the next ranged reply stop at that byte.
     */
    private volatile int cutShort;

    /** Serves the APK, from the asked byte on when it honours Range. */
    private String serveApk(final boolean honourRange) throws Exception {
        HttpServer server = AppHost.serve(exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            // from is the N of bytes=N-..., so bytes=70000-150000 gives from 70000 and 80000 bytes
            // with status 206. Without honourRange every reply is the whole APK with 200. A cut
            // applies only to a ranged request past from, and is cleared once used so that the
            // retry gets the rest.
            int from = honourRange && range != null ? Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1")) : 0;
            int to = range != null && cutShort > from ? cutShort : APK.length;
            if (to < APK.length) cutShort = 0;
            try {
                AppHost.answer(exchange, from > 0 ? 206 : 200, java.util.Arrays.copyOfRange(APK, from, to));
            } catch (java.io.IOException closedEarly) {
                // the length probe closes without reading the body
            }
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
    }

    private File downloaded() {
        // The finished APK is named after versionName, here 2.0.
        return new File(AppUtils.getDownloadPath(), "app_client_android_2.0.apk");
    }

    /** As AppHost.await, but each turn lets 3 s pass on the main looper: a failed try waits 3 s before the next. */
    private static void awaitRetries(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
    }

    private Dialog startDownload(String apkUrl) {
        // Offers an optional update and presses its update button; the dialog then on screen is
        // the progress dialog.
        AppHost.click(appUpdate(update(1, apkUrl)), R.id.dialog_btn_right);
        return AppHost.dialog();
    }

    @Test
    public void downloadShowsProgressRenamesTheApkAndOpensTheInstaller() throws Exception {
        downloaded().delete();
        Dialog progress = startDownload(serveApk(true));
        // The download finishes asynchronously, so the test polls until the file exists and the
        // dialog is closed.
        AppHost.await(() -> downloaded().exists() && !progress.isShowing());
        assertTrue(AppHost.text(progress, R.id.dialog_content).endsWith("100.0%"));
        assertArrayEquals(APK, java.nio.file.Files.readAllBytes(downloaded().toPath()));
        Intent install = Shadows.shadowOf(AppHost.app()).getNextStartedActivity();
        // The installer intent points at the renamed file with the package-archive type.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(downloaded()), install.getData());
    }

    @Test
    public void downloadResumesFromThePartFileAndRestartsWhenRangeIsIgnored() throws Exception {
        downloaded().delete();
        String url = serveApk(true);
        // A part file in the cache dir, named by the URL's MD5, holds the first 70000 bytes, so
        // the download asks only for the rest.
        File part = new File(AppUtils.getCachePath(), DeviceUtils.md5(url));
        java.nio.file.Files.write(part.toPath(), java.util.Arrays.copyOf(APK, 70000));
        startDownload(url);
        AppHost.await(() -> downloaded().exists());
        // The Range end sent is 150000, the full length.
        assertEquals("bytes=70000-150000", ranges.get(ranges.size() - 1));
        assertArrayEquals(APK, java.nio.file.Files.readAllBytes(downloaded().toPath()));

        downloaded().delete();
        // Cleared so that the next offer is not ignored as one already open.
        UpdateManager.getInstance().downloading = false;
        url = serveApk(false);
        part = new File(AppUtils.getCachePath(), DeviceUtils.md5(url));
        java.nio.file.Files.write(part.toPath(), java.util.Arrays.copyOf(APK, 70000));
        startDownload(url);
        // the whole file lands after the part: too long, so it is tried again from the start
        AppHost.await(() -> ranges.contains("bytes=0-150000"));
        // The 3 s of main-looper time let the retry's wait pass before the test polls for the
        // file.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppHost.await(() -> downloaded().exists());
        assertArrayEquals(APK, java.nio.file.Files.readAllBytes(downloaded().toPath()));

        // a reply that ends early is tried again from where it stopped
        downloaded().delete();
        // Both values are cleared so this stage starts with the full set of tries.
        UpdateManager.getInstance().downloading = false;
        UpdateManager.getInstance().retryCount = 0;
        // The first reply, asked from 0, stops at 100000; the retry asks for bytes=100000-150000
        // and completes the file.
        cutShort = 100000;
        startDownload(serveApk(true));
        awaitRetries(() -> downloaded().exists());
        assertEquals("bytes=100000-150000", ranges.get(ranges.size() - 1));
        assertArrayEquals(APK, java.nio.file.Files.readAllBytes(downloaded().toPath()));
    }

    @Test
    public void threeFailedTriesShowUpdateFailedWhoseButtonOpensTheApkUrl() throws Exception {
        // Every reply is empty, so each try fails, and three requests in all lead to the failure
        // dialog.
        HttpServer empty = AppHost.serve(exchange -> {
            ranges.add("try");
            AppHost.answer(exchange, 200, new byte[0]);
        });
        String url = "http://127.0.0.1:" + empty.getAddress().getPort() + "/app.apk";
        startDownload(url);
        awaitRetries(() -> AppHost.dialog().findViewById(R.id.dialog_title) != null);
        Dialog failed = AppHost.dialog();
        assertEquals(3, ranges.size());
        assertEquals("升级失败", AppHost.text(failed, R.id.dialog_title));
        // Its single button opens the apk URL and finishes the game activity.
        AppHost.click(failed, R.id.dialog_btn);
        assertEquals(url, Shadows.shadowOf(AppHost.app()).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDownloadedNewerApkInstallsAtOnce() throws Exception {
        java.util.Properties config = new java.util.Properties();
        // The build's test config names the resource APK. Copied to the final name, with the
        // installed versionCode set to 0, it counts as newer.
        config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        java.nio.file.Files.copy(new File(config.getProperty("android_resource_apk")).toPath(), downloaded().toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Shadows.shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 0;
        startDownload("http://127.0.0.1:1/app.apk");
        // The installer intent is already recorded without any idle or wait, and it points at the
        // existing file.
        Intent install = Shadows.shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Uri.fromFile(downloaded()), install.getData());
        assertTrue(downloaded().exists());
    }

    @Test
    public void noSdCardMeansNoDownload() {
        // With the root path empty, pressing update toasts the insert-card message.
        SettingsStore.getInstance().putString(SettingsStore.rootPathKey, "");
        startDownload("http://127.0.0.1:1/app.apk");
        assertEquals("请插入sdcard卡再进行升级", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void optionalUpdateCanBeCancelled() {
        Dialog dialog = appUpdate(update(1, "http://127.0.0.1:1/app.apk"));
        assertEquals(activity.getString(R.string.dialog_title_normalupdate), AppHost.text(dialog, R.id.dialog_title));
        assertEquals(activity.getString(R.string.dialog_btn_cancel), AppHost.text(dialog, R.id.dialog_btn_left));
        assertEquals(activity.getString(R.string.dialog_btn_update), AppHost.text(dialog, R.id.dialog_btn_right));
        // downloading is set as soon as the offer is shown, before any download starts.
        assertTrue(UpdateManager.getInstance().downloading);
        // a second offer while one is open is ignored
        assertTrue(appUpdate(update(0, "http://127.0.0.1:1/app.apk")) == dialog);
        AppHost.click(dialog, R.id.dialog_btn_left);
        assertFalse(dialog.isShowing());
        assertFalse(UpdateManager.getInstance().downloading);
    }
}
