/*
 * Static helpers for app setup and storage: reading manifest meta-data, recording screen size and
 * the storage root, creating cache and download folders under that root, pruning old internal
 * cache files, and a reversible string encoding. setupStoragePaths stores the root in
 * SettingsStore, and getCachePath and getDownloadPath read it back, so it must run before them.
 * encodeString and decodeString are inverses that share the same key derivation and bit reversal.
 */
package cn.melvilix.xyou.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;

import cn.melvilix.xyou.base.BaseActivity;
import cn.melvilix.xyou.config.AppConfig;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class AppUtils
{

    // 读取meta-data数据
    public static String readMetaData(Context context, String key)
    {
        // Stays null when context or key is null, the package lookup fails, there is no meta-data
        // bundle, or the key is absent.
        String value = null;
        if (context != null && key != null)
        {
            ApplicationInfo applicationInfo;
            try
            {
                applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = applicationInfo != null ? applicationInfo.metaData : null;
                value = bundle != null ? bundle.getString(key) : null;
            }
            catch (PackageManager.NameNotFoundException e)
            {
            }
        }
        return value;
    }

    /**
     * 返回缓存路径
     */
    public static String getCachePath()
    {
        // With no stored root, or the empty root stored when no SD card is mounted, this resolves
        // to "/.caches" at the filesystem root.
        String path = SettingsStore.getInstance().getString(SettingsStore.rootPathKey, "") + "/.caches";

        File file = new File(path);

        if (file.exists())
        {
            // A plain file occupying the path is deleted so that a directory can be created in its
            // place.
            if (!file.isDirectory())
            {
                file.delete();
                file.mkdirs();
            }
        }
        else
        {
            file.mkdirs();
        }

        return path;
    }

    /**
     * 返回下载路径
     */
    public static String getDownloadPath()
    {
        // Same scheme as getCachePath with the "/download" suffix, so an empty root gives
        // "/download".
        String path = SettingsStore.getInstance().getString(SettingsStore.rootPathKey, "") + "/download";

        File file = new File(path);

        if (file.exists())
        {
            if (!file.isDirectory())
            {
                file.delete();
                file.mkdirs();
            }
        }
        else
        {
            file.mkdirs();
        }

        return path;
    }

    public static void setupStoragePaths(BaseActivity activity)
    {
        // Records the screen size in AppConfig as a side effect, before the storage root is
        // chosen.
        int[] sizes = DeviceUtils.getScreenSize(activity);
        AppConfig.screenWidth = sizes[0];
        AppConfig.screenHeight = sizes[1];

        if (DeviceUtils.isSdCardMounted())
        {
            // The root is an xyou folder on external storage, and it is stored even if mkdirs does
            // not succeed.
            String path = Environment.getExternalStorageDirectory().getPath() + "/xyou";

            File file = new File(path);

            if (!file.exists() || !file.isDirectory()) file.mkdirs();

            SettingsStore.getInstance().putString(SettingsStore.rootPathKey, path);
        }
        else
        {
            // An empty root makes the cache and download paths fall back to folders directly under
            // "/".
            SettingsStore.getInstance().putString(SettingsStore.rootPathKey, "");
        }
    }

    /**
     * Base64-encodes the UTF-8 text, then writes each Base64 character as the decimal value of its
     * bit-reversed byte plus a comma. After each of the first 32 characters it also inserts a
     * bit-reversed key character, and the whole list is Base64-encoded again. For example, 'A'
     * (0x41, 01000001) reverses to 10000010 = 130 and contributes "130,". A null str throws
     * NullPointerException.
     */
    public static String encodeString(String str)
    {
        String md5key = DeviceUtils.md5("~!23%73");

        String temp = "";

        try
        {
            // Base64.DEFAULT wraps lines; trim removes the trailing newline.
            temp = Base64.encodeToString(str.getBytes("UTF-8"), Base64.DEFAULT).trim();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        String result = "";

        // 每个字符按位反转，前32个字符后各插入一个密钥字符
        for (int i = 0; i < temp.length(); i++)
        {
            char c = temp.charAt(i);

            // Mirrors the low eight bits: bit 0 goes to bit 7, bit 1 to bit 6, and so on. Higher
            // bits of c are dropped, which loses nothing for Base64 characters.
            int ret = (((c & 0x01) << 7) |
                            ((c & 0x02) << 5) |
                            ((c & 0x04) << 3) |
                            ((c & 0x08) << 1) |
                            ((c & 0x10) >> 1) |
                            ((c & 0x20) >> 3) |
                            ((c & 0x40) >> 5) |
                            ((c & 0x80) >> 7)
            );
            result += ret + ",";

            // Key characters are added only while i < 32. A 4-character temp therefore becomes
            // data0,key0,data1,key1,data2,key2,data3,key3, so the key sits at the odd list
            // positions below 64.
            if (i < 32) result += (((md5key.charAt(i) & 0x01) << 7) |
                    ((md5key.charAt(i) & 0x02) << 5) |
                    ((md5key.charAt(i) & 0x04) << 3) |
                    ((md5key.charAt(i) & 0x08) << 1) |
                    ((md5key.charAt(i) & 0x10) >> 1) |
                    ((md5key.charAt(i) & 0x20) >> 3) |
                    ((md5key.charAt(i) & 0x40) >> 5) |
                    ((md5key.charAt(i) & 0x80) >> 7)) + ",";
        }

        // The list holds only ASCII digits and commas, so the charset has no effect.
        // Base64.DEFAULT inserts line breaks into long output.
        return Base64.encodeToString(result.getBytes(), Base64.DEFAULT);
    }

    /**
     * Acts only when the SD card is not mounted. It then deletes plain files in the internal cache
     * directory that were last modified more than five days ago (5*24*60*60 = 432000 seconds).
     * Subdirectories are skipped and delete results are ignored.
     */
    public static void clearExpiredCache()
    {
        if(!DeviceUtils.isSdCardMounted())
        {
            File dir = DeviceUtils.getAppContext().getCacheDir();

            if(dir.exists())
            {
                File[] files = dir.listFiles();

                if (files != null && files.length > 0)
                {
                    for (int i = files.length - 1; i > -1; i--)
                    {
                        File file = files[i];

                        if (file.isFile())
                        {
                            long modifyTime = file.lastModified();

                            if (((System.currentTimeMillis() - modifyTime) / 1000) > 5 * 24 * 60 * 60)
                            {
                                file.delete();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reverses encodeString: Base64-decodes to the comma list, bit-reverses each number back into
     * a character, drops the interleaved key characters, and Base64-decodes the rest as UTF-8. Any
     * non-numeric item makes Integer.valueOf throw NumberFormatException.
     */
    public static String decodeString(String str)
    {
        String md5key = DeviceUtils.md5("~!23%73");

        String data = "";

        try
        {
            data = new String(Base64.decode(str.getBytes("UTF-8"), Base64.DEFAULT), "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        // The trailing comma written by encodeString leaves an empty last item, which split
        // discards. An empty data string instead yields one empty item, and Integer.valueOf throws
        // on it.
        String[] datas = data.split(",");

        int i = 0;

        String ret = "";

        for (String s : datas)
        {
            int c = Integer.valueOf(s);
            int p = (((c & 0x01) << 7) |
                            ((c & 0x02) << 5) |
                            ((c & 0x04) << 3) |
                            ((c & 0x08) << 1) |
                            ((c & 0x10) >> 1) |
                            ((c & 0x20) >> 3) |
                            ((c & 0x40) >> 5) |
                            ((c & 0x80) >> 7)
            );
            // 跳过编码时插入的密钥字符
            if (!(i < 64 && ((i + 1) % 2 == 0 && p == md5key.charAt(i / 2))))
            {
                // An item is dropped only at an odd position below 64 and only when it equals the
                // key character at i/2. For example, position 5 is compared with key character 2.
                ret += (char) p;
            }
            i++;
        }
        try
        {
            ret = new String(Base64.decode(ret.getBytes(), Base64.DEFAULT), "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return ret;
    }
}
