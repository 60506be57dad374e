/*
 * Receives TBS SDK notifications for core download finish, install finish and download progress.
 * It writes each reported integer to the log under the tag "tag" and does nothing else with it.
 */
package cn.melvilix.xyou;

import cn.melvilix.xyou.util.Logger;

import com.tencent.smtt.sdk.TbsListener;

class TbsEventListener implements TbsListener {

    final XyouApplication application;

    TbsEventListener(XyouApplication application) {
        this.application = application;
    }

    @Override
    public void onDownloadFinish(int i) {
        Logger.error("tag", "Application onDownloadFinish:" + i);
    }

    @Override
    public void onInstallFinish(int i) {
        Logger.error("tag", "Application onInstallFinish:" + i);
    }

    @Override
    public void onDownloadProgress(int i) {
        Logger.error("tag", "Application onDownloadProgress:" + i);
    }
}
