/*
 * Exercises the JsBridge calls a game page makes, each test against a game activity started fresh
 * in start(). Effects are read back from outside the bridge: the last URL the activity's web view
 * loaded, the dialog on screen, the next activity intent Robolectric recorded, toasts, the
 * clipboard, logs and files. Most calls are followed by AppHost.idle() before anything is checked.
 * AppConfig.qqLoginCallbackUrl is the one AppConfig value changed here, and it is reset at the end
 * of the test that sets it.
 */
package cn.melvilix.xyou.ui;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvilix.xyou.AppHost;
import cn.melvilix.xyou.util.SettingsStore;
import cn.xyou.cqsjzzjty.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The page's calls to the bridge `xyouAndroid` of the game screen. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    private GameActivity activity;
    private JsBridge bridge;
    private ShadowApplication app;

    @Before
    public void start() {
        activity = AppHost.startGame();
        bridge = AppHost.bridge(activity);
        app = Shadows.shadowOf(AppHost.app());
        // Intents queued during the game's start are dropped, so getNextStartedActivity returns
        // only what the test's own bridge calls start.
        app.clearNextStartedActivities();
    }

    private static final String JUMP_TO_WEB = "{\"type\":2,\"data\":{\"url\":\"http://game.example/help\",\"title\":\"帮助\"}}";

    /**
     * One dialog JSON holds all three buttons, so a single builder serves every type, and the type
     * picks which buttons are drawn. The left action is a type 0 jump, the right one is
     * JUMP_TO_WEB, and contentGravity is fixed at 2.
     */
    private Dialog showDialog(int type, int backEnable) {
        bridge.showDialog("{\"type\":" + type + ",\"title\":\"提示\",\"content\":\"内容\",\"backEnable\":" + backEnable
                + ",\"contentGravity\":2,"
                + "\"leftBtn\":{\"btnText\":\"取消\",\"btnBg\":1,\"callback\":\"javascript:onLeft()\",\"btnAction\":{\"type\":0}},"
                + "\"rightBtn\":{\"btnText\":\"去看看\",\"btnBg\":2,\"callback\":\"javascript:onRight()\",\"btnAction\":" + JUMP_TO_WEB + "},"
                + "\"oneBtn\":{\"btnText\":\"知道了\",\"btnBg\":1,\"callback\":\"javascript:onOne()\",\"btnAction\":{\"type\":0}}}");
        AppHost.idle();
        return AppHost.dialog();
    }

    @Test
    public void showDialogButtonClosesItLoadsItsCallbackAndRunsItsJump() {
        Dialog dialog = showDialog(1, 0);
        assertEquals("提示", AppHost.text(dialog, R.id.dialog_title));
        assertEquals("内容", AppHost.text(dialog, R.id.dialog_content));
        assertEquals("取消", AppHost.text(dialog, R.id.dialog_btn_left));
        assertEquals(0xFF969696, ((TextView) dialog.findViewById(R.id.dialog_btn_left)).getCurrentTextColor());
        assertEquals(0xFFFFFFFF, ((TextView) dialog.findViewById(R.id.dialog_btn_right)).getCurrentTextColor());
        // contentGravity 2 comes out as 17, which is Gravity.CENTER.
        assertEquals(17, ((TextView) dialog.findViewById(R.id.dialog_content)).getGravity());
        // The right button closes the dialog and loads its callback as a javascript: URL. It then
        // runs its btnAction, here the type 2 jump to WebActivity.
        AppHost.click(dialog, R.id.dialog_btn_right);
        assertFalse(dialog.isShowing());
        assertEquals("javascript:onRight()", AppHost.lastUrl(activity));
        Intent intent = app.getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("data").contains("http://game.example/help"));
    }

    @Test
    public void dialogTypesPickTheirLayoutsAndBackClosesOnlyWhenEnabled() {
        // Type 2 keeps the title and uses the single-button layout fed by oneBtn; backEnable 0
        // makes the back key leave it open.
        Dialog dialog = showDialog(2, 0);
        assertEquals("提示", AppHost.text(dialog, R.id.dialog_title));
        assertEquals("知道了", AppHost.text(dialog, R.id.dialog_btn));
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        AppHost.click(dialog, R.id.dialog_btn);
        assertEquals("javascript:onOne()", AppHost.lastUrl(activity));

        // Type 3 drops the title view and keeps the single button, and backEnable 1 lets back
        // close it.
        dialog = showDialog(3, 1);
        assertNull(dialog.findViewById(R.id.dialog_title));
        assertEquals("知道了", AppHost.text(dialog, R.id.dialog_btn));
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());

        // Type 4 drops the title but draws both buttons; the left button's type 0 action starts no
        // activity.
        dialog = showDialog(4, 0);
        assertNull(dialog.findViewById(R.id.dialog_title));
        assertEquals("去看看", AppHost.text(dialog, R.id.dialog_btn_right));
        AppHost.click(dialog, R.id.dialog_btn_left);
        assertEquals("javascript:onLeft()", AppHost.lastUrl(activity));
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void clickOnJumpOpensAndIgnoresTheSameDataWithinASecond() {
        // The identical second call comes within a second of the first and is ignored, so one
        // WebActivity intent is queued.
        bridge.clickOnJump(JUMP_TO_WEB);
        bridge.clickOnJump(JUMP_TO_WEB);
        AppHost.idle();
        assertEquals(WebActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertNull(app.getNextStartedActivity());

        // A type 1 jump opens its url with ACTION_VIEW; isCloseSelf 0 leaves the game screen
        // running.
        bridge.clickOnJump("{\"type\":1,\"data\":{\"url\":\"http://game.example/news\",\"isCloseSelf\":0}}");
        AppHost.idle();
        Intent intent = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://game.example/news", intent.getDataString());
        assertFalse(activity.isFinishing());

        bridge.clickOnJump("{\"type\":0,\"data\":{\"isCloseSelf\":1}}");
        AppHost.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void jumpMinusOneClosesAndRefreshFlagReloadsOnReturn() {
        // Reloads are counted against the value read before the jump, not from zero.
        int reloads = Shadows.shadowOf(AppHost.web(activity)).getReloadInvocations();
        bridge.clickOnJump("{\"type\":0,\"data\":{\"refreshFlag\":1}}");
        AppHost.idle();
        // refreshFlag 1 shows nothing until the screen comes back. markPermissionCheck() then
        // onResume() simulate the return, and that resume reloads the page once.
        activity.markPermissionCheck();
        activity.onResume();
        assertEquals(reloads + 1, Shadows.shadowOf(AppHost.web(activity)).getReloadInvocations());

        // Type -1 needs no data object and closes the game activity.
        bridge.clickOnJump("{\"type\":-1}");
        AppHost.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openBrowserAndOnlineServiceOpenTheUrlOrExplain() {
        bridge.openBrowser("http://game.example/shop");
        AppHost.idle();
        assertEquals("http://game.example/shop", app.getNextStartedActivity().getDataString());
        bridge.onlineFeedback("mqqwpa://im/chat?uin=1");
        AppHost.idle();
        assertEquals("mqqwpa://im/chat?uin=1", app.getNextStartedActivity().getDataString());

        // From here Robolectric refuses intents that no activity resolves, so onlineService's
        // start fails and it shows the feedback_fail dialog with the install_last_qq text. The
        // setting stays on for the rest of this test.
        app.checkActivities(true);
        bridge.onlineService("mqqwpa://im/chat?uin=1");
        AppHost.idle();
        Dialog dialog = AppHost.dialog();
        assertEquals(activity.getString(R.string.feedback_fail), AppHost.text(dialog, R.id.dialog_title));
        assertEquals(activity.getString(R.string.install_last_qq), AppHost.text(dialog, R.id.dialog_content));
        assertEquals(activity.getString(R.string.ok), AppHost.text(dialog, R.id.dialog_btn));
        AppHost.click(dialog, R.id.dialog_btn);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void wxH5payOpensThePayScreenWithTheReferer() {
        // The referer comes first and the pay URL second; PayActivity receives them as the
        // "referer" and "url" extras.
        bridge.wxH5pay("http://game.example", "https://pay.example/h5?order=7");
        AppHost.idle();
        Intent intent = app.getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://pay.example/h5?order=7", intent.getStringExtra("url"));
        assertEquals("http://game.example", intent.getStringExtra("referer"));
    }

    @Test
    public void textCopyShowToastAndSetUid() {
        assertEquals(1, bridge.textCopy("礼包码 XY-1", "已复制"));
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("礼包码 XY-1", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());

        // A duration of 1 gives Toast.LENGTH_LONG. Empty text shows no toast: the count of 2 is
        // the copy toast plus 你好.
        bridge.showToast("你好", 1);
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        bridge.showToast("", 0);
        assertEquals(2, ShadowToast.shownToastCount());

        // setUid stores the id under "UserId", and the next game start appends it to the entry URL
        // as phoneID.
        bridge.setUid("u778");
        assertEquals("u778", SettingsStore.getInstance().getString("UserId", ""));
        assertTrue(AppHost.lastUrl(AppHost.startGame()).endsWith("phoneID=u778"));
        new File(android.os.Environment.getExternalStorageDirectory(), "xyou/.phoneid").delete();
    }

    @Test
    public void clearCacheEmptiesTheCacheThenCallsBack() throws Exception {
        File cached = new File(activity.getCacheDir(), "page.bin");
        assertTrue(cached.createNewFile());
        bridge.clearCache("onCleared");
        // clearCache answers asynchronously, so the test polls for the callback URL built from its
        // argument before checking the file.
        AppHost.await(() -> "javascript:onCleared()".equals(AppHost.lastUrl(activity)));
        assertEquals("javascript:onCleared()", AppHost.lastUrl(activity));
        assertFalse(cached.exists());
    }

    @Test
    public void closeEndsTheGameApp() {
        // ShadowProcess records the kill of the app's own process instead of ending the test JVM.
        bridge.close();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void answersToThePageLoadTheirJavascript() {
        // Answers to the page splice the function name and argument into a javascript: URL; for
        // example, payResult("onPaid", "1") loads javascript:onPaid(1). An empty callback name, as
        // in the next call, loads nothing.
        bridge.payResult("onPaid", "1");
        assertEquals("javascript:onPaid(1)", AppHost.lastUrl(activity));
        bridge.clearCacheResult("");
        assertEquals("javascript:onPaid(1)", AppHost.lastUrl(activity));
        bridge.shareSuccessBack("onShared", 1);
        assertEquals("javascript:onShared(1)", AppHost.lastUrl(activity));
        bridge.pushJump("2", "news");
        assertEquals("javascript:zhuanKeHelperTool.wPushJump('2','news')", AppHost.lastUrl(activity));
        // loginResult loads AppConfig.qqLoginCallbackUrl with &qqStatus and &token appended. A
        // second argument of 0 loads nothing, as the check after it shows.
        cn.melvilix.xyou.config.AppConfig.qqLoginCallbackUrl = "http://game.example/login?from=qq";
        bridge.loginResult(1, 1, "tk9");
        assertEquals("http://game.example/login?from=qq&qqStatus=1&token=tk9", AppHost.lastUrl(activity));
        bridge.loginResult(1, 0, "tk9");
        assertEquals("http://game.example/login?from=qq&qqStatus=1&token=tk9", AppHost.lastUrl(activity));
        cn.melvilix.xyou.config.AppConfig.qqLoginCallbackUrl = "";
    }

    @Test
    public void payReprotIsLoggedAndParsed() {
        // payReprot logs its raw argument under tag "tag" behind a payReprot-----> prefix.
        bridge.payReprot("{\"status\":1,\"amount\":600}");
        AppHost.idle();
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("tag")) {
            logged |= item.msg.equals("payReprot----->{\"status\":1,\"amount\":600}");
        }
        assertTrue(logged);
    }
}
