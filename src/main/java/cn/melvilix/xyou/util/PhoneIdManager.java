/*
 * Finds an identifier for the device by trying three sources in turn: an id stored in a hidden
 * file on external storage, then the telephony device id when READ_PHONE_STATE is granted, then
 * the Android ID. savePhoneIdToSdCard writes that file, so a later getPhoneId prefers the saved
 * value. uploadDeviceInfo sends the id with build, screen and AppConfig values as a DeviceInfo
 * statistics report. Read and write failures are printed and give null or nothing, rather than
 * being thrown.
 */
package cn.melvilix.xyou.util;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.melvilix.xyou.base.BaseActivity;
import cn.melvilix.xyou.config.AppConfig;
import cn.melvilix.xyou.net.HttpHelper;
import cn.melvilix.xyou.permission.PermissionHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 设备识别码：SD卡上保存的识别码，否则设备号，否则 Android ID
 */
public class PhoneIdManager {

    private static File getPhoneIdFile() {
        // The file sits in an xyou folder under the external storage root, outside the app's own
        // folders.
        return new File(Environment.getExternalStorageDirectory().getPath() + "/xyou/.phoneid");
    }

    public static String getPhoneId() {
        String id = readPhoneIdFromSdCard();
        // A null or empty result from one source falls through to the next.
        if (TextUtils.isEmpty(id)) {
            id = getDeviceId();
        }
        if (TextUtils.isEmpty(id)) {
            // Settings.Secure.getString returns null when the Android ID is unset, so the result
            // can still be null.
            id = Settings.Secure.getString(DeviceUtils.getAppContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    private static String readPhoneIdFromSdCard() {
        File file = getPhoneIdFile();
        // Unmounted storage or a missing file gives null, and getPhoneId then moves on to the
        // device id.
        if (!DeviceUtils.isSdCardMounted() || !file.exists()) {
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // The buffer is sized to the whole file, one read call is made, and only the bytes it
            // returned are decoded and trimmed.
            byte[] data = new byte[(int) file.length()];
            int len = fis.read(data);
            return len > 0 ? new String(data, 0, len, "UTF-8").trim() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IoUtils.closeQuietly(fis);
        }
    }

    private static String getDeviceId() {
        Context context = DeviceUtils.getAppContext();
        // Without the permission, null comes back at once; the catch below covers systems that
        // refuse the call anyway.
        if (!PermissionHelper.isGranted(context, Manifest.permission.READ_PHONE_STATE)) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (Exception e) {
            // newer systems keep the device id from apps
            return null;
        }
    }

    public static void savePhoneIdToSdCard(String phoneId) {
        if (!DeviceUtils.isSdCardMounted()) {
            return;
        }
        File file = getPhoneIdFile();
        // mkdirs returns false when the folder already exists, and that result is ignored.
        file.getParentFile().mkdirs();
        FileOutputStream fos = null;
        try {
            // Each save replaces any earlier id; it does not append.
            fos = new FileOutputStream(file);
            fos.write(phoneId.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fos);
        }
    }

    /**
     * Reports the device's details to the stats address, as the update status is reported.
     */
    public static void uploadDeviceInfo(BaseActivity activity) {
        // A failing put is only printed, so the report still goes out with the fields added before
        // it.
        JSONObject jsonobject = new JSONObject();
        try {
            jsonobject.put("phoneId", getPhoneId());
            jsonobject.put("brand", Build.BRAND);
            jsonobject.put("model", Build.MODEL);
            jsonobject.put("osVersion", Build.VERSION.RELEASE);
            jsonobject.put("screenWidth", AppConfig.screenWidth);
            jsonobject.put("screenHeight", AppConfig.screenHeight);
            jsonobject.put("channel", AppConfig.channel);
            jsonobject.put("xyouId", AppConfig.xyouId);
            jsonobject.put("versionCode", DeviceUtils.getVersionCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpHelper.getInstance().reportStatistics(activity, "DeviceInfo", jsonobject);
    }
}
