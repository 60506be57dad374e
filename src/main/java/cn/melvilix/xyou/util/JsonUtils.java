package cn.melvilix.xyou.util;

import com.google.gson.Gson;

import org.json.JSONObject;

public class JsonUtils {

    /**
     * Maps the JSON object onto the class; null when it cannot be mapped.
     */
    public static <T> T fromJson(JSONObject json, Class<T> clazz) {
        try {
            return new Gson().fromJson(json.toString(), clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
