/*
 * Main screen hosting the game web view behind a welcome image. A permission check is flagged at
 * startup and runs on each resume that finds the flag set. Once permissions are held, refreshPage
 * loads the entry URL on its first call, applies pending reloads, and schedules another check flag
 * 500 ms later. Window focus hides or shows the network error layout and times the removal of the
 * welcome image. Payment results arrive through onMessage and are forwarded to onPayResult.
 */
package cn.melvilix.xyou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.melvilix.xyou.base.BaseActivity;
import cn.melvilix.xyou.config.AppConfig;
import cn.melvilix.xyou.message.MessageCenter;
import cn.melvilix.xyou.message.MessageListener;
import cn.melvilix.xyou.permission.PermissionManager;
import cn.melvilix.xyou.util.ActivityUtil;
import cn.melvilix.xyou.util.AppUtils;
import cn.melvilix.xyou.util.ClickThrottle;
import cn.melvilix.xyou.util.DeviceUtils;
import cn.melvilix.xyou.util.Logger;
import cn.melvilix.xyou.util.PayResult;
import cn.melvilix.xyou.util.PhoneIdManager;
import cn.melvilix.xyou.view.ViewWeb;
import cn.xyou.cqsjzzjty.R;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class GameActivity extends BaseActivity implements Handler.Callback, MessageListener {
    /**
     * webView, welcomeBg and networkLayout are package-visible so the listener and runnable
     * classes in this package can reach them.
     */
    ViewWeb webView;
    ImageView welcomeBg;
    RelativeLayout networkLayout;
    private Button settingsButton;
    private Button refreshButton;
    /**
     * Set once the welcome image is hidden. Until then, refreshPage also prepares storage paths
     * and uploads device info.
     */
    private boolean welcomeFinished;
    private boolean pendingRefresh;
    /**
     * Keeps the entry URL from loading more than once, on the first refreshPage only.
     */
    private boolean urlLoaded;
    /**
     * When true, the next onResume runs a permission check. It is set by initLayout,
     * MarkPermissionRunnable and the settings path of the rationale dialog.
     */
    public boolean pendingPermissionCheck;
    private Handler handler;

    @Override
    protected void initListeners() {
        networkLayout.setVisibility(View.GONE);
        settingsButton.setOnClickListener(new SettingsClickListener(this));
        refreshButton.setOnClickListener(new RefreshClickListener(this));
    }

    @Override
    public void onWelcomeFinished() {
        welcomeFinished = true;
    }

    @Override
    public void onRelease() {
        super.onRelease();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    public void refreshPage() {
        String url;
        if (!urlLoaded) {
            urlLoaded = true;
            // The channel loses its first four characters: a channel of abcd123 yields 123, and a
            // channel shorter than four characters throws.
            url = "http://game.example/entergame/" + AppConfig.xyouId + "/" +
                    AppConfig.channel.substring(4) + "?register=automatic&phoneID=" +
                    PhoneIdManager.getPhoneId();
            Logger.error("tag", "first url==" + url);
            webView.loadUrlWithMode(this, url, 1);
        }
        // Sets the recheck flag after 500 ms, so a later resume, such as returning from settings,
        // checks permissions again.
        handler.postDelayed(new MarkPermissionRunnable(this), 500);
        if ((pendingRefresh) && (webView != null)) {
            pendingRefresh = false;
            Logger.error("tag", "web refresh()");
            webView.forceReload();
        }
        // needRefresh is a shared flag that PayActivity sets on every resume. It is cleared only
        // when a web view exists to reload.
        if (AppConfig.needRefresh) {
            if (webView != null) {
                AppConfig.needRefresh = false;
                webView.reload();
            }
        }
        if (!welcomeFinished) {
            AppUtils.setupStoragePaths(this);
            PhoneIdManager.uploadDeviceInfo(this);
        }
    }

    public void markPermissionCheck() {
        pendingPermissionCheck = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webView != null) {
            webView.onFileChosen(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBackInApp()) {
            webView.goBack();
        } else if (DeviceUtils.isFastDoubleClick()) {
            onClose();
        } else {
            Toast.makeText(getApplicationContext(), R.string.app_exit, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before checking, so the check does not repeat on later resumes
        // unless something sets it again.
        if (pendingPermissionCheck) {
            pendingPermissionCheck = false;
            new PermissionManager(this).onPermissionCheck();
        }
    }

    @Override
    protected void initData(Bundle bundle) {
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        webView = (ViewWeb) findViewById(R.id.viewWeb);
        welcomeBg = (ImageView) findViewById(R.id.welcomeBg);
        networkLayout = (RelativeLayout) findViewById(R.id.nowlan);
        settingsButton = (Button) findViewById(R.id.toSet);
        refreshButton = (Button) findViewById(R.id.refresh);
        MessageCenter.getInstance().addListener(this);
        handler = new Handler(this);
        // Paired with ClickThrottle.getRemainingInterval in onFocusChanged, which decides how long
        // the welcome image stays.
        ClickThrottle.recordClick(welcomeBg);
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        super.onFocusChanged(hasFocus);
        if (hasFocus) {
            networkLayout.setVisibility(View.GONE);
            if (welcomeBg.getVisibility() == View.VISIBLE) {
                long pastTime = ClickThrottle.getRemainingInterval();
                Logger.error("tag", "welcome delay time==" + pastTime);
                handler.postDelayed(new HideWelcomeRunnable(this), pastTime);
            }
        } else {
            networkLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initLayout() {
        pendingPermissionCheck = true;
        AppUtils.clearExpiredCache();
    }

    @Override
    public void onClose() {
        MobclickAgent.onKillProcess(getApplicationContext());
        MessageCenter.getInstance().removeListener(this);
        ActivityUtil.finishActivity(this);
        // The process is killed after the activity finishes, so nothing in it keeps running.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void setNeedRefresh(boolean refresh) {
        pendingRefresh = refresh;
    }

    @Override
    public void onMessage(int action, int errorCode, int sequence, Object data) {
        String result;
        // Action 3 maps errorCode 2 to "-2", 1 to an empty string, and any other code to its
        // decimal text, e.g. 7 becomes "7". The result is sent as pay type 1.
        if (action == 3) {
            if (errorCode == 2) {
                result = "-2";
            } else if (errorCode == 1) {
                result = "";
            } else {
                result = "" + errorCode;
            }
            onPayResult(1, result);
        } else if ((action == 5) && (data != null)) {
            PayResult payResult = new PayResult((HashMap) data);
            Logger.error("tag", "alipay result---->" + payResult.toString());
            onPayResult(2, payResult.getResult());
        }
    }
}
