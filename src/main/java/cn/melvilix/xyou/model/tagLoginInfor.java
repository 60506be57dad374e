/*
 * Holds the data returned at login: main page address, device token, an optional update
 * description, exit addresses and a list of welcome-page configurations. Each configuration has a
 * time window, a picture list and a stay value. WelcomeConfig can dump itself to the error log,
 * and tagWelcomeData reuses it as a standalone list.
 */
package cn.melvilix.xyou.model;

import cn.melvilix.xyou.util.Logger;

import java.util.List;

/**
 * 用户登录信息
 */

public class tagLoginInfor
{
    public   String                     mainUrl;            // APP主页
    public   String                     deviceToken;        // 登录成功返回deviceToken
    public   String                     wxSecret;
    public   tagUpdate                  updateData;
    public   String[]                   exitUrlList;
    public   List<WelcomeConfig>        welcomePicData;

    public static class  WelcomeConfig
    {
        public  int      id;
        public  long      begintime;        //打开开始页的起始时间
        public  long      endtime;          //打开开始页的结束时间
        public  String[]  picArray;      //图片URL
        public  int       stay;           //停留时间


        /**
         * Logs one configuration, with picArray joined by commas inside brackets: {"a","b"} gives
         * "[a,b]", and a null or empty array gives "[]". No separator is written between the id
         * value and "beginTime".
         */
        public void printf()
        {
            String str="";
            if(picArray!=null)
            {
                for(int i=0;i<picArray.length;i++)
                {
                    if(i==0){
                        str=picArray[i];
                    }else{
                        str+=","+picArray[i];
                    }
                }
            }
            str="["+str+"]";
            Logger.error("tag","id："+id+
                    "beginTime："+begintime+
                    "   endTime："+endtime+
                    "   picUrl："+str+
                    "   stay："+stay);

        }
    }

    public static class tagUpdate
    {
        public  String versionName;                         // 版本号
        public  int    updateType;                          // 升级类型
        public  String apkUrl;                              // 下载地址
        public  String updateContent;                        // 升级文描
        public  String apkSize;
        public  long   delayTime;
    }
}
