/*
 * On a long press over an image in the web view, opens ViewWeb's alert dialog with the image URL.
 * It returns false on every path, so the long press is not consumed and default handling still
 * runs.
 */
package cn.melvilix.xyou.view;

import android.view.View;

import com.tencent.smtt.sdk.WebView;

class WebLongClickListener implements View.OnLongClickListener {
    final ViewWeb view;

    WebLongClickListener(ViewWeb viewWeb) {
        view = viewWeb;
    }

    @Override
    public boolean onLongClick(View v) {
        WebView.HitTestResult result = view.webView.getHitTestResult();
        if(result == null) return false;
        int type = result.getType();
        //Hittest当前点击的类型，5表示图片
        if(type == WebView.HitTestResult.IMAGE_TYPE) {
            //获取图片url
            String urlPic = result.getExtra();
            view.showAlertDialog(urlPic);
        }
        return false;
    }
}
