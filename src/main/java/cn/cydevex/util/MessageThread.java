package cn.cydevex.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * A worker thread with its own message queue: messages sent to it are handled one by one on it.
 */
public abstract class MessageThread extends HandlerThread {
    private Handler handler;

    public MessageThread() {
        super("MessageThread");
    }

    /** Queues msg for handleMessage on this thread; the thread must have been started. */
    public void sendMessage(Message msg) {
        handler().sendMessage(msg);
    }

    protected abstract void handleMessage(Message msg);

    /**
     * Built lazily and synchronized so callers on any thread share one Handler; getLooper waits
     * until the thread's looper is ready.
     */
    private synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    MessageThread.this.handleMessage(msg);
                }
            };
        }
        return handler;
    }
}
