package cn.melvilix.xyou.util;

import android.app.Dialog;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
            reports.add(exchange.getRequestURI() + " " + AppHost.body(exchange));
            AppHost.answer(exchange, 200, new byte[0]);
        });
        AppHost.proxyTo(stats);
    }

    @After
    public void stop() {
        System.clearProperty("http.proxyHost");
    }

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
        appUpdate("{\"updateType\":\"soon\"}");
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(UpdateManager.getInstance().downloading);
    }

    @Test
    public void forcedUpdateOffersOnlyUpdateAndReportsItsStatus() throws Exception {
        Dialog dialog = appUpdate(update(0, "http://127.0.0.1:1/app.apk"));
        assertEquals(activity.getString(R.string.dialog_title_forceupdate), AppHost.text(dialog, R.id.dialog_title));
        assertEquals(activity.getString(R.string.dialog_btn_update), AppHost.text(dialog, R.id.dialog_btn));
        assertEquals("版本:2.0     大小:12M\n新玩法", AppHost.text(dialog, R.id.dialog_content));
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());

        AppHost.await(() -> reports.size() > 0);
        String report = reports.get(0);
        assertTrue(report.startsWith("http://api.stats.example/app/statistics data="));
        JSONObject sent = new JSONObject(AppUtils.decodeString(report.substring(report.indexOf("data=") + 5)));
        assertEquals("ApplicationUpgrade", sent.getString("action"));
        assertEquals(1, sent.getJSONObject("statData").getInt("status"));
        assertEquals(0, sent.getJSONObject("statData").getInt("type"));
    }

    @Test
    public void optionalUpdateCanBeCancelled() {
        Dialog dialog = appUpdate(update(1, "http://127.0.0.1:1/app.apk"));
        assertEquals(activity.getString(R.string.dialog_title_normalupdate), AppHost.text(dialog, R.id.dialog_title));
        assertEquals(activity.getString(R.string.dialog_btn_cancel), AppHost.text(dialog, R.id.dialog_btn_left));
        assertEquals(activity.getString(R.string.dialog_btn_update), AppHost.text(dialog, R.id.dialog_btn_right));
        assertTrue(UpdateManager.getInstance().downloading);
        // a second offer while one is open is ignored
        assertTrue(appUpdate(update(0, "http://127.0.0.1:1/app.apk")) == dialog);
        AppHost.click(dialog, R.id.dialog_btn_left);
        assertFalse(dialog.isShowing());
        assertFalse(UpdateManager.getInstance().downloading);
    }
}
