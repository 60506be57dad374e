/*
 * Decodes the downloaded file at savePath and delivers the result. On success the callback gets
 * the bitmap; otherwise the file is deleted and the callback gets failure code 3. Both cases pass
 * a null target.
 */
package cn.melvilix.xyou.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

 /* 回调在执行主线程中 */
class BitmapDeliveryTask implements Runnable {

    final ImageManager.DownloadTask task;

    BitmapDeliveryTask(ImageManager.DownloadTask task) {
        this.task = task;
    }

    public void run() {
        Bitmap bitmap = BitmapFactory.decodeFile(task.savePath);

        if (task.callback != null) {
            if (bitmap != null) {
                task.callback.onSuccess(null, bitmap);
            } else {
                if (task.tempFile != null) {
                    task.tempFile.delete();
                }
                task.callback.onFailure(null, 3);
            }
        }
    }
}
