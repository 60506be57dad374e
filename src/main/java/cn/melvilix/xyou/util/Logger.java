package cn.melvilix.xyou.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 日志输出
 */
public class Logger {

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Logs the line and, when save is true, appends it to xyou.log in the app's files folder.
     */
    public static void errorAndSave(String tag, String msg, boolean save) {
        error(tag, msg);
        if (save) {
            FileWriter writer = null;
            try {
                writer = new FileWriter(new File(DeviceUtils.getAppContext().getFilesDir(), "xyou.log"), true);
                writer.write(tag + ": " + msg + "\n");
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(writer);
            }
        }
    }
}
