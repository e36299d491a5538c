package imageoptions;

import android.graphics.Bitmap;
import android.os.Handler;

import app.image.cache.ImageCache;

/**
 * Display options of one image load, made by {@link ImageOptionsBuilder}.
 * imageScaleType: 0 decodes at full size; 1 to 3 subsample to about the configured thumbnail size;
 * 4 and above also scale down to fit within it.
 */
public final class DisplayHelper {
    public final boolean resetViewBeforeLoading;
    public final int delayBeforeLoading;
    public final boolean cacheInMemory;
    public final boolean cacheOnDisk;
    public final boolean considerExifParams;
    public final int imageScaleType;
    public final Bitmap.Config bitmapConfig;
    /** Where the result is delivered; null means the main thread. */
    public final Handler handler;
    /** Memory cache for this option set in place of the shared one; null uses the shared one when cacheInMemory. */
    public final ImageCache memoryCache;

    /**
     * Values are copied, so later builder changes leave a built helper as it is.
     */
    private DisplayHelper(ImageOptionsBuilder builder) {
        resetViewBeforeLoading = builder.resetViewBeforeLoading;
        delayBeforeLoading = builder.delayBeforeLoading;
        cacheInMemory = builder.cacheInMemory;
        cacheOnDisk = builder.cacheOnDisk;
        considerExifParams = builder.considerExifParams;
        imageScaleType = builder.imageScaleType;
        bitmapConfig = builder.config;
        handler = builder.handler;
        memoryCache = builder.memoryCache;
    }

    public static class ImageOptionsBuilder {
        public boolean resetViewBeforeLoading;
        public int delayBeforeLoading;
        public boolean cacheInMemory;
        public boolean cacheOnDisk;
        public boolean considerExifParams;
        /**
         * Defaults: subsampling (scale type 1), ARGB_8888, no caching, no delay, no EXIF handling,
         * delivery on the main thread.
         */
        public int imageScaleType = 1;
        public Handler handler;
        public ImageCache memoryCache;
        /**
         * Private, so it is set only through bitmapConfig().
         */
        private Bitmap.Config config = Bitmap.Config.ARGB_8888;

        /**
         * Returns the builder so calls can be chained.
         */
        public ImageOptionsBuilder bitmapConfig(Bitmap.Config config) {
            this.config = config;
            return this;
        }

        public DisplayHelper build() {
            return new DisplayHelper(this);
        }
    }
}
