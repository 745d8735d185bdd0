package cn.cydevex.ui.bitmap;

import android.graphics.Bitmap;

import cn.cydevex.util.image.Util;

/**
 * Reference-counted wrapper around a Bitmap; a public-constructor instance starts owned once
 * (refCount 1), a typed one starts at 0.
 */
public class SDBitmap {

    public static enum Type {
        kRes,
        kThumbnail,
        kCommon,
    }

    int refCount = 1;
    Type type = Type.kCommon;

    Object tag;
    Integer index;
    Integer resId;
    private OnRecycleListener recycleListener;

    Bitmap bitmap;

    public SDBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    SDBitmap(Type type) {
        refCount = 0;
        this.type = type;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Bitmap bitmap() {
        return bitmap;
    }

    /**
     * A new SDBitmap no larger than maxSide on its longer side; this one, retained, when it is
     * small enough already, so the caller can release this either way.
     */
    public SDBitmap scale(float maxSide) {
        Bitmap scaled = Util.rotateAndScale(bitmap, 0, (int) maxSide, false);
        return scaled == bitmap ? retain() : new SDBitmap(scaled);
    }

    /** A new SDBitmap holding the round cut of this one; this one is left as it is. */
    public SDBitmap toRound() {
        return new SDBitmap(Util.toRoundBitmap(bitmap, false));
    }

    void setRecycleListener(OnRecycleListener recycleListener) {
        this.recycleListener = recycleListener;
    }

    public boolean isUnused() {
        return refCount <= 0;
    }

    public SDBitmap retain() {
        refCount++;
        return this;
    }

    /**
     * With a listener, the count drops and the listener decides what happens; without one, only
     * kCommon instances are counted, and kRes or kThumbnail ignore release.
     */
    public void release() {
        if (recycleListener != null) {
            refCount--;
            recycleListener.onRecycled(this);
        } else if (type == Type.kCommon) {
            refCount--;
            // The bitmap reference is dropped only on the exact transition to zero, so an extra
            // release that goes negative does nothing more.
            if (refCount == 0) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap = null;
                }
            }
        }
    }

    interface OnRecycleListener {
        public  void onRecycled(SDBitmap sdBitmap);
    }

}
