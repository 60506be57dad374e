package cn.melvilix.xyou.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.melvilix.xyou.base.BaseActivity;
import cn.melvilix.xyou.config.AppConfig;
import cn.melvilix.xyou.model.tagLoginInfor;
import cn.melvilix.xyou.net.HttpHelper;
import cn.melvilix.xyou.net.HttpTask;
import cn.melvilix.xyou.view.DialogController;
import cn.xyou.cqsjzzjty.R;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {
    tagLoginInfor.tagUpdate updateInfo;
    private static UpdateManager instance;
    int mode;
    boolean downloading;
    @SuppressLint("HandlerLeak")
    private Handler handler = new UpdateHandler(this);
    BaseActivity activity;
    DialogController progressDialog;
    int retryCount;

    private UpdateManager() {
        downloading = false;
        progressDialog = null;
        retryCount = 0;
    }

    final void showDownloadFailedDialog() {
        progressDialog.dismiss();
        DialogController dialogcontroller = new DialogController(activity);
        dialogcontroller.showDialog(2, new InstallActionListener(this, dialogcontroller));
        dialogcontroller.setTitle("升级失败");
        dialogcontroller.setContent("监测您当前网络无法自动升级，建议您手动下载安装最新版本");
        dialogcontroller.setButtonText("好的");
        dialogcontroller.setButtonBackground(R.drawable.view_dialog_btn_one_purple_selector);
        dialogcontroller.setButtonTextColor(activity.getResources().getColor(R.color.white));
        dialogcontroller.show();
    }

    final void startDownload() {
        String md5 = "";
        if (!android.text.TextUtils.isEmpty(SettingsStore.getInstance().getString(
                SettingsStore.rootPathKey, ""))) {
            String temp = "";
            retryCount = 1 + retryCount;
            md5 = DeviceUtils.md5(updateInfo.apkUrl);
            temp = AppUtils.getCachePath() + "/" + md5;
            String save = "app_client_android_" + updateInfo.versionName + ".apk";
            String saveFilePath = AppUtils.getDownloadPath() + "/" + save;
            File file = new File(saveFilePath);
            Logger.error("tag", "down app exists " + file.exists());
            if (!file.exists()) {
                (new Thread(new DownloadTask(updateInfo.apkUrl, saveFilePath, temp))).start();
            } else {

                // 已下载的安装包不比当前版本新时重新下载，否则直接安装
                int versionCode = DeviceUtils.getArchiveVersionCode(saveFilePath);
                int installCode = DeviceUtils.getVersionCode();
                Logger.error("tag", "down versionCode=" + versionCode + ",installCode=" + installCode);
                if (versionCode <= installCode) {
                    file.delete();
                    (new Thread(new DownloadTask(updateInfo.apkUrl, saveFilePath, temp))).start();
                } else {
                    downloading = false;
                    progressDialog.dismiss();
                    DeviceUtils.installApk(saveFilePath);
                    if (updateInfo.updateType == 0) {
                        activity.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            }
        } else {
            Toast.makeText(activity.getApplicationContext(), "请插入sdcard卡再进行升级", Toast.LENGTH_LONG)
                    .show();
        }
    }

    public void showOptionalUpdate(BaseActivity baseactivity,
                                   tagLoginInfor.tagUpdate tagupdate, int i) {
        if (downloading)
            return;
        if (tagupdate == null)
            return;
        if (android.text.TextUtils.isEmpty(tagupdate.apkUrl))
            return;
        progressDialog = null;
        downloading = true;
        updateInfo = tagupdate;
        activity = baseactivity;
        mode = i;
        reportStatus(updateInfo.updateType, 1);
        String content = "版本:" + updateInfo.versionName + "     大小:" + updateInfo.apkSize + "M\n"
                + updateInfo.updateContent;
        DialogController dialogcontroller = new DialogController(activity);

        dialogcontroller.showDialog(1, new UpdateDialogListener(this, dialogcontroller));
        dialogcontroller.showNormalUpdate(AppConfig.screenHeight);
        dialogcontroller.setContent(content);
        dialogcontroller.show();
    }

    public static UpdateManager getInstance() {
        if (instance == null)
            instance = new UpdateManager();
        return instance;
    }

    private void reportStatus(int i, int j) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "ApplicationUpgrade");
        JSONObject jsonobject = new JSONObject();
        try {
            jsonobject.put("type", i);
            jsonobject.put("deviceToken", AppConfig.deviceToken);
            jsonobject.put("userToken", AppConfig.userToken);
            jsonobject.put("status", j);
        } catch (JSONException jsonexception) {
            jsonexception.printStackTrace();
        }
        map.put("statData", jsonobject);
        HttpHelper.getInstance().request(activity, "http://api.stats.example/app/statistics",
                HttpTask.encodeParams(map, "YOUR_ENCRYPTION_KEY"), null);
    }

    private void retryDownload() {
        if (retryCount >= 3) {
            retryCount = 0;
            handler.sendEmptyMessage(-1);
        } else {
            handler.postDelayed(new RetryTask(this), 3000L);
        }
    }

    public void showForcedUpdate(BaseActivity baseactivity,
                                 tagLoginInfor.tagUpdate tagupdate, int i) {
        if (downloading)
            return;
        if (tagupdate == null)
            return;
        if (android.text.TextUtils.isEmpty(tagupdate.apkUrl))
            return;
        downloading = true;
        progressDialog = null;
        updateInfo = tagupdate;
        activity = baseactivity;
        mode = i;
        reportStatus(updateInfo.updateType, 1);
        String content = "版本:" + updateInfo.versionName + "     大小:" + updateInfo.apkSize + "M\n"
                + updateInfo.updateContent;
        DialogController dialogcontroller = new DialogController(activity);
        dialogcontroller.showDialog(2, new ConfirmDownloadListener(this, dialogcontroller));
        dialogcontroller.showForceUpdate(AppConfig.screenHeight);
        dialogcontroller.setContent(content);
        dialogcontroller.show();
    }

    void showProgress(boolean flag) {
        reportStatus(updateInfo.updateType, 2);
        if (progressDialog == null) {
            progressDialog = new DialogController(activity);
            progressDialog.showDialog(6, new CancelDownloadListener(this, flag));
            updateProgressText("0.0");
            if (flag) {
                progressDialog.setCancelable(false);
                progressDialog.setCancelableOutside(false);
            }
            progressDialog.setPicResource(R.anim.app_update_ani);
            progressDialog.show();

            progressDialog.startPicAnimation();
            startDownload();
        } else {
            progressDialog.show();
            progressDialog.startPicAnimation();
        }
    }

    void updateProgressText(String s) {
        if (progressDialog != null) {
            progressDialog.setProgressText(s);
        }
    }

    public class DownloadTask implements Runnable {

        @Override
        public void run() {
            HttpURLConnection httpurlconnection = null;
            HttpURLConnection httpurlconnection1 = null;
            BufferedRandomAccessFile bufferedrandomaccessfile = null;
            InputStream inputstream = null;
            try {
                URL url = new URL(UpdateManager.DownloadTask.this.url);
                httpurlconnection1 = (HttpURLConnection) url.openConnection();
                httpurlconnection1.setConnectTimeout(5000);
                int i = httpurlconnection1.getContentLength();
                if (i > 0) {
                    httpurlconnection = (HttpURLConnection) url.openConnection();
                    httpurlconnection.setConnectTimeout(5000);
                    Logger.error("tag", "start down fileSize==" + i);
                    File file = new File(tempPath);
                    // 断点续传：从临时文件已有的长度继续下载
                    downloadedBytes = DeviceUtils.getFileSize(tempPath);
                    if (downloadedBytes >= i) {
                        file.delete();
                        downloadedBytes = 0;
                    }
                    httpurlconnection.setRequestMethod("GET");
                    httpurlconnection.setRequestProperty("RANGE", (new StringBuilder())
                            .append("bytes=").append(downloadedBytes).append("-").append(i)
                            .toString());
                    bufferedrandomaccessfile = new BufferedRandomAccessFile(
                            file, "rwd");
                    bufferedrandomaccessfile.seek(downloadedBytes);
                    inputstream = httpurlconnection.getInputStream();
                    byte abyte0[] = new byte[4098];
                    long l1 = System.currentTimeMillis() / 100L;
                    do {
                        int j = inputstream.read(abyte0);
                        if (j == -1 || cancelled)
                            break;
                        bufferedrandomaccessfile.write(abyte0, 0, j);
                        downloadedBytes = downloadedBytes + j;
                        Message message = new Message();
                        message.what = 100;
                        message.arg1 = downloadedBytes;
                        message.arg2 = i;
                        handler.sendMessage(message);
                        if (System.currentTimeMillis() / 100L != l1)
                            l1 = System.currentTimeMillis() / 100L;
                    } while (true);
                    bufferedrandomaccessfile.flush();
                    if (downloadedBytes == i) {
                        if (file.renameTo(new File(saveFilePath))) {
                            Message message1 = new Message();
                            message1.obj = saveFilePath;
                            message1.what = 200;
                            handler.sendMessage(message1);
                        }
                    } else {
                        retryDownload();
                    }
                } else {
                    retryDownload();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                retryDownload();
            } finally {
                try {
                    IoUtils.closeQuietly(inputstream, bufferedrandomaccessfile);
                    if (httpurlconnection != null)
                        httpurlconnection.disconnect();
                    if (httpurlconnection1 != null)
                        httpurlconnection1.disconnect();
                } catch (Exception exception1) {
                    exception1.printStackTrace();
                }
            }
        }

        public DownloadTask(String s, String s1, String s2) {
            downloadedBytes = 0;
            cancelled = false;
            url = s;
            tempPath = s2;
            saveFilePath = s1;
        }

        private String url;
        private String tempPath;
        private String saveFilePath;
        private int downloadedBytes;
        private boolean cancelled;
    }


}
