package cn.melvilix.xyou.util;

import java.io.Closeable;

public class IoUtils {

    /**
     * Closes each stream that is not null and ignores what closing throws.
     */
    public static void closeQuietly(Closeable... closeables) {
        for (Closeable c : closeables) {
            if (c == null) continue;
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
