/*
 * Runs on the UI thread with a payment result: it reports the result message to the activity with
 * code 2, then loads the result's return URL in the web view if one is present.
 */
package cn.melvilix.xyou.view;

import android.text.TextUtils;

import pay.web.h5.model.PayResult;

class PayResultRunnable implements Runnable {
    final PayCallback callback;
    final String message;
    final PayResult result;

    PayResultRunnable(PayCallback callback, String resultMessage, PayResult payResult) {
        this.callback = callback;
        message = resultMessage;
        result = payResult;
    }

    @Override
    public void run() {
        callback.client.view.activity.onPayResult(2, message);
        //返回地址不为空时加载该地址
        if(!TextUtils.isEmpty(result.getReturnUrl())) {
            callback.client.view.webView.loadUrl(result.getReturnUrl());
        }
    }
}
