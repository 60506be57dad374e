/*
 * Formats timestamps given in seconds with a caller-supplied pattern in the default time zone. A
 * new formatter is built on each call.
 */
package cn.melvilix.xyou.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils
{
	// 默认时间格式：yyyy-MM-dd HH:mm
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

	private static long lastTime = 0;
	private static long lastCheck = 0;
	
	/**
	 * 将秒级时间戳按指定格式格式化
	 */
	public static String formatTime(long timestamp, String format)
	{
		// Converts seconds to the milliseconds that Date expects, so 1500 becomes 1500000.
		timestamp *= 1000;
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		
		return formatter.format(new Date(timestamp));
	}
}
