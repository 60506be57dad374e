/*
 * Singleton driving the in-app update flow. showOptionalUpdate or showForcedUpdate checks the
 * update, stores it with the activity and mode, sets downloading so that further calls are
 * ignored, reports status 1 and shows a dialog. That dialog's listener calls showProgress, which
 * reports status 2, opens the progress dialog and calls startDownload. startDownload either
 * installs a newer package that is already saved or runs a DownloadTask on a new thread, which
 * reports to the handler as messages. Failed attempts go through retryDownload, which retries
 * after three seconds until three attempts are made and then shows the failure dialog.
 */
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
import cn.melvilix.xyou.view.DialogController;
import cn.xyou.cqsjzzjty.R;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {
    /**
     * The update being offered. Both show methods set it, and the listeners and the handler read
     * it.
     */
    tagLoginInfor.tagUpdate updateInfo;
    private static UpdateManager instance;
    int mode;
    /**
     * Set when a show method accepts an update and cleared by the listeners or the handler. While
     * it is true, both show methods return at once.
     */
    boolean downloading;
    /**
     * Handler() binds this to the Looper of the thread that first calls getInstance, so
     * DownloadTask messages and RetryTask run there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new UpdateHandler(this);
    BaseActivity activity;
    DialogController progressDialog;
    /**
     * Number of download attempts in the current round. startDownload increments it and
     * retryDownload compares it against 3.
     */
    int retryCount;

    private UpdateManager() {
        downloading = false;
        progressDialog = null;
        retryCount = 0;
    }

    /**
     * Replaces the progress dialog with a failure dialog. Its single button opens the apk URL for
     * manual download, and its back press exits the app.
     */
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
        // An empty root path setting stops the attempt with a toast asking for an SD card.
        if (!TextUtils.isEmpty(SettingsStore.getInstance().getString(
                SettingsStore.rootPathKey, ""))) {
            String temp = "";
            retryCount = 1 + retryCount;
            // The temporary file is named by the MD5 of the URL, so a later attempt for the same
            // URL resumes into the same file.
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
                    // For updateType 0 the app exits after handing the package to the installer,
                    // as the handler does on message 200.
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

    public void showOptionalUpdate(BaseActivity activity,
                                   tagLoginInfor.tagUpdate update, int mode) {
        // Ignored while an update is already in progress, when update is null, or when it has no
        // apk URL.
        if (downloading)
            return;
        if (update == null)
            return;
        if (TextUtils.isEmpty(update.apkUrl))
            return;
        // Clearing progressDialog makes the next showProgress build a fresh dialog and start a
        // download.
        progressDialog = null;
        downloading = true;
        updateInfo = update;
        this.activity = activity;
        this.mode = mode;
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

    /**
     * Sends type, device token, user token and status to the statistics endpoint. A JSONException
     * stops adding fields, but the report is still sent.
     */
    private void reportStatus(int type, int status) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("deviceToken", AppConfig.deviceToken);
            json.put("userToken", AppConfig.userToken);
            json.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpHelper.getInstance().reportStatistics(activity, "ApplicationUpgrade", json);
    }

    private void retryDownload() {
        // Trace: attempts 1 and 2 leave retryCount at 1 and 2 and schedule a RetryTask after 3000
        // ms. Attempt 3 reaches 3, resets the count and sends -1 so the handler shows the failure
        // dialog.
        if (retryCount >= 3) {
            retryCount = 0;
            handler.sendEmptyMessage(-1);
        } else {
            handler.postDelayed(new RetryTask(this), 3000L);
        }
    }

    public void showForcedUpdate(BaseActivity activity,
                                 tagLoginInfor.tagUpdate update, int mode) {
        if (downloading)
            return;
        if (update == null)
            return;
        if (TextUtils.isEmpty(update.apkUrl))
            return;
        downloading = true;
        progressDialog = null;
        updateInfo = update;
        this.activity = activity;
        this.mode = mode;
        reportStatus(updateInfo.updateType, 1);
        String content = "版本:" + updateInfo.versionName + "     大小:" + updateInfo.apkSize + "M\n"
                + updateInfo.updateContent;
        DialogController dialogcontroller = new DialogController(activity);
        // Dialog style 2 with ConfirmDownloadListener, whose button starts a download that cannot
        // be cancelled.
        dialogcontroller.showDialog(2, new ConfirmDownloadListener(this, dialogcontroller));
        dialogcontroller.showForceUpdate(AppConfig.screenHeight);
        dialogcontroller.setContent(content);
        dialogcontroller.show();
    }

    /**
     * Reports status 2. Then it either builds the progress dialog and starts the first download
     * or, when the dialog already exists, only shows it again with its animation.
     */
    void showProgress(boolean forced) {
        reportStatus(updateInfo.updateType, 2);
        if (progressDialog == null) {
            progressDialog = new DialogController(activity);
            progressDialog.showDialog(6, new CancelDownloadListener(this, forced));
            updateProgressText("0.0");
            if (forced) {
                progressDialog.setCancelable(false);
                progressDialog.setCancelableOutside(false);
            }
            progressDialog.setPicResource(R.anim.app_update_ani);
            progressDialog.show();

            progressDialog.startPicAnimation();
            // startDownload's install path and the failure dialog both dismiss progressDialog, so
            // it must exist before this call.
            startDownload();
        } else {
            progressDialog.show();
            progressDialog.startPicAnimation();
        }
    }

    void updateProgressText(String progress) {
        if (progressDialog != null) {
            progressDialog.setProgressText(progress);
        }
    }

    /**
     * Downloads one URL into a temporary file, resuming from its current length. It renames the
     * file to the save path once the byte count matches the server's Content-Length. It runs on
     * its own thread and reaches the UI only through handler messages and retryDownload.
     */
    public class DownloadTask implements Runnable {

        @Override
        public void run() {
            HttpURLConnection connection = null;
            HttpURLConnection lengthConnection = null;
            BufferedRandomAccessFile output = null;
            InputStream input = null;
            try {
                URL url = new URL(this.url);
                // The first connection only reads Content-Length. A length of zero or less,
                // including the -1 reported when it is unknown, counts as a failed attempt.
                lengthConnection = (HttpURLConnection) url.openConnection();
                lengthConnection.setConnectTimeout(5000);
                int fileSize = lengthConnection.getContentLength();
                if (fileSize > 0) {
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(5000);
                    Logger.error("tag", "start down fileSize==" + fileSize);
                    File file = new File(tempPath);
                    // 断点续传：从临时文件已有的长度继续下载
                    downloadedBytes = DeviceUtils.getFileSize(tempPath);
                    // A temporary file already at full size or larger is discarded, and the
                    // download restarts from 0.
                    if (downloadedBytes >= fileSize) {
                        file.delete();
                        downloadedBytes = 0;
                    }
                    connection.setRequestMethod("GET");
                    // Example: 1000 bytes already saved of 5000 gives "bytes=1000-5000", and the
                    // output file is positioned at byte 1000 to continue there.
                    connection.setRequestProperty("RANGE", (new StringBuilder())
                            .append("bytes=").append(downloadedBytes).append("-").append(fileSize)
                            .toString());
                    output = new BufferedRandomAccessFile(
                            file, "rwd");
                    output.seek(downloadedBytes);
                    input = connection.getInputStream();
                    byte[] buffer = new byte[4098];
                    long lastTick = System.currentTimeMillis() / 100L;
                    do {
                        int len = input.read(buffer);
                        if (len == -1 || cancelled)
                            break;
                        output.write(buffer, 0, len);
                        downloadedBytes = downloadedBytes + len;
                        // Each chunk posts message 100 with the bytes so far and the total, for
                        // the progress text.
                        Message message = new Message();
                        message.what = 100;
                        message.arg1 = downloadedBytes;
                        message.arg2 = fileSize;
                        handler.sendMessage(message);
                        if (System.currentTimeMillis() / 100L != lastTick)
                            lastTick = System.currentTimeMillis() / 100L;
                    } while (true);
                    output.flush();
                    // Only a complete file is renamed and reported with message 200 carrying its
                    // path. A short file goes back to retryDownload and is resumed on the next
                    // attempt.
                    if (downloadedBytes == fileSize) {
                        if (file.renameTo(new File(saveFilePath))) {
                            Message message = new Message();
                            message.obj = saveFilePath;
                            message.what = 200;
                            handler.sendMessage(message);
                        }
                    } else {
                        retryDownload();
                    }
                } else {
                    retryDownload();
                }
            } catch (Exception e) {
                e.printStackTrace();
                retryDownload();
            } finally {
                try {
                    IoUtils.closeQuietly(input, output);
                    if (connection != null)
                        connection.disconnect();
                    if (lengthConnection != null)
                        lengthConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public DownloadTask(String url, String saveFilePath, String tempPath) {
            downloadedBytes = 0;
            cancelled = false;
            this.url = url;
            this.tempPath = tempPath;
            this.saveFilePath = saveFilePath;
        }

        private String url;
        private String tempPath;
        private String saveFilePath;
        private int downloadedBytes;
        private boolean cancelled;
    }


}
