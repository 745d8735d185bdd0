/*
 * Caches decoded bitmaps. Two default thumbnails are each decoded on first request and then kept.
 * Resource bitmaps from getResBmp are shared through a reference count looked up both by resource
 * id and by bitmap, so releaseBmp recycles a bitmap only when its last holder releases it;
 * dumpToLog logs the sum of outstanding counts. There are also null-tolerant clear helpers for two
 * drawable types.
 */
package cn.bridaren.shuidi.ui.config;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import cn.cydevex.ui.darwable.ClearAbleStateListDrawable;
import cn.cydevex.ui.darwable.XRepeatFillDrawable;
import cn.cydevex.util.LogEx;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;

import java.util.HashMap;

public class GloalViewConfig {
    /**
     * Pairs a decoded bitmap with its resource id and the number of getResBmp callers still
     * holding it; the count starts at 1 for the caller whose request caused the decode.
     */
    private static class CountBmp {
        private CountBmp(final int id, final Bitmap bmp) {
            this.bmp = bmp;
            this.id = id;
            this.count = 1;
        }

        private Bitmap bmp;
        private int id;
        private int count;
    }

    private static Bitmap sDefaultPhotoThumbnail;
    private static Bitmap sDefaultVoiceThumbnail;
    /**
     * Both maps refer to the same entries: idBmpIds finds one by resource id on get, bmps finds it
     * by bitmap on release. They are created together on the first getResBmp.
     */
    private static SparseArray<CountBmp> idBmpIds;
    private static HashMap<Bitmap, CountBmp> bmps;

    public static Bitmap defaultPhotoThumbnail() {
        if (sDefaultPhotoThumbnail == null) {
            sDefaultPhotoThumbnail = BitmapFactory.decodeResource(ShuiDi
                    .instance().getResources(),
                    R.drawable.default_photo_thumbnail);
        }
        return sDefaultPhotoThumbnail;
    }

    public static Bitmap defaultVoiceThumbnail() {
        if (sDefaultVoiceThumbnail == null) {
            sDefaultVoiceThumbnail = BitmapFactory.decodeResource(ShuiDi
                    .instance().getResources(), R.drawable.soundrecord_bg);
        }
        return sDefaultVoiceThumbnail;
    }

    public static void dumpToLog(final String msg) {
        // Sums counts, not distinct bitmaps: one bitmap fetched twice and not yet released adds 2.
        int count = 0;
        if (idBmpIds != null) {
            int size = idBmpIds.size();
            for (int i = 0; i != size; ++i) {
                CountBmp bmp = idBmpIds.valueAt(i);
                count += bmp.count;
            }
        }
        LogEx.e(msg + " used bmp count:" + count);
    }

    public static void clearDrawable(final ClearAbleStateListDrawable d) {
        if (d != null) {
            d.clear();
        }
    }

    public static void clearDrawable(final XRepeatFillDrawable d) {
        if (d != null) {
            d.clear();
        }
    }

    public static Bitmap getResBmp(final Resources res, final int resId) {
        if (idBmpIds == null) {
            idBmpIds = new SparseArray<CountBmp>();
            bmps = new HashMap<Bitmap, CountBmp>();
        }
        CountBmp countBmp = idBmpIds.get(resId);
        // The first request for an id decodes the resource and registers the entry in both maps;
        // later requests only raise the count and return the same Bitmap.
        if (countBmp == null) {
            Bitmap bmp = BitmapFactory.decodeResource(res, resId);
            countBmp = new CountBmp(resId, bmp);
            bmps.put(bmp, countBmp);
            idBmpIds.put(resId, countBmp);
        } else {
            ++countBmp.count;
        }
        return countBmp.bmp;
    }

    public static void releaseBmp(final Bitmap bmp) {
        if (bmps != null) {
            CountBmp countBmp = bmps.get(bmp);
            if (countBmp != null) {
                --countBmp.count;
                // Fetched twice, the first release lowers the count to 1 and returns without
                // recycling; the second lowers it to 0, removes both map entries, then recycles.
                if (countBmp.count != 0) {
                    return;
                }
                idBmpIds.remove(countBmp.id);
                bmps.remove(bmp);
            }
        }
        // A bitmap not found in the cache is recycled right away.
        bmp.recycle();
    }
}
