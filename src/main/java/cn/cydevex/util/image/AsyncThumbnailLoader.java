/*
 * Keeps one shared map, pending, from each tag to the newest job posted for it, guarded by the
 * map's own lock and read from the caller, loader and main threads. A job checks the map before
 * decoding on the loader thread and again on the main thread before calling back, so only the job
 * still registered for its tag reaches the listener, and that job removes its own entry. start()
 * must be called before load or cancelLoad, because handler() builds its Handler on this thread's
 * looper.
 */
package cn.cydevex.util.image;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.HashMap;

/**
 * Loads the thumbnails of device photos and videos one by one on its own thread and hands each to
 * its listener on the main thread. A later load or a cancel for the same tag drops an earlier one.
 */
public class AsyncThumbnailLoader extends HandlerThread {

    public interface AsyncThumbnailLoaderListener {
        void onThumbnailLoadFinish(Object tag, Bitmap bitmap);
    }

    private static final int kThumbnailSize = 256;
    private final ContentResolver resolver;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds at most one job per tag, matched by the tag's equals and hashCode; every read and
     * write locks the map because three threads touch it.
     */
    private final HashMap<Object, Runnable> pending = new HashMap<Object, Runnable>();
    private Handler handler;

    public AsyncThumbnailLoader(ContentResolver resolver) {
        super("AsyncThumbnailLoader");
        this.resolver = resolver;
    }

    public void load(final Object tag, final boolean isPhoto, final int mediaID, final String path,
            final AsyncThumbnailLoaderListener listener) {
        Runnable job = new Runnable() {
            @Override
            public void run() {
                // Skips decoding when a newer load replaced this job, or a cancel removed it,
                // after it was posted.
                if (!isPending(tag, this)) {
                    return;
                }
                final Bitmap bitmap = loadThumbnail(isPhoto, mediaID, path);
                final Runnable job = this;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again here because a cancel or a new load can arrive while the
                        // bitmap is decoding: after load(t) posts job1 and a second load(t) posts
                        // job2, job1 finds job2 in the map and drops its bitmap.
                        boolean current;
                        synchronized (pending) {
                            current = pending.get(tag) == job;
                            if (current) {
                                pending.remove(tag);
                            }
                        }
                        if (current) {
                            listener.onThumbnailLoadFinish(tag, bitmap);
                        }
                    }
                });
            }
        };
        // Put before posting so the job's first check finds itself; a replaced job stays queued
        // but returns at that check.
        synchronized (pending) {
            pending.put(tag, job);
        }
        handler().post(job);
    }

    public void cancelLoad(Object tag) {
        Runnable job;
        synchronized (pending) {
            job = pending.remove(tag);
        }
        // removeCallbacks only stops a job that has not started; one already decoding is stopped
        // on the main thread, since its entry is gone.
        if (job != null) {
            handler().removeCallbacks(job);
        }
    }

    private boolean isPending(Object tag, Runnable job) {
        synchronized (pending) {
            return pending.get(tag) == job;
        }
    }

    private Bitmap loadThumbnail(boolean isPhoto, int mediaID, String path) {
        try {
            Bitmap bitmap = isPhoto
                    ? MediaStore.Images.Thumbnails.getThumbnail(resolver, mediaID, MediaStore.Images.Thumbnails.MINI_KIND, null)
                    : MediaStore.Video.Thumbnails.getThumbnail(resolver, mediaID, MediaStore.Video.Thumbnails.MINI_KIND, null);
            // Falls back to decoding the file when MediaStore has no thumbnail, photos as a square
            // crop of side kThumbnailSize.
            if (bitmap == null && path != null) {
                bitmap = isPhoto ? Util.getPhotoFileRectangleThumbnail(path, kThumbnailSize)
                        : ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
            }
            return bitmap;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Synchronized so the Handler is built once even when callers on several threads ask first.
     */
    private synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(getLooper());
        }
        return handler;
    }
}
