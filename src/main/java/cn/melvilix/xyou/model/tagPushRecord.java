/*
 * Plain data holder for a list of push records, each with a type, id, action code, target address
 * and time.
 */
package cn.melvilix.xyou.model;

import java.util.List;

/**
 * 推送信息列表
 */
public class tagPushRecord
{
    public List<tagPushData> data;

    public static class tagPushData
    {
        public String type;
        public String pushId;
        public int    action;
        public String targetUrl;
        public long   time;
    }
}
