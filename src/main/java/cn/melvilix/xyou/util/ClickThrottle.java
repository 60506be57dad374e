/*
 * Static click throttle: recordClick stamps the time, and getRemainingInterval returns the
 * milliseconds left in the one-second window, e.g. 700 when 300 ms have passed.
 */
package cn.melvilix.xyou.util;

import android.widget.ImageView;

/**
 * 点击频率控制
 */
public class ClickThrottle
{
    private static long intervalMillis = 1000;
    private static long lastClickTime  = 0;

    public static long getRemainingInterval()
    {
        long delta = System.currentTimeMillis() - lastClickTime;

        return delta > intervalMillis ? 0 : (intervalMillis - delta);
    }

    public static void recordClick(ImageView view)
    {
        lastClickTime = System.currentTimeMillis();
    }
}
