/*
 * Runs separate checks of small helpers: string encoding, storage paths and expired-cache cleanup,
 * the shell runner, time formatting, the buffered random-access file, the click throttle, the
 * message center and the welcome config's log. The tests share no fixture. Where a test changes
 * static state, such as the default time zone or a listener, it restores or removes it inside the
 * test.
 */
package cn.melvilix.xyou.util;

import android.os.Environment;
import android.os.Message;

import cn.melvilix.xyou.AppHost;
import cn.melvilix.xyou.message.MessageCenter;
import cn.melvilix.xyou.message.MessageListener;
import cn.melvilix.xyou.model.tagLoginInfor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** AppUtils, ShellRunner, DateUtils, BufferedRandomAccessFile, ClickThrottle, MessageCenter, WelcomeConfig. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    @Test
    public void encodeAndDecodeRoundTrip() {
        // The sample mixes ASCII and Chinese, so the round trip covers multibyte characters as
        // well as a two-letter string.
        String json = "{\"action\":\"ApplicationUpgrade\",\"statData\":{\"名字\":\"星游\",\"status\":1}}";
        String encoded = AppUtils.encodeString(json);
        assertFalse(encoded.contains("ApplicationUpgrade"));
        assertEquals(json, AppUtils.decodeString(encoded));
        assertEquals("ok", AppUtils.decodeString(AppUtils.encodeString("ok")));
    }

    @Test
    public void cacheAndDownloadPathsLieUnderTheStorageRoot() throws Exception {
        File root = new File(AppHost.app().getFilesDir(), "xyou");
        SettingsStore.getInstance().putString(SettingsStore.rootPathKey, root.getPath());
        // a plain file where the folder belongs is replaced by the folder
        assertTrue(root.mkdirs() && new File(root, "download").createNewFile());
        assertEquals(root.getPath() + "/.caches", AppUtils.getCachePath());
        assertTrue(new File(root, ".caches").isDirectory());
        assertEquals(root.getPath() + "/download", AppUtils.getDownloadPath());
        assertTrue(new File(root, "download").isDirectory());
        // Meta-data is read by name; an absent key gives null rather than a default.
        assertEquals("xyou10086", AppUtils.readMetaData(AppHost.app(), "XYOU_ID"));
        assertNull(AppUtils.readMetaData(AppHost.app(), "NO_SUCH_KEY"));
    }

    @Test
    public void expiredCacheFilesGoOnlyWithoutAnSdCard() throws Exception {
        File cache = AppHost.app().getCacheDir();
        File old = new File(cache, "old"), fresh = new File(cache, "fresh"), folder = new File(cache, "folder");
        assertTrue(old.createNewFile() && fresh.createNewFile() && folder.mkdir());
        // sixDays is 6 × 24 × 3600 × 1000 = 518400000 ms. The folder gets the same age but is
        // kept, while the old file is deleted.
        long sixDays = 6 * 24 * 3600 * 1000L;
        old.setLastModified(System.currentTimeMillis() - sixDays);
        folder.setLastModified(System.currentTimeMillis() - sixDays);
        // With external storage mounted the old file survives; clearExpiredCache deletes it only
        // after the state becomes removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppUtils.clearExpiredCache();
        assertTrue(old.exists());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        AppUtils.clearExpiredCache();
        assertFalse(old.exists());
        assertTrue(fresh.exists() && folder.exists());
    }

    @Test(timeout = 20000)
    public void shellRunsCommandsInOneShell() {
        // The commands run in one shell, so the cd carries over to pwd. A null entry among them is
        // passed over without breaking the rest.
        ShellRunner.CommandResult result = ShellRunner.runCommands(new String[]{"cd /", null, "pwd"}, false, true);
        assertEquals(0, result.exitCode);
        assertEquals("/", result.output);
        // Standard output lines are joined without newlines, so two echoes give "ab". Standard
        // error is kept apart, and the exit status is the script's 3.
        result = ShellRunner.runCommand("echo a; echo b; echo oops >&2; exit 3", false);
        assertEquals(3, result.exitCode);
        assertEquals("ab", result.output);
        assertEquals("oops", result.error);
        // An empty command list gives exit code -1. Below, seq 1 30000 prints 9 one-digit, 90
        // two-digit, 900 three-digit, 9000 four-digit and 20001 five-digit numbers:
        // 9+180+2700+36000+100005 = 138894 characters with the newlines dropped.
        assertEquals(-1, ShellRunner.runCommands(new String[0], false, true).exitCode);
        // more output than the pipe holds
        assertEquals(138894, ShellRunner.runCommand("seq 1 30000", false).output.length());
    }

    @Test
    public void formatTimeTakesSeconds() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // Read as milliseconds, 1000000000 would be under twelve days after the epoch, far
            // from the expected string, so formatTime takes it as seconds. UTC fixes the hour.
            assertEquals("2001-09-09 01:46", DateUtils.formatTime(1000000000L, "yyyy-MM-dd HH:mm"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void bufferedFileWritesAndReadsAcrossItsBuffer() throws Exception {
        File file = new File(AppHost.app().getFilesDir(), "data.bin");
        byte[] data = new byte[150000];
        new Random(3).nextBytes(data);
        BufferedRandomAccessFile out = new BufferedRandomAccessFile(file, "rw");
        // The 12 zero bytes written at 65530 cover 65530 to 65541 and so straddle 65536,
        // overwriting bytes already written; data gets the same patch before the comparison.
        out.write(data, 0, 100000);
        out.seek(65530);
        out.write(new byte[12]);
        out.seek(100000);
        out.write(data, 100000, 50000);
        assertEquals(150000, out.length());
        out.close();
        System.arraycopy(new byte[12], 0, data, 65530, 12);

        BufferedRandomAccessFile in = new BufferedRandomAccessFile(file, "r");
        byte[] back = new byte[150000];
        int n = 0;
        // read may return fewer bytes than asked, so the loop gathers until it returns 0 or less.
        for (int r; (r = in.read(back, n, back.length - n)) > 0; ) n += r;
        assertArrayEquals(data, back);
        assertEquals(-1, in.read());
        in.seek(65536);
        assertEquals(data[65536] & 0xff, in.read());
        in.close();

        // a gap written past the end holds the fill byte, not bytes of the region read before
        BufferedRandomAccessFile gap = new BufferedRandomAccessFile(file, "rw");
        // Seeking 10 bytes past the 150000-byte end and writing 9 leaves offsets 150000 to 150009
        // unwritten; they must read back as -1, that is 0xFF.
        gap.read();
        gap.seek(150010);
        gap.write(9);
        gap.close();
        assertArrayEquals(new byte[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 9},
                Arrays.copyOfRange(Files.readAllBytes(file.toPath()), 150000, 150011));
    }

    @Test
    public void clickThrottleCountsDownFromTheLastClick() {
        // Right after a click, the remaining wait is above 0 and at most 1000 ms.
        ClickThrottle.recordClick(null);
        long remaining = ClickThrottle.getRemainingInterval();
        assertTrue(remaining > 0 && remaining <= 1000);
    }

    @Test
    public void messageCenterReachesEachListenerOnce() {
        final List<String> got = new ArrayList<String>();
        MessageListener listener = (msgId, arg1, arg2, obj) -> got.add(msgId + "," + arg1 + "," + arg2 + "," + obj);
        MessageCenter.getInstance().addListener(listener);
        // The same listener added twice is called once per message, and after removal it gets
        // nothing, so got holds only the x message.
        MessageCenter.getInstance().addListener(listener);
        MessageCenter.getInstance().handleMessage(Message.obtain(null, 9, 1, 2, "x"));
        MessageCenter.getInstance().removeListener(listener);
        MessageCenter.getInstance().handleMessage(Message.obtain(null, 9, 1, 2, "y"));
        assertEquals(1, got.size());
        assertEquals("9,1,2,x", got.get(0));
    }

    @Test
    public void welcomeConfigPrintsItsPictures() {
        tagLoginInfor.WelcomeConfig config = new tagLoginInfor.WelcomeConfig();
        // printf logs picUrl：[] while picArray is unset, and the names joined with commas once it
        // is set; the last two log items are checked.
        config.printf();
        config.picArray = new String[]{"a.png", "b.png"};
        config.printf();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("tag");
        assertTrue(logs.get(logs.size() - 2).msg.contains("picUrl：[]"));
        assertTrue(logs.get(logs.size() - 1).msg.contains("picUrl：[a.png,b.png]"));
    }
}
