/*
 * Handles the outcome of an image save for ViewWeb. On success it asks the media scanner to index
 * the saved file so it appears in the gallery, then shows a success message; on failure it shows a
 * failure message.
 */
package cn.melvilix.xyou.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import cn.melvilix.xyou.image.ImageCallback;
import cn.melvilix.xyou.image.ImageTarget;

class ImageSaveCallback implements ImageCallback {
    final ViewWeb webView;
    final String path;

    ImageSaveCallback(ViewWeb viewWeb, String filePath) {
        webView = viewWeb;
        path = filePath;
    }

    @Override
    public void onSuccess(ImageTarget target, Bitmap bitmap) {
        //通知系统扫描该文件，更新图库
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.parse("file://" + path);
        intent.setData(uri);
        webView.activity.sendBroadcast(intent);
        webView.showSaveSuccess();
    }

    @Override
    public void onFailure(ImageTarget target, int code) {
        webView.showSaveFail();
    }
}
