/*
 * Gives the page's JavaScript a set of native entry points and carries results back into the page.
 * Entry points for dialogs, URLs, payments, jumps, cache clearing and updates post a Runnable to a
 * Handler created in the constructor. Each runnable receives this bridge, whose package-visible
 * activity, handleJump and loadUrl are open to it. Clipboard, toast, user id and close calls run
 * directly on the calling thread. Native-to-page replies (loginResult, payResult,
 * clearCacheResult, shareSuccessBack, pushJump) load javascript: URLs in the same web view, and
 * the constructor registers the bridge with the activity through setJsBridge.
 */
package cn.melvilix.xyou.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.melvilix.xyou.base.BaseActivity;
import cn.melvilix.xyou.config.AppConfig;
import cn.melvilix.xyou.model.tagJsAction;
import cn.melvilix.xyou.model.tagJsJump;
import cn.melvilix.xyou.util.ActivityUtil;
import cn.melvilix.xyou.util.Logger;
import cn.melvilix.xyou.util.PhoneIdManager;
import cn.melvilix.xyou.util.SettingsStore;
import cn.melvilix.xyou.view.DialogController;

import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebView;

public class JsBridge {

    /**
     * Package-visible so the runnables in this package can use it as their context.
     */
    BaseActivity activity;
    private WebView webView;

    private Handler handler;

    public JsBridge(BaseActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        this.activity.setJsBridge(this);
        // A no-argument Handler binds to the constructing thread's Looper, so every posted
        // runnable runs on that thread.
        handler = new Handler();
    }

    // 弹出框
    @JavascriptInterface
    public void showDialog(final String data) {
        Logger.error("tag", "showDialog data==" + data);
        handler.post(new DialogRunnable(this, data));
    }

    // 开启浏览器
    @JavascriptInterface
    public void openBrowser(final String url) {
        Logger.error("tag", "openBrowser url----->" + url);
        handler.post(new OpenUrlRunnable(this, url));
    }

    // 在线客服
    @JavascriptInterface
    public void onlineService(final String data) {
        Logger.error("tag", "onlineService data==" + data);
        // Online service and online feedback both hand their data unchanged to
        // OpenUrlFallbackRunnable.
        handler.post(new OpenUrlFallbackRunnable(this, data));
    }

    // 在线反馈
    @JavascriptInterface
    public void onlineFeedback(final String data) {
        Logger.error("tag", "onlineService data==" + data);
        handler.post(new OpenUrlFallbackRunnable(this, data));
    }

    // 回调web登录结果给Web端
    public void loginResult(int type, int loginResult, String token) {
        Logger.error("tag", "login result: type:" + type + ",result:"
                + loginResult + ",token:" + token);
        // Types 1, 2 and 3 pick the matching AppConfig callback URL and status key; any other type
        // keeps both empty, which yields "?=".
        if (webView != null) {
            String url = "";
            String key = "";
            switch (type) {
                case 1:
                    url = AppConfig.qqLoginCallbackUrl;
                    key = "qqStatus";
                    break;
                case 2:
                    url = AppConfig.wxLoginCallbackUrl;
                    key = "wxStatus";
                    break;
                case 3:
                    url = AppConfig.wbLoginCallbackUrl;
                    key = "wbStatus";
                    break;
            }
            Logger.error("tag", "login callback url pre---->" + url);
            // The key is appended as a query parameter: "cb" becomes "cb?qqStatus=", "cb?x=1"
            // becomes "cb?x=1&qqStatus=", and "cb?" becomes "cb?qqStatus=".
            if (url.contains("?")) {
                if (url.endsWith("?")) {
                    url = url + key + "=";
                } else {
                    url = url + "&" + key + "=";
                }
            } else {
                url = url + "?" + key + "=";
            }
            // Only a result of 1 reaches the page, as "...qqStatus=1&token=<token>"; any other
            // result loads nothing.
            if (loginResult == 1) {
                url = url + loginResult + "&token=" + token;
                Logger.error("tag", "login callback url all---->" + url);
                webView.loadUrl(url);
            }
        }
    }

    // 微信H5支付
    @JavascriptInterface
    public void wxH5pay(final String extra, final String url) {
        Logger.error("tag", "wxH5pay url----->" + url);
        handler.post(new OpenPayRunnable(this, url, extra));

    }

    public void pushJump(String pushType, String pushData) {
        // Calls the page's wPushJump with both values wrapped in single quotes and inserted as
        // they are.
        webView.loadUrl("javascript:zhuanKeHelperTool.wPushJump('" + pushType
                + "','" + pushData + "')");
    }

    // 支付上报
    @JavascriptInterface
    public void payReprot(final String data) {
        Logger.error("tag", "payReprot----->" + data);
        handler.post(new ParsePayResultRunnable(this, data));
    }

    public void payResult(String callback, String payResultData) {
        Logger.error("tag", "payResult function:" + callback);
        // payResultData is spliced in as a literal JavaScript argument, so it must already be
        // valid script text such as a JSON object.
        webView.loadUrl("javascript:" + callback + "(" + payResultData + ")");
    }

    // 自定义按钮跳转，1秒内重复的相同数据会被忽略
    @JavascriptInterface
    public void clickOnJump(String data) {
        // Drops a call whose data equals the previous call's within 1000 ms, and a dropped call
        // still refreshes lastJumpTime. With "A" at 0 ms, 600 ms and 1500 ms only the first runs,
        // because each gap from the previous call is under a second; "A" at 2600 ms runs again.
        // Empty data never suppresses the next call.
        if (TextUtils.isEmpty(lastJumpData)) {
            lastJumpData = data;
            lastJumpTime = System.currentTimeMillis();
        } else {
            if (!lastJumpData.equals(data)
                    || System.currentTimeMillis() - lastJumpTime >= 1000) {
                lastJumpData = data;
                lastJumpTime = System.currentTimeMillis();
            } else {
                lastJumpTime = System.currentTimeMillis();
                return;
            }
        }

        Logger.error("tag", "jump data==" + data);
        handler.post(new ParseJumpRunnable(this, data));
    }

    // 可以将一段内容复制到手机中的粘贴板中
    @JavascriptInterface
    public int textCopy(String data, String successToast) {
        // Copies only on API 11 and above, yet the toast shows and 1 is returned either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager cmb = (ClipboardManager) activity
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("xyouText", data);

            cmb.setPrimaryClip(clip);
        }
        if (!TextUtils.isEmpty(successToast)) {
            Toast.makeText(activity.getApplicationContext(), successToast,
                    Toast.LENGTH_SHORT).show();
        }
        return 1;
    }

    // 保存用户id
    @JavascriptInterface
    public void setUid(String uid) {
        Logger.error("tag", "setUid data==" + uid);
        // An empty uid is ignored; otherwise it goes both to the settings store under "UserId" and
        // to PhoneIdManager.
        if (!TextUtils.isEmpty(uid)) {
            SettingsStore.getInstance().putString("UserId", uid);
            PhoneIdManager.savePhoneIdToSdCard(uid);
        }
    }

    // 显示toast信息
    @JavascriptInterface
    public void showToast(final String infoValue, final int show_length) {
        if (!TextUtils.isEmpty(infoValue)) {
            // show_length 1 gives a long toast and any other value a short one; empty text shows
            // nothing.
            if (show_length == 1) {
                Toast.makeText(activity.getApplicationContext(), infoValue,
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity.getApplicationContext(), infoValue,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 清除缓存
    @JavascriptInterface
    public void clearCache(String data) {
        Logger.error("tag", "clearCache (" + data + ")");
        handler.post(new ClearCacheRunnable(this, data));
    }

    // 清除记录后的回调
    public void clearCacheResult(String callback) {
        // Without a callback name the page is not notified.
        if (!TextUtils.isEmpty(callback)) {
            Logger.error("tag", "clearCacheResult：" + callback);
            webView.loadUrl("javascript:" + callback + "()");
        }
    }

    // 通知分享页 分享结果
    public void shareSuccessBack(String function, int result) {
        Logger.error("tag", "share back to web: function==" + function
                + ",result==" + result);
        // Calls the named page function with the numeric result as its only argument.
        webView.loadUrl("javascript:" + function + "(" + result + ")");
    }

    // 应用更新
    @JavascriptInterface
    public void appUpdate(String content) {
        handler.post(new AppUpdateRunnable(this, content));
    }

    // 关闭本页
    @JavascriptInterface
    public void close() {
        Logger.error("tag", "JsXyou close()");
        // Runs on the calling thread, not through the handler.
        activity.onClose();
    }

    /**
     * Time of the last clickOnJump call, whether it was accepted or dropped.
     */
    private long lastJumpTime;
    /**
     * Data of the last accepted clickOnJump call.
     */
    private String lastJumpData;

    /**
     * Type -1 dismisses the dialog if there is one and finishes the activity, 0 only dismisses, 1
     * opens data.url with ACTION_VIEW, 2 opens WebActivity with the whole jump serialized to JSON
     * under "data", and other types do nothing. The action flags below then apply for every type.
     */
    final void handleJump(DialogController dialog, tagJsJump jumpData) {
        if (jumpData != null) {
            switch (jumpData.type) {
                case -1: // 关闭当前
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    ActivityUtil.finishActivity(activity);
                    break;

                case 0:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;

                case 1:
                    // Any failure, including a missing data object or no app for the URL, is
                    // swallowed and the jump does nothing.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse(jumpData.data.url));
                        activity.startActivity(intent);
                    } catch (Exception e) {
                    }
                    break;

                case 2:
                    Bundle bundle = new Bundle();
                    bundle.putString("data", new Gson().toJson(jumpData));
                    ActivityUtil.startActivity(activity, WebActivity.class, bundle);
                    break;

                default:
                    break;
            }

            tagJsAction action = jumpData.data;
            if (action != null) {
                // isCloseSelf 1 finishes the activity and takes precedence; refreshFlag 1 only
                // marks the activity for refresh.
                if (action.isCloseSelf == 1) {
                    ActivityUtil.finishActivity(activity);
                } else if (action.refreshFlag == 1) {
                    activity.setNeedRefresh(true);
                }
            }
        }
    }

    final void loadUrl(String url) {
        // Empty URLs are ignored.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

}
