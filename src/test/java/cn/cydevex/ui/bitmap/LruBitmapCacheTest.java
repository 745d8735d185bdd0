package cn.cydevex.ui.bitmap;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The cache holds its own reference on each bitmap: an evicted bitmap is let go only once no view
 * holds it either.
 */
@RunWith(RobolectricTestRunner.class)
public class LruBitmapCacheTest {

    @Test
    public void leastRecentlyUsedIsEvictedAndReleased() {
        // The cache holds at most 2 entries.
        LruBitmapCache<String> cache = new LruBitmapCache<String>(2);
        SDBitmap a = put(cache, "a");
        SDBitmap b = put(cache, "b");
        SDBitmap shown = cache.get("a");   // a view takes "a": it is now the most recent
        assertSame(a, shown);

        put(cache, "c");                    // evicts "b", which nothing else holds

        assertNull(cache.get("b"));
        // The loader released its reference in put and eviction dropped the cache's, so b's bitmap
        // is freed.
        assertNull(b.getBitmap());
        assertNotNull(cache.get("a"));
        assertNotNull(a.getBitmap());
    }

    private static SDBitmap put(LruBitmapCache<String> cache, String key) {
        SDBitmap bitmap = new SDBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        cache.put(key, bitmap);
        bitmap.release();                   // the loader's own reference
        return bitmap;
    }
}
