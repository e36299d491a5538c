package thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

import app.cache.DiskCache;
import app.image.cache.ImageCache;
import imageoptions.DisplayHelper;

/**
 * The app's thumbnail cache: shows images, album art and video frames by URI (file://, content://
 * or a plain path) in ImageViews, loading them off the main thread through {@link #loader} and
 * keeping them in a memory and a disk cache. MyApplication sets {@link #config} and the loader once.
 */
public class ThumbnailCache {
    private static ThumbnailCache instance;

    public ThumbnailConfig config;
    public ThumbnailLoader loader;

    /**
     * Created empty; every use but this one needs config and loader set first.
     */
    public static synchronized ThumbnailCache getInstance() {
        if (instance == null) {
            instance = new ThumbnailCache();
        }
        return instance;
    }

    /**
     * Checked on each use, so an unconfigured cache throws here instead of failing later on a
     * null.
     */
    private ThumbnailConfig configured() {
        if (config == null || loader == null) {
            throw new IllegalStateException("ThumbnailCache is used before MyApplication configured it");
        }
        return config;
    }

    /** The memory cache, keyed by URI. */
    public ImageCache getCache() {
        return configured().memoryCache;
    }

    /** Never null; get returns the File a URI's image is kept in, which may not exist. */
    public DiskCache getDiskCache() {
        return configured().diskCache;
    }

    public DiskCache getCachedFiles() {
        return getDiskCache();
    }

    /** A cached bitmap: from memory, else from the disk cache; null when neither has it. */
    public Bitmap getBitmap(String uri) {
        Bitmap bitmap = getCache().get(uri);
        if (bitmap == null) {
            File file = getDiskCache().get(uri);
            // get gives a File even for an unknown URI, so exists tells a hit. A disk hit is
            // decoded at full size and not put into memory.
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
            }
        }
        return bitmap;
    }

    public void displayImage(String uri, ImageView view) {
        displayImage(uri, view, null);
    }

    public void displayImage(String uri, ImageView view, DisplayHelper options) {
        ThumbnailConfig config = configured();
        // Null options mean the config's defaults.
        loader.display(uri, view, options != null ? options : config.defaultOptions);
    }

    /**
     * display, displayThumbnail and load(uri, view) all end in displayImage.
     */
    public void display(String uri, ImageView view, DisplayHelper options) {
        displayImage(uri, view, options);
    }

    public void displayThumbnail(String uri, ImageView view) {
        displayImage(uri, view, null);
    }

    public void load(String uri, ImageView view) {
        displayImage(uri, view, null);
    }

    /** Loads on the calling thread, so not on the main one. */
    public Bitmap load(String uri) {
        ThumbnailConfig config = configured();
        return loader.load(uri, config.defaultOptions);
    }
}
