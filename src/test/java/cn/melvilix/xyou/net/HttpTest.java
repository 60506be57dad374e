/*
 * Starts the game screen, then a local server whose path picks the reply: encoded JSON with flag 1
 * or 0, a 302, a 404, an odd flag, non-JSON, or a reply held back until the test releases it. Each
 * test sends through HttpHelper or RequestQueue, idles the main looper until the shared callback
 * records a line, and compares that line with the code and message the app produces. The last test
 * checks how BaseActivity's callback separates session expiry from the errors it toasts.
 */
package cn.melvilix.xyou.net;

import cn.melvilix.xyou.AppHost;
import cn.melvilix.xyou.base.BaseActivity;
import cn.melvilix.xyou.ui.GameActivity;
import cn.melvilix.xyou.util.AppUtils;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** HttpHelper, RequestQueue and HttpTask against a local server that answers as the app's servers do. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    private final List<String> received = new CopyOnWriteArrayList<String>();
    /**
     * Holds every /slow reply until the test counts down, so the requests stay in flight
     * meanwhile.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private GameActivity activity;
    private String base;

    @Before
    public void start() throws Exception {
        activity = AppHost.startGame();
        HttpServer server = AppHost.serve(exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Logs each request as method, URI with its query, and body, in the order they arrive.
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + AppHost.body(exchange));
            String reply = "";
            if (path.equals("/moved")) {
                // This 302 surfaces as onRedirect in the callback, as replyCodesForEachAnswer
                // checks.
                exchange.getResponseHeaders().add("Location", "/ok");
                AppHost.answer(exchange, 302, new byte[0]);
                return;
            } else if (path.equals("/ok")) {
                reply = "{\"flag\":1,\"body\":{\"coins\":5}}";
            } else if (path.equals("/fail")) {
                reply = "{\"flag\":0,\"body\":{},\"errorMsg\":\"余额不足\"}";
            } else if (path.equals("/missing")) {
                AppHost.answer(exchange, 404, new byte[0]);
                return;
            } else if (path.equals("/odd")) {
                reply = "{\"flag\":7}";
            } else if (path.equals("/slow")) {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                reply = "{\"flag\":1,\"body\":1}";
            } else {
                reply = "not json";
            }
            // Replies are encoded with AppUtils.encodeString, in the same form the app's client
            // decodes.
            AppHost.answer(exchange, 200, AppUtils.encodeString(reply).getBytes("UTF-8"));
        });
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private final List<String> results = new CopyOnWriteArrayList<String>();

    private final HttpCallback callback = new HttpCallback() {
        @Override
        public void onSuccess(Object result) {
            results.add("ok " + result);
        }

        @Override
        public void onError(int errCode, String errMsg, HttpTask request) {
            results.add(errCode + " " + errMsg);
        }

        @Override
        public void onRedirect() {
            results.add("redirect");
        }
    };

    private String post(String path) throws Exception {
        results.clear();
        // The map {uid:7} becomes the data= form body, which the first test decodes back.
        HttpHelper.getInstance().request(activity, base + path, HttpTask.encodeParams(Collections.singletonMap("uid", 7), ""), callback);
        // results is cleared before each call, so index 0 holds this call's outcome once the
        // looper has delivered it.
        AppHost.await(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void postSendsTheEncodedBodyAndDecodesTheReply() throws Exception {
        assertEquals("ok {\"coins\":5}", post("/ok"));
        String request = received.get(0);
        assertTrue(request.startsWith("POST /ok data="));
        assertEquals("{\"uid\":7}", AppUtils.decodeString(request.substring(request.indexOf("data=") + 5)));
    }

    @Test
    public void replyCodesForEachAnswer() throws Exception {
        // Flag 0 gives code 1000 with the server's errorMsg, flag 7 gives 54, non-JSON gives 53,
        // and both a 404 and a refused port give 51.
        assertEquals("1000 余额不足", post("/fail"));
        assertEquals("54 数据错误，稍后重试", post("/odd"));
        assertEquals("53 数据解析失败，稍后重试", post("/bad"));
        assertEquals("redirect", post("/moved"));
        assertEquals("51 网络异常，稍后重试", post("/missing"));
        base = "http://127.0.0.1:1";
        assertEquals("51 网络异常，稍后重试", post("/ok"));
    }

    @Test
    public void getPutsTheParamsInTheQuery() throws Exception {
        // With GET the params go after the ? and the logged body is empty, hence the trailing
        // space.
        HttpHelper.getInstance().request("GET", null, base + "/ok", "data=abc", callback);
        AppHost.await(() -> !results.isEmpty());
        assertEquals("ok {\"coins\":5}", results.get(0));
        assertEquals("GET /ok?data=abc ", received.get(0));
    }

    @Test
    public void aRequestAlreadyQueuedOrRunningIsDropped() throws Exception {
        RequestQueue queue = RequestQueue.getInstance();
        assertTrue(queue.enqueue("POST", null, base + "/slow", "data=1", callback) != null);
        // The same method, URL and params as a pending request give null; changing data to 2 makes
        // it a new request.
        assertNull(queue.enqueue("POST", null, base + "/slow", "data=1", callback));
        assertTrue(queue.enqueue("POST", null, base + "/slow", "data=2", callback) != null);
        release.countDown();
        AppHost.await(() -> results.size() == 2);
        // Waits and idles once more to show that no third callback arrives late.
        Thread.sleep(200);
        AppHost.idle();
        assertEquals(2, results.size());
        assertEquals(2, received.size());
    }

    @Test
    public void baseCallbackSendsSessionExpiryOnAndToastsOtherErrors() {
        final int[] expired = new int[1];
        BaseActivity.BaseRequestCallback base = activity.new BaseRequestCallback() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onSessionExpired() {
                expired[0]++;
            }
        };
        // Code -999 goes to onSessionExpired without a toast, 54 shows nothing, and 51 toasts its
        // message.
        base.onError(-999, "登录已过期", null);
        assertEquals(1, expired[0]);
        assertEquals(0, ShadowToast.shownToastCount());
        base.onError(54, "", null);
        assertEquals(0, ShadowToast.shownToastCount());
        base.onError(51, "网络异常，稍后重试", null);
        assertEquals("网络异常，稍后重试", ShadowToast.getTextOfLatestToast());
    }
}
