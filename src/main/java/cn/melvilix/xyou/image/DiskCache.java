/*
 * Chooses a directory for cached files and trims it. With the SD card mounted it uses a .caches
 * folder under the root path stored in SettingsStore, creating the folder if needed and trimming
 * it. Otherwise it uses the app's internal cache directory. The path is static, so each new
 * instance overwrites it for all users.
 */
package cn.melvilix.xyou.image;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import cn.melvilix.xyou.XyouApplication;
import cn.melvilix.xyou.util.DeviceUtils;
import cn.melvilix.xyou.util.SettingsStore;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 磁盘缓存管理
 */
public class DiskCache {

    private static String cacheDir;

    public DiskCache() {
        if (DeviceUtils.isSdCardMounted()) {
            cacheDir = SettingsStore.getInstance().getString(SettingsStore.rootPathKey, "") + "/" + ".caches";
            File file = new File(cacheDir);
            if (!(file.exists() && file.isDirectory())) {
                file.mkdirs();
            }
            trimCache(cacheDir);
        } else {
            cacheDir = XyouApplication.getInstance().getCacheDir().getAbsolutePath();
        }
    }

    /**
     * Returns true at once when the folder cannot be listed, and false when the SD card is gone.
     * Only plain files count toward the size. Trimming starts when they pass 10 MiB or free space
     * falls below 10 MB: the listing is sorted oldest first and its oldest 40% is deleted, rounded
     * down and skipping directories. For example, 7 entries remove 2. The result tells whether
     * more than 10 MB is then free.
     */
    private boolean trimCache(String cache) {
        File[] files = new File(cache).listFiles();
        if (files == null) {
            return true;
        }
        if (!DeviceUtils.isSdCardMounted()) {
            return false;
        }

        int dirSize = 0;
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                dirSize += files[i].length();
            }
        }
        if (dirSize > 10 * 1024 * 1024 || 10 > getFreeSpaceMb()) {
            int removeFactor = (int) (0.4 * files.length);
            Arrays.sort(files, new LastModifiedComparator());
            for (int i = 0; i < removeFactor; i++) {
                if (files[i].isFile()) {
                    files[i].delete();
                }
            }
        }

        return getFreeSpaceMb() > 10;
    }

    @SuppressLint("NewApi")
    private int getFreeSpaceMb() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            double blockSize = stat.getBlockSizeLong();
            double availableBlocks = stat.getAvailableBlocksLong();
            return ((int) ((availableBlocks * blockSize) / (1024 * 1024)));
        } else {
            double blockSize = stat.getBlockSize();
            double availableBlocks = stat.getAvailableBlocks();
            return ((int) ((availableBlocks * blockSize) / (1024 * 1024)));
        }
    }

    private class LastModifiedComparator implements Comparator<File> {
        /**
         * Orders by last-modified time ascending, so the oldest files come first.
         */
        public int compare(File file, File file1) {
            return file.lastModified() > file1.lastModified() ? 1 : (file.lastModified() == file1.lastModified() ? 0 : -1);
        }
    }
}
