package cn.cydevex.util.image;

import android.os.HandlerThread;

/**
 * The app's background thread for image work, started once and closed when the user logs out.
 */
public class AsyncImageLoader extends HandlerThread {

    public AsyncImageLoader() {
        super("AsyncImageLoader");
    }

    public void close() {
        quit();
    }
}
