/*
 * Web view client for ViewWeb that hides the loading view when a page finishes, keeps the web view
 * hidden after a load error, and routes links. onReceivedError records the failing URL and sets
 * reloadPending, which onPageFinished then reads to keep the page invisible.
 * shouldOverrideUrlLoading hands non-http links to the system as intents and passes every URL it
 * has not already consumed to the Alipay interceptor. Results from that interceptor come back
 * through PayCallback.
 */
package cn.melvilix.xyou.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Locale;

import cn.melvilix.xyou.util.Logger;

class ViewWebClient extends WebViewClient {
    final ViewWeb view;

    ViewWebClient(ViewWeb viewWeb) {
        view = viewWeb;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        view.activity.hideLoading();
        Logger.error("tag", "onPageFinished url ------" + url);
        // This method only reads reloadPending, so while it stays set each finished page is kept
        // invisible and the activity is told it lost focus.
        if(view.reloadPending) {
            view.activity.onFocusChanged(false);
            view.webView.setVisibility(View.INVISIBLE);
        } else {
            // Load mode 1 is moved to 3 here, so the focus-gained notice goes out only on the
            // first finished page in that mode.
            if(view.loadMode == 1) {
                view.loadMode = 3;
                view.activity.onFocusChanged(true);
                view.webView.setVisibility(View.VISIBLE);
            } else {
                view.webView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        Logger.error("tag", "onPageStarted url ------" + url);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        Logger.error("tag", "onReceivedError errorCode==" + errorCode + ",description==" + description);
        view.currentUrl = failingUrl;
        view.reloadPending = true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Logger.error("tag", "shouldOverrideUrlLoading url ------" + url);
        // Any URL starting with http, which includes https, skips the intent handling.
        if (!url.startsWith("http") && !url.startsWith("https")) {
            try {
                String lowercaseUrl = url.toLowerCase(Locale.getDefault());
                // 以下固定写法，使WebView支持intent scheme
                Intent intent = null;
                if (lowercaseUrl.startsWith("android-app://")) {
                    intent = Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component and selector lets the system resolve the target instead
                    // of the one named in the link.
                    intent.setComponent(null);
                    intent.setSelector(null);
                } else if (lowercaseUrl.startsWith("intent")) {
                    intent = Intent.parseUri(url,Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                } else {
                    // 其它协议
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
                // scheme不为空时交由系统处理
                if (!TextUtils.isEmpty(intent.getScheme())) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.activity.startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                Logger.error("tag", "shouldOverrideUrlLoading()111111111-->" + e.getMessage());
            }
        }
        // 拦截支付宝支付url
        PayTask alipay = new PayTask(view.activity);
        // 设置拦截器和拦截规则
        boolean isIntercepted = alipay.payInterceptorWithUrl(url,
                true, new PayCallback(this));
        // 如果Url被拦截则isIntercepted为true，H5支付结果可以在PayCallback的onPayResult回调中处理
        if (isIntercepted) {
            Logger.errorAndSave("tag", "alipay url==" + url, true);
            return true;
        }
        return super.shouldOverrideUrlLoading(webView, url);
    }
}
