// Stand-in for the Alipay billing SDK: the callback that receives an intercepted H5 pay's result.
package com.alipay.sdk.app;

import pay.web.h5.model.PayResult;

public interface H5PayCallback {
    void onPayResult(PayResult result);
}
