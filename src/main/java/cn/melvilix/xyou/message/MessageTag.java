package cn.melvilix.xyou.message;

/** 接收消息标记
 */
public interface MessageTag {
}
