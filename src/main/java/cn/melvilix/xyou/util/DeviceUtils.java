package cn.melvilix.xyou.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;

import cn.melvilix.xyou.XyouApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;

/**
 * 设备与文件相关工具
 */
public class DeviceUtils {

    // Toast.LENGTH_SHORT, the time the app_exit toast stays up
    private static final long DOUBLE_CLICK_TIME = 2000;

    private static long lastClickTime;

    public static Context getAppContext() {
        return XyouApplication.getInstance();
    }

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) return;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * 32 lowercase hex digits.
     */
    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Width and height of the screen in pixels.
     */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * True when called again within the time the app_exit toast is shown.
     */
    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < DOUBLE_CLICK_TIME;
        lastClickTime = now;
        return fast;
    }

    /**
     * Opens the package installer for the APK at path.
     */
    public static void installApk(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getAppContext().startActivity(intent);
    }

    /**
     * Version code of the APK at path, 0 when it cannot be read.
     */
    public static int getArchiveVersionCode(String path) {
        PackageInfo info = getAppContext().getPackageManager().getPackageArchiveInfo(path, 0);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Version code of the installed app, 0 when unknown.
     */
    public static int getVersionCode() {
        try {
            return getAppContext().getPackageManager()
                    .getPackageInfo(getAppContext().getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Size of the file in bytes, 0 when it does not exist.
     */
    public static int getFileSize(String path) {
        File file = new File(path);
        return file.exists() ? (int) file.length() : 0;
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Saves the bitmap; returns the path, or an empty string on failure.
     */
    public static String saveBitmap(String path, Bitmap bitmap, Bitmap.CompressFormat format) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            if (bitmap.compress(format, 100, fos)) {
                return path;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fos);
        }
        return "";
    }
}
