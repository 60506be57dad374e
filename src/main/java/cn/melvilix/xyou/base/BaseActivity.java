/*
 * Base for activities that work with a web page through a JsBridge. onCreate builds the request
 * holder first, then runs the subclass's layout, data and listener hooks in that order, and builds
 * the loading dialog last. Pause and resume are reported to Umeng analytics. Pay results and
 * cache-clearing results go back to the page through the bridge set by setJsBridge, while update
 * data opens an update dialog.
 */
package cn.melvilix.xyou.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.melvilix.xyou.net.HttpCallback;
import cn.melvilix.xyou.net.HttpTask;
import cn.melvilix.xyou.net.RequestHolder;
import cn.melvilix.xyou.ui.JsBridge;
import cn.melvilix.xyou.util.JsonUtils;
import cn.melvilix.xyou.util.Logger;
import cn.melvilix.xyou.util.UpdateManager;
import cn.melvilix.xyou.view.LoadingView;
import cn.melvilix.xyou.model.tagLoginInfor;
import cn.xyou.cqsjzzjty.R;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends Activity {

    private LoadingView loadingDialog;
    private RequestHolder requestHolder;
    JsBridge jsBridge;
    private String orderId;

    public RequestHolder getRequestHolder() {
        return requestHolder;
    }

    public void showLoading() {
        loadingDialog.show();
    }

    public void hideLoading() {
        loadingDialog.hide();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate and the init hooks, so subclasses can call
        // getRequestHolder inside them.
        requestHolder = new RequestHolder(this);
        super.onCreate(savedInstanceState);
        initLayout();
        initData(savedInstanceState);
        initListeners();
        // Built after the hooks, so showLoading, hideLoading and showLoadingMessage need onCreate
        // to have returned.
        loadingDialog = new LoadingView(this);
    }

    protected abstract void initLayout();

    protected abstract void initListeners();

    protected abstract void initData(Bundle savedInstanceState);

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void setJsBridge(JsBridge jsBridge) {
        this.jsBridge = jsBridge;
    }

    public abstract void setNeedRefresh(boolean refresh);

    public abstract void onClose();

    public void onStartLoad() {
    }

    public void onStopLoad() {
    }

    /**
     * A parse failure leaves json null and, like a failed mapping to tagUpdate, only shows the
     * data_error toast. For example, updateType 0 opens the forced update dialog, and 1 or any
     * other value opens the optional one.
     */
    public void handleUpdateData(String data) {
        Logger.error("tag", "js app update data--->" + data);
        JSONObject json = null;
        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json == null) {
            Toast.makeText(getApplicationContext(), R.string.data_error, Toast.LENGTH_SHORT).show();
            return;
        }

        tagLoginInfor.tagUpdate entity = JsonUtils.fromJson(json, tagLoginInfor.tagUpdate.class);
        if (entity == null) {
            Toast.makeText(getApplicationContext(), R.string.data_error, Toast.LENGTH_SHORT).show();
            return;
        }

        if (entity.updateType == 0) {
            UpdateManager.getInstance().showForcedUpdate(this, entity, 3);
        } else {
            UpdateManager.getInstance().showOptionalUpdate(this, entity, 3);
        }
    }

    /**
     * Does nothing when no bridge is set. The type is only logged, and the stored orderId is
     * passed back to the page together with the result.
     */
    public void onPayResult(int type, String result) {
        if (jsBridge != null) {
            Logger.error("tag", "type==" + type + ",pay result-->" + result);
            jsBridge.payResult(orderId, result);
        }
    }

    public void onFocusChanged(boolean hasFocus) {
    }

    public void onWelcomeFinished() {
    }

    public void onRelease() {
    }

    /**
     * HTTP callback base whose error handling shows toasts through the enclosing activity's
     * application context.
     */
    public abstract class BaseRequestCallback implements HttpCallback {

        @Override
        public void onError(int errorCode, String errorMsg, HttpTask task) {
            // Code -999 goes to onSessionExpired, a no-op unless a subclass overrides it. Other
            // errors show their message as a long toast, skipped when the message is empty.
            if (errorCode == -999) {
                onSessionExpired();
            } else {
                if (!TextUtils.isEmpty(errorMsg))
                    Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
            }
        }

        public void onSessionExpired() {
        }

        @Override
        public void onRedirect() {
        }
    }

    /**
     * File deletion runs on a CacheClearThread so the UI thread is not blocked. The page's
     * callback is answered afterwards on the UI thread.
     */
    public void clearCache(String callback) {
        new CacheClearThread(this, callback).start();
    }

    public void showLoadingMessage(int progress) {
        loadingDialog.setProgress(progress);
    }
}
