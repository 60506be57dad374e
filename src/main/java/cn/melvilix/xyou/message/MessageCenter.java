/*
 * Singleton that fans Android Handler messages out to registered listeners. Each message its
 * Handler receives reaches handleMessage, which passes what, arg1, arg2 and obj to each listener
 * in registration order. addListener ignores nulls and duplicates.
 */
package cn.melvilix.xyou.message;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/** 消息中心
 */
public class MessageCenter implements MessageTag, Handler.Callback {

    /**
     * Created with no Looper argument, so it is bound to the thread that first calls getInstance.
     */
    private Handler handler = new Handler(this);
    private static MessageCenter instance;
    private List<MessageListener> listeners = new ArrayList<MessageListener>();

    private MessageCenter() {
    }

    public static MessageCenter getInstance() {
        if (instance == null) {
            instance = new MessageCenter();
        }
        return instance;
    }

    public void addListener(MessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(MessageListener listener) {
        if (listener != null) {
            this.listeners.remove(listener);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (listeners != null) {
            // The size is read once, so a listener added during dispatch is first called on the
            // next message. Returning true marks the message as handled.
            final int count = listeners.size();
            for (int i = 0; i < count; i++) {
                listeners.get(i).onMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
            }
        }

        return true;
    }
}
