package cn.melvilix.xyou.config;

/**
 * Values shared across the app, set at start-up and by the screens.
 */
public class AppConfig {
    public static String channel;                   // UMENG_CHANNEL meta-data
    public static String xyouId;                    // XYOU_ID meta-data less its first four characters
    public static boolean needRefresh;              // 游戏页返回时需要刷新
    public static int screenWidth;
    public static int screenHeight;                 // 手机物理高度
    public static String[] noBackUrls;              // 不可后退的页面
    public static String deviceToken;
    public static String userToken;
    public static String qqLoginCallbackUrl = "";
    public static String wxLoginCallbackUrl = "";
    public static String wbLoginCallbackUrl = "";
}
