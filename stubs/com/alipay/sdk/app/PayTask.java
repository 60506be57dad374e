// Stand-in for the Alipay billing SDK. It pays nothing: a URL whose host names alipay is
// intercepted, and the callback gets, off the UI thread, a result that says it was not paid.
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import pay.web.h5.model.PayResult;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public boolean payInterceptorWithUrl(String url, boolean showLoading, final H5PayCallback callback) {
        String host = Uri.parse(url).getHost();
        if (host == null || !host.contains("alipay")) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(new PayResult(PayResult.NOT_PAID, null));
            }
        }).start();
        return true;
    }
}
