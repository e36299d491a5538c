/*
 * Contract for a string-keyed bitmap cache that can also report the keys it holds.
 */
package app.image.cache;

import android.graphics.Bitmap;

import java.util.Collection;

public interface ImageCache {
    Bitmap peek(String key);
    boolean put(String key, Bitmap bmp);
    Bitmap get(String key);
    Collection<String> keys();
}
