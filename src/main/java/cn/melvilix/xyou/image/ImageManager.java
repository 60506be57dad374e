/*
 * Loads images from URLs into files and hands the decoded bitmaps to an ImageCallback. loadImage
 * rejects empty URLs, ignores a URL already in flight and reuses a decodable file already at
 * savePath. Otherwise a DownloadTask on a five-thread pool streams the response into savePath and
 * posts a BitmapDeliveryTask to a main-thread handler, which decodes the file and calls back. The
 * static pendingUrls list, locked on itself, is shared by callers and pool threads.
 */
package cn.melvilix.xyou.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.melvilix.xyou.util.IoUtils;
import cn.melvilix.xyou.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载器
 */
public class ImageManager {

    /**
     * Created lazily on the first getInstance call. Construction also builds the disk cache, which
     * may need XyouApplication.getInstance().
     */
    private static ImageManager instance;

    private ImageCache memoryCache;
    private DiskCache diskCache;

    private Handler handler;
    private ExecutorService executor;

    /**
     * URLs whose request is in progress. A URL is added before the file check and removed once
     * that request ends.
     */
    private static ArrayList<String> pendingUrls = new ArrayList<String>();

    private ImageManager() {
        // Bound to the main looper, so callbacks for downloaded images run on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.executor = Executors.newFixedThreadPool(5);
        this.memoryCache = new ImageCache();
        this.diskCache = new DiskCache();
    }

    public static ImageManager getInstance() {
        if (instance == null) {
            instance = new ImageManager();
        }
        return instance;
    }

    public void loadImage(String url, String savePath, ImageCallback callback) {
        // A null or empty URL fails at once with code 1 on the caller's thread.
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailure(null, 1);
            }
            return;
        }

        synchronized (pendingUrls) {
            // A second request for a pending URL returns without any callback, so that call's
            // callback never fires.
            if (pendingUrls.contains(url)) {
                Logger.error("ImageManager", "pic：" + url + "\t\tload task is exist");
                return;
            }
            pendingUrls.add(url);
        }
        File temp = new File(savePath);
        // A decodable file already at savePath is delivered on the caller's thread without
        // downloading. An undecodable file is deleted and downloaded again.
        if (temp.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(savePath);
            if (bitmap != null) {
                Logger.error("ImageManager", "pic：" + url + "\t has exist");
                if (callback != null) {
                    callback.onSuccess(null, bitmap);
                    synchronized (pendingUrls) {
                        pendingUrls.remove(url);
                    }
                    return;
                }
            } else {
                temp.delete();
            }
        }

        // From here the URL stays in pendingUrls until DownloadTask.run finishes.
        executor.submit(new DownloadTask(url, savePath, callback));
    }

    class DownloadTask implements Runnable {

        ImageCallback callback;
        String savePath;
        private String url;
        /**
         * Set in run so BitmapDeliveryTask can delete the file when it cannot be decoded.
         */
        File tempFile;

        public DownloadTask(String url, String savePath, ImageCallback callback) {
            this.url = url;
            this.savePath = savePath;
            this.callback = callback;
        }

        @Override
        public void run() {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                tempFile = new File(savePath);
                URL url1 = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                is = conn.getInputStream();
                // createNewFile does nothing when the file already exists, and FileOutputStream
                // then truncates it.
                tempFile.createNewFile();
                fos = new FileOutputStream(tempFile);
                int len = 0;
                byte[] buffer = new byte[2048];
                // Copies up to 2048 bytes at a time until read returns -1 at the end of the
                // stream.
                while (len != -1) {
                    len = is.read(buffer);
                    if (len != -1) {
                        fos.write(buffer, 0, len);
                    }
                }
                conn.disconnect();
                fos.flush();
                fos.close();
                is.close();

                // This only posts the task. Decoding and the callback happen later on the main
                // thread.
                handler.post(new BitmapDeliveryTask(this));
            } catch (Exception e) {
                // On any failure the partial file is deleted and the callback gets code 3, as for an
                // undecodable file.
                if (tempFile != null) {
                    tempFile.delete();
                }
                e.printStackTrace();
                handler.post(new BitmapDeliveryTask(this));
            } finally {
                // Closes whatever was opened, including on the exception path where the explicit
                // closes were skipped.
                IoUtils.closeQuietly(fos, is);
            }
            // Removed after delivery is posted, so a new loadImage for this URL can start before
            // the callback fires.
            synchronized (pendingUrls) {
                pendingUrls.remove(url);
            }
        }

    }
}
