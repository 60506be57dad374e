/*
 * Receives the outcome of an image load: a decoded bitmap or an error code.
 */
package cn.melvilix.xyou.image;

import android.graphics.Bitmap;

public interface ImageCallback {
    void onSuccess(ImageTarget target, Bitmap bitmap);

    void onFailure(ImageTarget target, int errorCode);
}
