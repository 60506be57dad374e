/*
 * Application subclass that stores itself for global access when the process starts. It reads
 * channel and id values from manifest meta-data into AppConfig and initialises Umeng analytics
 * with manual page tracking. It then starts the X5 web core setup, with TbsEventListener and
 * X5InitListener receiving the results.
 */
package cn.melvilix.xyou;

import android.app.Application;

import cn.melvilix.xyou.config.AppConfig;
import cn.melvilix.xyou.util.AppUtils;

import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;

public class XyouApplication extends Application {

    private static XyouApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance works for code reached later, such as DiskCache falling back to
        // the app cache directory.
        instance = this;

        AppConfig.channel = AppUtils.readMetaData(getApplicationContext(), "UMENG_CHANNEL");
        // Keeps only the characters after the first four of the XYOU_ID meta-data value.
        AppConfig.xyouId = AppUtils.readMetaData(getApplicationContext(), "XYOU_ID").substring(4);

        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", false);

        // Lets the X5 core download over mobile data as well as Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.setTbsListener(new TbsEventListener(this));
        // Initialisation runs asynchronously; results arrive through this callback and the listener
        // registered just above.
        QbSdk.initX5Environment(getApplicationContext(), new X5InitListener(this));
    }

    public static XyouApplication getInstance() {
        return instance;
    }

}
