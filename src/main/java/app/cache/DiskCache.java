/*
 * Contract for a file-backed cache keyed by string: look up the cached file for a key, or store a
 * bitmap or a stream under a key.
 */
package app.cache;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import thumbnail.ThumbnailLoader;

public interface DiskCache {
    File get(String key);

    boolean saveBitmap(String key, Bitmap bitmap) throws IOException;

    boolean saveStream(String key, InputStream stream, ThumbnailLoader.Callback callback) throws IOException;
}
