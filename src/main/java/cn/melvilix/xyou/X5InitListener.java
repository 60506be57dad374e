/*
 * Callback passed to QbSdk.initX5Environment that logs the two initialisation results, core and
 * view, including the boolean the SDK reports for the view.
 */
package cn.melvilix.xyou;

import cn.melvilix.xyou.util.Logger;

import com.tencent.smtt.sdk.QbSdk;

class X5InitListener implements QbSdk.PreInitCallback {

    final XyouApplication application;

    X5InitListener(XyouApplication application) {
        this.application = application;
    }

    @Override
    public void onViewInitFinished(boolean b) {
        Logger.error("tag", "Application onViewInitFinished:" + b);
    }

    @Override
    public void onCoreInitFinished() {
        Logger.error("tag", "Application onCoreInitFinished");
    }
}
