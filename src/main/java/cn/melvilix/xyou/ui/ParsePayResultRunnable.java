/*
 * Parses a payment result JSON, reading status and amount with 0 when a key is missing. Any parse
 * error is printed and swallowed.
 */
package cn.melvilix.xyou.ui;

import org.json.JSONObject;

class ParsePayResultRunnable implements Runnable {
    final String json;
    final JsBridge bridge;

    ParsePayResultRunnable(JsBridge bridge, String json) {
        this.bridge = bridge;
        this.json = json;
    }

    @Override
    public void run() {
        try {
            JSONObject jsonObject = new JSONObject(this.json);
            jsonObject.optInt("status", 0);
            jsonObject.optInt("amount", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
