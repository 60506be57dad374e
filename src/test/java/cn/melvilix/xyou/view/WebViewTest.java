/*
 * Drives the game screen's WebView through its WebViewClient, WebChromeClient and download
 * listener under Robolectric, and checks what each hook starts, loads or hands back. Every test
 * begins from AppHost.startGame and reads the result back through AppHost.lastUrl, the shadow
 * application's started intents, or views found on the activity. Pay results arrive two ways: from
 * the pay interceptor's callback, which runs on its own thread, and from messages posted to the
 * MessageCenter singleton.
 */
package cn.melvilix.xyou.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.melvilix.xyou.AppHost;
import cn.melvilix.xyou.config.AppConfig;
import cn.melvilix.xyou.message.MessageCenter;
import cn.melvilix.xyou.ui.GameActivity;
import cn.melvilix.xyou.ui.WebActivity;
import cn.xyou.cqsjzzjty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** What the game screen's WebView does with the page's links, pay pages, file chooser and progress. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    @Test
    public void alipayPageIsInterceptedAndItsResultReachesThePage() throws Exception {
        GameActivity activity = AppHost.startGame();
        WebView web = AppHost.web(activity);
        WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "https://mclient.alipay.com/cashier/mobilepay.htm?order=7"));
        // The interceptor delivers its result on a separate thread, so the test waits for the URL
        // to change; with PayResult.NOT_PAID being "-2", the page is sent "javascript:null(-2)".
        AppHost.await(() -> "javascript:null(-2)".equals(AppHost.lastUrl(activity)));
        assertEquals("javascript:null(-2)", AppHost.lastUrl(activity));
        // The intercepted URL is also written to xyou.log in the app's files directory, read here
        // as UTF-8.
        String log = new String(Files.readAllBytes(new File(activity.getFilesDir(), "xyou.log").toPath()), "UTF-8");
        assertTrue(log.contains("alipay url==https://mclient.alipay.com/cashier/mobilepay.htm?order=7"));
        // An ordinary http URL with no pay host gets false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://game.example/next"));
    }

    @Test
    public void payResultsFromTheMessageCenterReachThePage() {
        GameActivity activity = AppHost.startGame();
        // The expected URLs map arg1 as follows: 2 gives "(-2)", 1 gives an empty "()", and -1
        // gives "(-1)".
        MessageCenter.getInstance().handleMessage(Message.obtain(null, 3, 2, 0));
        assertEquals("javascript:null(-2)", AppHost.lastUrl(activity));
        MessageCenter.getInstance().handleMessage(Message.obtain(null, 3, 1, 0));
        assertEquals("javascript:null()", AppHost.lastUrl(activity));
        MessageCenter.getInstance().handleMessage(Message.obtain(null, 3, -1, 0));
        assertEquals("javascript:null(-1)", AppHost.lastUrl(activity));
        HashMap<String, String> appPay = new HashMap<String, String>();
        appPay.put("resultStatus", "9000");
        appPay.put("result", "{\"paid\":1}");
        // For message 5, the map's "result" string is passed into the call unchanged.
        MessageCenter.getInstance().handleMessage(Message.obtain(null, 5, 0, 0, appPay));
        assertEquals("javascript:null({\"paid\":1})", AppHost.lastUrl(activity));
        // A null object sends nothing, so the last URL stays the one from the step before.
        MessageCenter.getInstance().handleMessage(Message.obtain(null, 5, 0, 0, null));
        assertEquals("javascript:null({\"paid\":1})", AppHost.lastUrl(activity));
        // MessageCenter is a singleton, so the activity is removed as a listener to keep later
        // messages from reaching it.
        MessageCenter.getInstance().removeListener(activity);
    }

    @Test
    public void nonHttpLinksGoToTheSystemAndDownloadsToTheBrowser() {
        GameActivity activity = AppHost.startGame();
        WebView web = AppHost.web(activity);
        ShadowApplication app = Shadows.shadowOf(AppHost.app());
        WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
        // A URL with a non-http scheme is handed to the system as a view intent with
        // FLAG_ACTIVITY_NEW_TASK, because it is started from outside an activity task.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://dl/business/?t=1"));
        Intent intent = app.getNextStartedActivity();
        assertEquals("weixin://dl/business/?t=1", intent.getDataString());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // For an intent: URI, the parsed intent must lose its explicit component and its selector
        // and gain CATEGORY_BROWSABLE. A page therefore cannot aim at a named component.
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://scan/#Intent;scheme=zxing;component=com.example.scan/.Main;SEL;component=com.example.scan/.Private;end"));
        intent = app.getNextStartedActivity();
        assertEquals("zxing", intent.getScheme());
        assertNull(intent.getComponent());
        assertNull(intent.getSelector());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));

        // A download is not fetched in the app; the URL is opened with ACTION_VIEW.
        Shadows.shadowOf(web).getDownloadListener().onDownloadStart("http://game.example/files/pack.zip",
                "ua", "attachment", "application/zip", 2048);
        intent = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://game.example/files/pack.zip", intent.getDataString());
    }

    @Test
    public void fileChooserOpensTheAlbumAndHandsBackTheChoice() {
        GameActivity activity = AppHost.startGame();
        WebView web = AppHost.web(activity);
        final Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> chosen[0] = value;
        Shadows.shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        Uri picture = Uri.parse("content://media/external/images/media/12");
        Shadows.shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
        // RESULT_OK with a data URI hands the callback a one-element array.
        assertArrayEquals(new Uri[]{picture}, chosen[0]);

        Shadows.shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        chooser = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        // On cancel the callback still fires, with an empty array rather than null, which lets the
        // page's chooser finish.
        Shadows.shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(0, chosen[0].length);
    }

    @Test
    public void loadingBarFollowsProgressOnWebPagesOnly() {
        GameActivity game = AppHost.startGame();
        // screenWidth is static state shared across tests. It is set before the WebActivity is
        // built, and its bar width is derived from it.
        AppConfig.screenWidth = 1080;
        WebView gameWeb = AppHost.web(game);
        Shadows.shadowOf(gameWeb).getWebChromeClient().onProgressChanged(gameWeb, 40);
        // The game layout has no imgProgress view, so progress there changes nothing visible.
        assertNull(game.findViewById(R.id.imgProgress));

        Intent intent = new Intent(AppHost.app(), WebActivity.class)
                .putExtra("url", "http://game.example/notice").putExtra("title", "公告");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView web = AppHost.web(activity);
        Shadows.shadowOf(web).getWebChromeClient().onProgressChanged(web, 25);
        View bar = activity.findViewById(R.id.imgProgress);
        // The width is screenWidth × progress / 100, so 1080 × 25 / 100 = 270.
        assertEquals(270, bar.getLayoutParams().width);
        assertEquals(View.VISIBLE, bar.getVisibility());
        Shadows.shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(1080, bar.getLayoutParams().width);
        // At 100 the bar is hidden only after a delay, so the main looper is advanced one second
        // before the bar is checked.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }
}
