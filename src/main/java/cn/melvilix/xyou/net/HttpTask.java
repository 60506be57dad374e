/*
 * Runs one HTTP request on a RequestQueue worker thread and reports how it ended through the
 * Handler it was given. run() opens the connection, sends params as a form body for POST or as a
 * query string otherwise, then reads a 200 reply and hands it to parseResponse. Every outcome is
 * posted as a notifier Runnable instead of calling the callback on the worker thread. After an
 * attempted request, the task frees its RequestQueue slot and removes itself from its
 * RequestHolder, if it has one. encodeParams builds the "data=..." strings that callers pass in,
 * and toString supplies the key that RequestQueue uses to reject duplicates.
 */
package cn.melvilix.xyou.net;

import android.os.Handler;
import android.text.TextUtils;

import cn.melvilix.xyou.util.AppUtils;
import cn.melvilix.xyou.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpTask implements Runnable {
    /**
     * Outcomes are posted here so that callbacks run on the handler's thread rather than on the
     * worker.
     */
    private Handler handler;//用于更新UI
    public String url;//请求的地址
    private String method;//请求方式
    private String params;//参数
    HttpCallback callback;
    /**
     * Null when the task was queued without an activity; in that case only RequestQueue tracks it.
     */
    private RequestHolder holder;
    private int runCount;
    /**
     * Set only when the decoded reply fails JSON parsing, and then it holds that text.
     */
    public String rawResponse;
    /**
     * Kept as a field so the finally block can disconnect it.
     */
    private HttpURLConnection connection;

    public HttpTask(String method, Handler handler, RequestHolder holder, String url, String params, HttpCallback callback) {
        this.handler = handler;
        this.url = url;
        this.params = params;
        this.callback = callback;
        this.holder = holder;
        this.method = method;
    }

    @Override
    public void run() {
        runCount++;

        String localParam = "" + params;

        // An empty params string, such as the "" that encodeParams returns after a failure, is
        // reported as error 54 before any connection is opened.
        if (TextUtils.isEmpty(localParam)) {
            notifyError(54, "数据请求失败，请稍后重试", this);
            return;
        }

        DataOutputStream outStream = null;
        InputStream inStream = null;
        ByteArrayOutputStream baos = null;

        try {
            if (method.equals("GET")) {
                // Appends the query to the url field itself; for example, "/api" with "data=x"
                // becomes "/api?data=x".
                url = url + "?" + params;
                Logger.error("tag", "param len=" + params.length());
            }
            Logger.error("tag", "api==" + url);
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Waits up to 5 s to connect and 10 s on each read; a timeout throws and the catch
            // below reports it as error 51.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setUseCaches(false);
            if (method.equals("POST")) {
                connection.setRequestMethod("POST");
            } else {
                connection.setRequestMethod("GET");
            }
            // Output is enabled for POST only, which writes a body below; with output on, a GET
            // would be sent as POST.
            connection.setDoOutput(method.equals("POST"));
            connection.setDoInput(true);
            // Redirects are not followed, so a 302 reaches the branch below and becomes
            // onRedirect.
            connection.setInstanceFollowRedirects(false);

            if (method.equals("POST")) {
                // getBytes uses the platform default charset, which on Android is UTF-8, matching
                // the Charset header.
                byte[] data = localParam.getBytes();
                connection.setRequestProperty("Charset", "UTF-8");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Length", "" + data.length);
                outStream = new DataOutputStream(connection.getOutputStream());
                outStream.write(data);
            }

            final int resultCode = connection.getResponseCode();
            Logger.error("HttpRequest", "http resultCode==" + resultCode);
            // Any status other than 200 or 302 is reported as a network error (51).
            if (resultCode == HttpURLConnection.HTTP_OK) {
                inStream = connection.getInputStream();
                baos = new ByteArrayOutputStream();
                // Reads the whole body into memory in 1024-byte chunks until read returns -1, then
                // decodes it as UTF-8.
                byte[] buf = new byte[1024];
                int len = 0;
                while ((len = inStream.read(buf)) != -1) {
                    baos.write(buf, 0, len);
                }
                byte[] result = baos.toByteArray();
                String strJson = new String(result, "UTF-8");
                parseResponse(strJson);
            } else if (resultCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                // A 302 skips parsing; RedirectNotifier calls onRedirect on the handler's thread.
                handler.post(new RedirectNotifier(this));
            } else {
                notifyError(51, "网络异常，稍后重试", this);
            }
        } catch (Exception e) {
            // Any exception while connecting, writing or reading, timeouts included, is reported
            // as error 51.
            notifyError(51, "网络异常，稍后重试", this);
            e.printStackTrace();
        } finally {
            // The streams and the connection are released whether the request succeeded or threw;
            // failures while closing are only logged.
            if (outStream != null) {
                try {
                    outStream.flush();
                    outStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Frees this task's active slot so the next pending task can start, then drops the task
        // from its holder; the notifiers are already posted, so callbacks may run after this.
        RequestQueue.getInstance().onTaskFinished(this);
        if (holder != null) {
            holder.removeTask(this);
        }
    }

    @Override
    public String toString() {
        // Gives url plus params when params is non-empty, matching the url+params key that
        // RequestQueue builds for its duplicate check.
        String result = url;
        if (!TextUtils.isEmpty(params)) {
            result += params;
        }
        return result;
    }

    /**
     * Serializes the map as a JSON object, passes the text through AppUtils.encodeString and
     * returns "data=" plus the result; a null map is sent as "{}". Any exception returns "", which
     * run() later reports as error 54.
     */
    public static String encodeParams(Map<?, ?> lstParams, String format) {
        String params = "";
        try {
            if (lstParams == null) {
                lstParams = new HashMap<String, String>();
            }
            JSONObject json = new JSONObject(lstParams);
            String data = json.toString();
            Logger.error("HttpRequest", "sendData==" + data);
            data = AppUtils.encodeString(data);

            Logger.error("tag", "encode data------>" + data);
            params = "data" + "=" + data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Expects decoded JSON with "flag": 1 passes "body" to onSuccess, 0 gives code 1000 with
     * "errorMsg" (0 without a body object), and anything else, including a missing flag, gives 54.
     */
    private void parseResponse(String result) {
        Logger.error("HttpRequest", "http api==" + url);
        try {
            // If parsing below fails, rawResponse keeps this decoded text.
            result = AppUtils.decodeString(result);
            Logger.error("HttpRequest", "http src result==" + result);
            JSONObject json = new JSONObject(result);
            // A missing or non-numeric flag reads as -1 and falls through to error 54.
            int success = json.optInt("flag", -1);
            if (success == 1) {
                // body may be any JSON value, or null if it is absent, and it reaches onSuccess as
                // is.
                notifySuccess(json.opt("body"));
            } else if (success == 0) {

                if (json.optJSONObject("body") != null) {
                    notifyError(1000, json.optString("errorMsg"), this);
                } else {
                    notifyError(0, "请求失败，稍后重试", this);
                }
            } else {
                notifyError(54, "数据错误，稍后重试", this);
            }
        } catch (JSONException e) {
            rawResponse = result;
            notifyError(53, "数据解析失败，稍后重试", this);
            e.printStackTrace();
        } catch (Exception e) {
            // Other failures, such as one from decodeString, give 53 without setting rawResponse.
            notifyError(53, "数据解析失败，稍后重试", this);
            e.printStackTrace();
        }
    }

    private void notifySuccess(Object data) {
        // Both notify methods only post, so the callback runs later on the handler's thread, never
        // on this worker.
        handler.post(new SuccessNotifier(this, data));
    }

    private void notifyError(int code, String message, HttpTask request) {
        handler.post(new ErrorNotifier(this, code, message, request));
    }
}
