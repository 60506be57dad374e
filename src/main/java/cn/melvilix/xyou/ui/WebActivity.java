/*
 * Secondary web screen opened either with a JSON "data" extra describing a jump or with plain
 * "url" and "title" extras. initLayout parses these, initData builds the title bar and optional
 * top-right button from them, and initListeners loads the URL. handleJump acts on jump types: 1
 * opens an external app, 2 opens another WebActivity, -1 closes and 0 does nothing. Afterwards the
 * jump may close this screen or flag a reload for the next resume. Bad input shows a data-error
 * toast and finishes.
 */
package cn.melvilix.xyou.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvilix.xyou.base.BaseActivity;
import cn.melvilix.xyou.model.tagJsJump;
import cn.melvilix.xyou.util.ActivityUtil;
import cn.melvilix.xyou.util.JsonUtils;
import cn.melvilix.xyou.view.ViewTitle;
import cn.melvilix.xyou.view.ViewWeb;
import cn.xyou.cqsjzzjty.R;

import com.google.gson.Gson;

import org.json.JSONObject;

public class WebActivity extends BaseActivity {
    /**
     * Null for plain url/title launches and after a parse failure. initData checks it before
     * reading the top-right button and title-bar options.
     */
    tagJsJump jumpData;
    private RelativeLayout rightTopLayout;
    private TextView rightTopBtn;
    private ViewTitle titleView;
    private String url;
    private String title;
    private boolean needRefresh;
    private int titleBgColor;
    /**
     * A value of 0 lets the back key close the screen; any other value makes back do nothing.
     */
    private int unableBack;
    private ViewWeb webView;

    private void showDataError() {
        Toast.makeText(getApplicationContext(), R.string.data_error, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void initLayout() {
        String data = getIntent().getStringExtra("data");
        if (TextUtils.isEmpty(data)) {
            url = getIntent().getStringExtra("url");
            title = getIntent().getStringExtra("title");
            // A missing url or title finishes the screen. The early return skips JSON parsing
            // either way.
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title)) {
                showDataError();
            }
            return;
        }
        try {
            jumpData = JsonUtils.fromJson(new JSONObject(data), tagJsJump.class);
            url = jumpData.data.url;
            title = jumpData.data.title;
            titleBgColor = jumpData.data.titleBgColor;
            unableBack = jumpData.data.unableBack;
        } catch (Exception e) {
            jumpData = null;
            showDataError();
        }
    }

    @Override
    protected void initListeners() {
        webView.loadUrlWithMode(this, url, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webView != null) {
            webView.onFileChosen(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, so the default finish never runs; only unableBack 0 closes
        // the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (unableBack == 0) {
                onClose();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needRefresh) {
            if (webView != null) {
                needRefresh = false;
                webView.forceReload();
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_web);
        webView = (ViewWeb) findViewById(R.id.viewWeb);
        titleView = (ViewTitle) findViewById(R.id.title);

        titleView.setTitle(this, title);
        // A colour of 0, the default when no jump data set one, falls back to the title_bg
        // resource.
        if (titleBgColor != 0) {
            titleView.setBarColor(titleBgColor);
        } else {
            titleView.setBarColorRes(R.color.title_bg);
        }
        rightTopLayout = (RelativeLayout) findViewById(R.id.rtRL);
        rightTopBtn = (TextView) findViewById(R.id.rtBtn);
        if (jumpData != null && !TextUtils.isEmpty(jumpData.data.rightTopBtnText)) {
            rightTopLayout.setOnClickListener(new RightTopBtnListener(this));
            rightTopBtn.setText(jumpData.data.rightTopBtnText);
        } else {
            rightTopLayout.setVisibility(View.GONE);
        }
        if (jumpData != null && jumpData.data.noTitleBar == 1) {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * The parameter shadows the jumpData field, so this acts on the passed jump, not the one this
     * screen was opened with.
     */
    void handleJump(tagJsJump jumpData) {
        if (jumpData != null) {
            switch (jumpData.type) {
                case 0:
                    break;
                case 1:
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jumpData.data.url)));
                    } catch (Exception e) {
                        // no app can open the link
                    }
                    break;
                case 2:
                    Bundle bundle = new Bundle();
                    // The jump is serialized back to JSON so the new WebActivity parses it in
                    // initLayout like any other launch.
                    bundle.putString("data", new Gson().toJson(jumpData));
                    ActivityUtil.startActivity(this, WebActivity.class, bundle);
                    break;
                case -1:
                    onClose();
                    break;
            }
            // isCloseSelf takes precedence. refreshFlag only matters when the screen stays open,
            // and onResume consumes that flag with a forced reload once a web view exists.
            if (jumpData.data != null) {
                if (jumpData.data.isCloseSelf == 1) {
                    ActivityUtil.finishActivity(this);
                } else if (jumpData.data.refreshFlag == 1) {
                    setNeedRefresh(true);
                }
            }
        }
    }

    @Override
    public void onClose() {
        ActivityUtil.finishActivity(this);
    }

    @Override
    public void setNeedRefresh(boolean refresh) {
        needRefresh = refresh;
    }

}
