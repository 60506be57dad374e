/*
 * Hosts the page's web view; construction inflates the layout and applies settings, a custom user
 * agent, the page, chrome and download clients and a long-click handler. loadUrlWithMode or
 * loadUrlWithReferer must be called first, because they store the activity that progress, file
 * choosing, downloads and dialogs use, and they register a new JsBridge as "xyouAndroid". Page
 * file inputs open the image picker with request code 10000 and keep the pending callback here
 * until the host activity forwards the result to onFileChosen. saveImage writes either a fetched
 * URL or an inline base64 image under DCIM/Camera.
 */
package cn.melvilix.xyou.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.melvilix.xyou.base.BaseActivity;
import cn.melvilix.xyou.config.AppConfig;
import cn.melvilix.xyou.image.ImageManager;
import cn.melvilix.xyou.ui.JsBridge;
import cn.melvilix.xyou.util.DeviceUtils;
import cn.melvilix.xyou.util.Logger;
import cn.xyou.cqsjzzjty.R;

import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ViewWeb extends RelativeLayout {

    WebView webView;

    private String url;

    /**
     * 1 suppresses the loading overlay during progress; loadUrlWithReferer sets 10, which shows
     * it.
     */
    int loadMode;

    /**
     * Cleared whenever forceReload reloads the page.
     */
    boolean reloadPending;

    BaseActivity activity;

    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathsCallback;
    /**
     * 1 means the single-Uri callback is pending and 2 the array callback; onFileChosen answers
     * only the one this selects.
     */
    private int fileChooserType;

    String currentUrl;

    public ViewWeb(Context context) {
        super(context);
        initWebView(context);
    }

    public ViewWeb(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView(context);
    }

    public ViewWeb(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView(context);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView(Context context) {
        final View view = View.inflate(context, R.layout.view_web, this);
        webView = (WebView) view.findViewById(R.id.webView);
        // Remote debugging is on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled(
                (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webView.requestFocus();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        Logger.error("tag", "UA:" + webView.getSettings().getUserAgentString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, http content inside an https page is blocked.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // 默认使用PC端UA
        String pcUA = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/43.0.2357.134 Safari/537.36";
        // Replaces the default user agent, logged just above, with a desktop browser string plus
        // the app's own markers.
        String customUa = pcUA + ";xyouGameApp;scanPay";
        webView.getSettings().setUserAgentString(customUa);
        Logger.error("tag", "UA==" + webView.getSettings().getUserAgentString());
        webView.setWebViewClient(new ViewWebClient(this));
        webView.setWebChromeClient(new ChromeClient());
        webView.setDownloadListener(new DownloadHandler());

        // Long clicks are caught on the underlying view returned by getView().
        webView.getView().setOnLongClickListener(new WebLongClickListener(this));
    }

    class ChromeClient extends WebChromeClient {
        final ViewWeb viewWeb = ViewWeb.this;

        /**
         * Older engines call these openFileChooser overloads, and both end in the single-Uri path.
         */
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            openFileChooserSingle(valueCallback);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            openFileChooser(valueCallback, acceptType);
        }

        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true takes ownership of the callback, which must later receive
            // onReceiveValue.
            openFileChooserArray(valueCallback);
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            Logger.error("tag", "web progress==" + progress);
            // Mode 1 skips the overlay; otherwise each update shows the percentage, and reaching
            // 100 schedules PageFinishedRunnable one second later.
            if (loadMode != 1) {
                activity.showLoading();
                activity.showLoadingMessage(progress);
                if (progress == 100) {
                    webView.postDelayed(new PageFinishedRunnable(this), 1000);
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
        }
    }

    private void openFileChooserSingle(ValueCallback<Uri> valueCallback) {
        // A newer request replaces any stored callback of the same kind.
        filePathCallback = valueCallback;
        fileChooserType = 1;
        openAlbum();
    }

    private void openFileChooserArray(ValueCallback<Uri[]> valueCallback) {
        filePathsCallback = valueCallback;
        fileChooserType = 2;
        openAlbum();
    }

    private void openAlbum() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(
                    Intent.createChooser(intent,
                            activity.getResources().getString(R.string.choice_pic)), 10000);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity.getApplicationContext(), R.string.open_album_fail,
                    Toast.LENGTH_SHORT).show();
            return;
        }
    }

    // 处理文件上传
    public void onFileChosen(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so the host can pass every result through. On success
        // the picked Uri goes to the pending callback, alone or in a one-element array; on cancel
        // the single callback gets null and the array callback an empty array.
        if (requestCode == 10000) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                if (fileChooserType == 1)
                    filePathCallback.onReceiveValue(uri);
                else
                    filePathsCallback.onReceiveValue(new Uri[] { uri });
            } else {
                Logger.error("tag", "未选择图片");
                if (fileChooserType == 1)
                    filePathCallback.onReceiveValue(null);
                else
                    filePathsCallback.onReceiveValue(new Uri[0]);
            }
        }
    }

    /**
     * Creates external storage's DCIM/Camera directory if it is missing and returns its path with
     * a trailing slash, so a file name can be appended directly.
     */
    public static String getCameraDirPath() {
        String dirPath;
        File DCIM = Environment.getExternalStorageDirectory();
        File dcimDir = new File(DCIM.toString() + "/DCIM/Camera/");
        dirPath = DCIM.toString() + "/DCIM/Camera/";
        if (!dcimDir.exists()) dcimDir.mkdirs();
        return dirPath;
    }

    public void forceReload() {
        // Clears the pending-reload flag before reloading; reload() below leaves the flag
        // unchanged.
        reloadPending = false;
        if (webView != null)
            webView.reload();
    }

    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    public boolean canGoBackInApp() {
        Logger.error("tag", "cur url---->" + webView.getUrl());
        Logger.error("tag", "original url---->" + webView.getOriginalUrl());
        String curUrl = webView.getUrl();
        // The page cannot step back when its current URL exactly equals a non-empty entry of
        // AppConfig.noBackUrls; otherwise the web view's own history decides.
        String[] backUrls = AppConfig.noBackUrls;
        if (backUrls != null) {
            for (String str : backUrls) {
                if (!TextUtils.isEmpty(str)) {
                    if (str.equals(curUrl)) {
                        return false;
                    }
                }
            }
        }
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    /**
     * 加载url
     *
     * @param url      url
     * @param loadMode 加载模式
     */
    public void loadUrlWithMode(BaseActivity activity,String url, int loadMode) {
        this.loadMode = loadMode;
        this.activity = activity;
        this.url = url;
        // Each call registers a fresh JsBridge, which also attaches itself to the given activity.
        webView.addJavascriptInterface(new JsBridge(activity,webView), "xyouAndroid");
        Logger.error("tag", "loadUrl==" + url);
        webView.loadUrl(url);
    }

    public void loadUrlWithReferer(BaseActivity activity,String url,String referer){
        // Mode 10 keeps the loading overlay on; the Referer header goes only with this first
        // request.
        this.loadMode = 10;
        this.activity = activity;
        this.url = url;
        webView.addJavascriptInterface(new JsBridge(activity,webView), "xyouAndroid");
        Map<String,String> headerMap = new HashMap<>();
        headerMap.put("Referer",referer);
        webView.loadUrl(url,headerMap);
    }

    public void showAlertDialog(String content){
        final DialogController controller = new DialogController(activity);
        // Uses the type 1 layout with a save-image callback holding the content;
        // initSaveImageDialog runs between showDialog and show.
        controller.showDialog(1, new SaveImageDialogCallback(this, controller, content));
        controller.initSaveImageDialog();
        controller.show();
    }

    public void saveImage(String extra) {
        String fileName = "";
        if (TextUtils.isEmpty(extra))
            return;
        // Any text containing "http" counts as a remote image: "host/a/b.png" is saved as
        // "xyou_b.png" in the camera folder, fetched to that path by ImageManager and reported
        // through ImageSaveCallback.
        if (extra.contains("http")) {
            String prefix = "xyou_";
            String path;
            fileName = extra.substring(extra.lastIndexOf("/") + 1, extra.length());
            if (DeviceUtils.isSdCardMounted()) {
                path = getCameraDirPath() + prefix + fileName;

            } else {
                Toast.makeText(getContext(),
                        R.string.please_insert_sdcard, Toast.LENGTH_SHORT).show();
                return;
            }

            ImageManager.getInstance().loadImage(extra, path, new ImageSaveCallback(this, path));

        } else {
            String prefix = "zhuanke_";
            String savepath = null;
            String type = null;
            // Otherwise the text must be "header,base64", as in "data:image/png;base64,..."; fewer
            // than two comma parts, or base64 that does not decode to a bitmap, fails.
            String[] dataArr = extra.split(",");
            if (dataArr == null || dataArr.length < 2) {
                showSaveFail();
                return;
            }
            type = dataArr[0];
            String base64 = dataArr[1];
            Logger.error("ViewWeb", "extra=" + extra);
            CompressFormat format = null;
            Bitmap mBitmap = decodeBase64Bitmap(base64);

            if (mBitmap != null) {
                fileName = prefix + System.currentTimeMillis();
                // A header containing "png" saves PNG and anything else JPEG; the name is
                // "zhuanke_" plus the current milliseconds.
                if (type.contains("png")) {
                    format = CompressFormat.PNG;
                    fileName = fileName + ".png";
                } else {
                    format = CompressFormat.JPEG;
                    fileName = fileName + ".jpg";
                }
            } else {
                showSaveFail();
                return;
            }

            if (DeviceUtils.isSdCardMounted()) {
                savepath = getCameraDirPath() + fileName;
            } else {
                Toast.makeText(getContext(),
                        R.string.please_insert_sdcard, Toast.LENGTH_SHORT).show();
                return;
            }

            // A non-empty path from saveBitmap counts as success, and the scan broadcast makes the
            // new file visible to media apps.
            if (!TextUtils.isEmpty(DeviceUtils.saveBitmap(savepath, mBitmap,
                    format))) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + savepath));
                activity.sendBroadcast(intent);
                showSaveSuccess();
            } else {
                showSaveFail();
            }
        }
    }

    public Bitmap decodeBase64Bitmap(String imageBase64) {
        byte[] bytes = null;
        Bitmap mBitmap = null;
        // Invalid base64 throws and is caught, and undecodable bytes make decodeByteArray return
        // null, so callers only need a null check.
        try {
            // 生成bitmap
            bytes = Base64.decode(imageBase64, Base64.DEFAULT);
            mBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mBitmap;
    }

    final void showSaveSuccess() {
        Toast.makeText(getContext(),
                R.string.save_pic_success, Toast.LENGTH_SHORT).show();
    }

    final void showSaveFail() {
        Toast.makeText(getContext(),
                R.string.save_pic_fail, Toast.LENGTH_SHORT).show();
    }

    private class DownloadHandler implements DownloadListener{

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            // Downloads are handed to whichever app views the URL; if none can, the error is
            // printed and nothing else happens.
            Uri uri=Uri.parse(url);
            Intent intent =new Intent(Intent.ACTION_VIEW, uri);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
