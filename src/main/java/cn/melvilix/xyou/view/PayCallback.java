/*
 * Receives the H5 payment result from the Alipay SDK, logs it and hands it to a PayResultRunnable
 * on the UI thread, where the activity and web view are touched.
 */
package cn.melvilix.xyou.view;

import com.alipay.sdk.app.H5PayCallback;

import pay.web.h5.model.PayResult;
import cn.melvilix.xyou.util.Logger;

class PayCallback implements H5PayCallback {
    PayCallback(ViewWebClient client) {
        this.client = client;
    }

    final ViewWebClient client;

    @Override
    public void onPayResult(PayResult result) {
        final String message = result.getResult();
        Logger.error("tag", "alipay result==" + message);
        //对消息进行处理
        client.view.activity.runOnUiThread(new PayResultRunnable(this, message, result));
    }
}
