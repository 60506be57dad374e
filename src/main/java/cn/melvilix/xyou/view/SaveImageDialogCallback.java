/*
 * Button and back-key handler for the save-image dialog: back and the left button only dismiss it,
 * while the right button dismisses it and then asks ViewWeb to save the image at the stored URL.
 */
package cn.melvilix.xyou.view;

class SaveImageDialogCallback extends ActionCallbacks {
    final ViewWeb webView;
    final DialogController dialog;
    final String url;

    SaveImageDialogCallback(ViewWeb viewWeb, DialogController controller, String imageUrl) {
        webView = viewWeb;
        dialog = controller;
        url = imageUrl;
    }

    @Override
    public void onBack() {
        super.onBack();
        dialog.dismiss();
    }

    @Override
    public void onLeftClick() {
        super.onLeftClick();
        dialog.dismiss();
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        dialog.dismiss();
        webView.saveImage(url);
    }
}
