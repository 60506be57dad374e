/*
 * Wraps one private preferences file, xyou_settings, behind a singleton made on first use, whose
 * string reads and writes go straight to that file.
 */
package cn.melvilix.xyou.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.melvilix.xyou.XyouApplication;

/**
 * 本地设置，保存在应用的 SharedPreferences 中
 */
public class SettingsStore {

    public static final String rootPathKey = "rootPath";

    private static SettingsStore instance;

    private final SharedPreferences preferences;

    private SettingsStore() {
        preferences = XyouApplication.getInstance().getSharedPreferences("xyou_settings", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads calling at the same moment cannot each create an instance.
     * XyouApplication must already exist on the first call.
     */
    public static synchronized SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but getString sees the new value at once.
        preferences.edit().putString(key, value).apply();
    }
}
