package cn.melvilix.xyou;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import cn.melvilix.xyou.ui.GameActivity;
import cn.melvilix.xyou.ui.JsBridge;
import cn.xyou.cqsjzzjty.R;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * What the tests share: the game screen started as Android starts it, its WebView and bridge,
 * and the latest dialog.
 */
public final class AppHost {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grant() {
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The game screen with its permissions granted and the SD card mounted. */
    public static GameActivity startGame() {
        grant();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).create().start().resume().get();
        idle();
        return activity;
    }

    /** A server of the test's own on 127.0.0.1; it is stopped when the next one starts. */
    public static HttpServer serve(HttpHandler handler) throws IOException {
        if (server != null) server.stop(0);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    private static HttpServer server;

    /** Routes HttpURLConnection to the test's server, as for the stats host that does not resolve here. */
    public static void proxyTo(HttpServer to) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(to.getAddress().getPort()));
    }

    public static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = exchange.getRequestBody().read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    /** Runs the main looper until the condition holds, or 5 s of real time have passed. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The platform WebView inside the screen's X5 WebView. */
    public static WebView web(Activity activity) {
        return (WebView) ((com.tencent.smtt.sdk.WebView) activity.findViewById(R.id.webView)).getView();
    }

    public static JsBridge bridge(Activity activity) {
        return (JsBridge) Shadows.shadowOf(web(activity)).getJavascriptInterface("xyouAndroid");
    }

    public static String lastUrl(Activity activity) {
        return Shadows.shadowOf(web(activity)).getLastLoadedUrl();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }
}
