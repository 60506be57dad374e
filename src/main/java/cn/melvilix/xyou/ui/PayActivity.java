/*
 * Short-lived web screen for a payment page. It loads the URL and referer passed in its extras,
 * closes at once when the URL is empty, and closes on back. Every resume sets
 * AppConfig.needRefresh, so GameActivity reloads its web view on its next refresh.
 */
package cn.melvilix.xyou.ui;

import android.os.Bundle;
import android.text.TextUtils;

import cn.melvilix.xyou.base.BaseActivity;
import cn.melvilix.xyou.config.AppConfig;
import cn.melvilix.xyou.util.ActivityUtil;
import cn.melvilix.xyou.util.Logger;
import cn.melvilix.xyou.view.ViewWeb;
import cn.xyou.cqsjzzjty.R;

public class PayActivity extends BaseActivity {
    private ViewWeb webView;
    /**
     * Makes the first resume after any pause close the screen, so returning from another app ends
     * the payment page.
     */
    private boolean wasPaused;
    private String url;
    private String referer;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pay);
        webView = (ViewWeb) findViewById(R.id.viewWeb);
    }

    @Override
    protected void initLayout() {
        url = getIntent().getStringExtra("url");
        referer = getIntent().getStringExtra("referer");
    }

    @Override
    protected void initListeners() {
        // Relies on initLayout having read the extras into url and referer.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrlWithReferer(this, url, referer);
        } else {
            onClose();
        }
    }

    @Override
    public void onBackPressed() {
        onClose();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        wasPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppConfig.needRefresh = true;
        Logger.error("tag", "payActivity onresume");
        if (wasPaused) {
            wasPaused = false;
            onClose();
        }
    }

    @Override
    public void onClose() {
        ActivityUtil.finishActivity(this);
    }

    /**
     * Refresh requests are ignored; this screen never reloads itself.
     */
    @Override
    public void setNeedRefresh(boolean refresh) {
    }
}
