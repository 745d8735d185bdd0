package cn.cydevex.ui.bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps at most maxCount bitmaps by key, dropping the least recently used. The cache holds its own
 * reference on each SDBitmap: put retains, get hands the caller a retained reference, and an entry
 * that leaves the cache is released.
 */
public class LruBitmapCache<K> {
    private final int maxCount;
    /**
     * Access order (true) makes get move an entry to the end, so iteration starts at the least
     * recently used entry.
     */
    private final LinkedHashMap<K, SDBitmap> map = new LinkedHashMap<K, SDBitmap>(16, 0.75f, true);

    public LruBitmapCache(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * The caller gets its own retained reference and must release it.
     */
    public synchronized SDBitmap get(K key) {
        SDBitmap bitmap = map.get(key);
        return bitmap == null ? null : bitmap.retain();
    }

    public synchronized void put(K key, SDBitmap bitmap) {
        // The map keeps its own retained reference.
        SDBitmap old = map.put(key, bitmap.retain());
        if (old != null && old != bitmap) {
            old.release();
        } else if (old == bitmap) {
            // The same bitmap under the same key was already retained once by the map. The extra
            // retain is dropped so the map still holds exactly one.
            bitmap.release();
        }
        Iterator<Map.Entry<K, SDBitmap>> it = map.entrySet().iterator();
        // Evicts the least recently used entries until the size fits. With maxCount 0, a bitmap is
        // released right after it is put.
        while (map.size() > maxCount && it.hasNext()) {
            SDBitmap eldest = it.next().getValue();
            it.remove();
            eldest.release();
        }
    }

    /** Drops the entry of key; true when there was one. */
    public synchronized boolean removeByKey(K key) {
        SDBitmap bitmap = map.remove(key);
        if (bitmap == null) {
            return false;
        }
        bitmap.release();
        return true;
    }

    public synchronized void clear() {
        for (SDBitmap bitmap : map.values()) {
            bitmap.release();
        }
        map.clear();
    }
}
