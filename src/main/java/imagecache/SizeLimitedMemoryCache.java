package imagecache;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

import app.image.cache.ImageCache;

/**
 * Bitmaps in memory by key, at most sizeLimit of them: a put beyond the limit drops the entry used
 * least recently. get counts as a use, peek does not.
 */
public class SizeLimitedMemoryCache implements ImageCache {
    public final int sizeLimit;
    // Insertion order; a use moves the entry to the end, so the first entry is the eldest.
    private final LinkedHashMap<String, Bitmap> entries = new LinkedHashMap<>();

    public SizeLimitedMemoryCache(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    @Override
    public synchronized Bitmap peek(String key) {
        return entries.get(key);
    }

    @Override
    public synchronized boolean put(String key, Bitmap bmp) {
        // A limit of 0 or less keeps nothing, and null keys or bitmaps are refused.
        if (key == null || bmp == null || sizeLimit <= 0) {
            return false;
        }
        // Removing first moves a re-put key to the end. A plain put would keep its old place in
        // the insertion order.
        entries.remove(key);
        entries.put(key, bmp);
        Iterator<String> eldest = entries.keySet().iterator();
        // Evicts from the front, which holds the least recently used entries, until the size is
        // back at the limit.
        while (entries.size() > sizeLimit) {
            eldest.next();
            eldest.remove();
        }
        return true;
    }

    @Override
    public synchronized Bitmap get(String key) {
        // Removing and putting again marks the entry as the most recent.
        Bitmap bmp = entries.remove(key);
        if (bmp != null) {
            entries.put(key, bmp);
        }
        return bmp;
    }

    @Override
    public synchronized Collection<String> keys() {
        // A copy, so callers may iterate without holding the lock.
        return new ArrayList<>(entries.keySet());
    }
}
