package cn.melvilix.xyou.message;

/**
 * 接收到消息后
 */
public interface MessageListener {
    /**
     * 接收到消息
     *
     * @param msgId 消息ID
     * @param arg1  更多具体消息
     * @param arg2  更多具体消息
     * @param obj   消息附带的对象
     */
    void onMessage(int msgId, int arg1, int arg2, Object obj);
}
