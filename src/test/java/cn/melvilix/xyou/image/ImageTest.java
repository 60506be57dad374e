/*
 * Drives picture saving through the game screen as a user would. A faked image hit test and a long
 * press on the WebView open a dialog, its right button saves, and the test checks the toast, the
 * file under DCIM/Camera and the broadcast. Pictures are real PNGs, decoded with native graphics
 * and served locally or as data URLs. Further tests call ImageManager, DiskCache, LruCache and
 * SoftReferenceCache directly to pin their error codes, trimming by age and eviction order.
 */
package cn.melvilix.xyou.image;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;
import android.webkit.WebView;

import cn.melvilix.xyou.AppHost;
import cn.melvilix.xyou.ui.GameActivity;
import cn.melvilix.xyou.util.AppUtils;
import cn.xyou.cqsjzzjty.R;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Saving the page's pictures, and the image loader and caches it rests on; pictures are decoded for real. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTest {

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 4 by 4 picture, so a loaded bitmap reports width 4, which the "ok 4" check
        // expects.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static String serve(byte[] picture) throws Exception {
        // Every path answers 200 with the same bytes; AppHost.serve stops the previous server
        // first.
        HttpServer server = AppHost.serve(exchange -> AppHost.answer(exchange, 200, picture));
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Long press on a picture of the page, then 保存 in the dialog it brings. */
    private static void longPressAndSave(GameActivity activity, String picture) {
        WebView web = AppHost.web(activity);
        // Makes the WebView report an image hit at this URL, which the long-press listener reads.
        Shadows.shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, picture));
        // as the system hands the WebView's long press on to its listener
        assertFalse(Shadows.shadowOf(web).getOnLongClickListener().onLongClick(web));
        Dialog dialog = AppHost.dialog();
        assertEquals("保存图片", AppHost.text(dialog, R.id.dialog_title));
        assertEquals("取消", AppHost.text(dialog, R.id.dialog_btn_left));
        // Right button is the save button; the left one reads 取消, as checked above.
        AppHost.click(dialog, R.id.dialog_btn_right);
    }

    @Test
    public void longPressSavesAnHttpPictureToTheCamera() throws Exception {
        GameActivity activity = AppHost.startGame();
        byte[] picture = png();
        // The saved name is the URL's last segment with an xyou_ prefix, so /pics/hero.png becomes
        // xyou_hero.png.
        longPressAndSave(activity, serve(picture) + "/pics/hero.png");
        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/xyou_hero.png");
        // The save finishes asynchronously, so the looper is idled until a toast appears.
        AppHost.await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(activity.getString(R.string.save_pic_success), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(picture, Files.readAllBytes(saved.toPath()));
        List<Intent> broadcasts = Shadows.shadowOf(AppHost.app()).getBroadcastIntents();
        // The newest broadcast names the saved file by its file URI.
        assertEquals("file://" + saved.getPath(), broadcasts.get(broadcasts.size() - 1).getDataString());
    }

    @Test
    public void dataPicturesAreDecodedAndSavedOrFail() {
        GameActivity activity = AppHost.startGame();
        // A base64 data URL is decoded with no server, and the saved name is zhuanke_ followed by
        // digits.
        longPressAndSave(activity, "data:image/png;base64," + Base64.encodeToString(png(), Base64.NO_WRAP));
        assertEquals(activity.getString(R.string.save_pic_success), ShadowToast.getTextOfLatestToast());
        String[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").list();
        assertTrue(saved[saved.length - 1].matches("zhuanke_\\d+\\.png"));

        // Base64 whose bytes are not a picture gives the failure toast.
        longPressAndSave(activity, "data:image/jpeg;base64,bm90IGEgcGljdHVyZQ==");
        assertEquals(activity.getString(R.string.save_pic_fail), ShadowToast.getTextOfLatestToast());
        // A data URL with no payload still shows a toast; with the success and the failure before
        // it, the count reaches 3.
        longPressAndSave(activity, "data:image/png");
        assertEquals(3, ShadowToast.shownToastCount());

        // With external storage removed, the please_insert_sdcard toast shows; no server listens
        // on port 1.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        longPressAndSave(activity, "http://127.0.0.1:1/pics/hero.png");
        assertEquals(activity.getString(R.string.please_insert_sdcard), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Keeps only the latest outcome as text, volatile because it is polled from the test thread.
     */
    private static final class Result implements ImageCallback {
        volatile String outcome;

        @Override
        public void onSuccess(ImageTarget target, Bitmap bitmap) {
            outcome = "ok " + bitmap.getWidth();
        }

        @Override
        public void onFailure(ImageTarget target, int errorCode) {
            outcome = "failed " + errorCode;
        }
    }

    @Test
    public void loadImageFailsOnEmptyUrlReusesAFileAndRejectsUndecodable() throws Exception {
        AppHost.startGame();
        File dir = AppHost.app().getCacheDir();
        Result result = new Result();
        // An empty URL fails at once with code 1, without waiting, as the next assert shows.
        ImageManager.getInstance().loadImage("", new File(dir, "a.png").getPath(), result);
        assertEquals("failed 1", result.outcome);

        File existing = new File(dir, "b.png");
        Files.write(existing.toPath(), png());
        // The target file already exists, so it is decoded and reported at once, though nothing
        // listens on port 1.
        ImageManager.getInstance().loadImage("http://127.0.0.1:1/b.png", existing.getPath(), result);
        assertEquals("ok 4", result.outcome);

        File broken = new File(dir, "c.png");
        String url = serve("not a picture".getBytes()) + "/c.png";
        // Bytes that do not decode give code 3, and the downloaded file is deleted.
        ImageManager.getInstance().loadImage(url, broken.getPath(), result);
        AppHost.await(() -> result.outcome.equals("failed 3"));
        assertEquals("failed 3", result.outcome);
        assertFalse(broken.exists());
    }

    @Test
    public void diskCacheTrimsTheOldestFilesPastTenMegabytes() throws Exception {
        AppHost.startGame();
        // Registers free blocks for external storage so that the cache sees space available there.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        File caches = new File(AppUtils.getCachePath());
        long now = System.currentTimeMillis();
        for (int i = 0; i < 25; i++) {
            File file = new File(caches, "pic" + i);
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            // 25 files of 500 KiB make 12,500 KiB, above the 10 MB in the test's name.
            raf.setLength(500 * 1024);
            raf.close();
            // pic0 is the oldest, 100 minutes back, and pic24 the newest, 76 minutes back.
            file.setLastModified(now - (100 - i) * 60000L);
        }
        // Constructing a DiskCache trims the folder, deleting pic0 to pic9, the ten oldest, and
        // leaving 15 files of 7,500 KiB.
        new DiskCache();
        for (int i = 0; i < 25; i++) {
            assertEquals("pic" + i, i >= 10, new File(caches, "pic" + i).exists());
        }
        // A second construction deletes nothing, since the folder is already under the limit.
        new DiskCache();
        assertEquals(15, caches.list().length);
    }

    @Test
    public void memoryCachesHaveTheirBounds() {
        try {
            // A capacity of 0 is rejected.
            new LruCache<String, Bitmap>(0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // Holds at most 30 entries. Reading url0 after url1 is added leaves url1 the least
        // recently used, so the 31st put evicts url1 and keeps url0.
        SoftReferenceCache soft = new SoftReferenceCache(new ImageCache(), 30, 0.75f, true);
        for (int i = 0; i <= 30; i++) {
            soft.put("url" + i, new SoftReference<Bitmap>(null));
            if (i == 1) soft.get("url0");
        }
        assertEquals(30, soft.size());
        assertTrue(soft.containsKey("url0"));
        assertFalse(soft.containsKey("url1"));
    }
}
