/*
 * Parses a JSON jump description into tagJsJump and passes it to the bridge's jump handling with
 * no dialog attached. Malformed JSON is printed and no jump happens.
 */
package cn.melvilix.xyou.ui;

import cn.melvilix.xyou.model.tagJsJump;
import cn.melvilix.xyou.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ParseJumpRunnable implements Runnable {
    final String json;
    final JsBridge bridge;

    ParseJumpRunnable(JsBridge bridge, String json) {
        this.bridge = bridge;
        this.json = json;
    }

    @Override
    public void run() {
        try {
            tagJsJump jumpData = JsonUtils.fromJson(new JSONObject(this.json), tagJsJump.class);
            bridge.handleJump(null, jumpData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
