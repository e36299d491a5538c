package thumbnail;

import android.content.Context;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.cache.DiskCache;
import app.cache.FileDiskCache;
import app.image.cache.ImageCache;
import imagecache.SizeLimitedMemoryCache;
import imageoptions.DisplayHelper;

/**
 * Settings of the thumbnail cache, made once by {@link Builder}. Sizes of 0 mean no limit.
 */
public final class ThumbnailConfig {
    public final Context context;
    /** Largest size an image is decoded at. */
    public final int imgWidth;
    public final int imgHeight;
    /** Largest size of an image written to the disk cache. */
    public final int maxDiskWidth;
    public final int maxDiskHeight;
    public final ImageCache memoryCache;
    public final DiskCache diskCache;
    public final Executor taskExecutor;
    /** Options of a load that passes none. */
    public final DisplayHelper defaultOptions;

    private ThumbnailConfig(Builder builder) {
        context = builder.context;
        imgWidth = builder.imgWidth;
        imgHeight = builder.imgHeight;
        maxDiskWidth = builder.maxDiskWidth;
        maxDiskHeight = builder.maxDiskHeight;
        memoryCache = new SizeLimitedMemoryCache(builder.useMemoryCache ? builder.memoryCacheSize : 0);
        // Without a disk cache of the caller's, files go under the app's cache folder and are
        // dropped once older than validSpan.
        diskCache = builder.diskCache != null ? builder.diskCache
                : new FileDiskCache(new File(context.getCacheDir(), "thumbnails"), builder.validSpan);
        taskExecutor = builder.taskExecutor != null ? builder.taskExecutor
                : Executors.newFixedThreadPool(Math.max(1, builder.threadPoolSize), runnable -> {
                    Thread thread = new Thread(runnable, "ThumbnailLoader");
                    thread.setDaemon(true);
                    return thread;
                });
        DisplayHelper.ImageOptionsBuilder options = new DisplayHelper.ImageOptionsBuilder();
        // Default loads use the config's memory cache only when useMemoryCache is set.
        options.cacheInMemory = builder.useMemoryCache;
        defaultOptions = options.build();
    }

    public static class Builder {
        public final Context context;
        public boolean useMemoryCache;
        /**
         * 0 in either size turns off subsampling and fitting on decode.
         */
        public int imgWidth;
        public int imgHeight;
        /** Number of bitmaps the memory cache keeps. */
        public int memoryCacheSize;
        /**
         * 0 in either size writes disk copies at their decoded size.
         */
        public int maxDiskWidth;
        public int maxDiskHeight;
        public DiskCache diskCache;
        /** Age in ms after which a disk cache file is stale; 0 keeps files for good. */
        public long validSpan;
        /**
         * A caller's executor replaces the pool, and threadPoolSize is then ignored.
         */
        public Executor taskExecutor;
        public int threadPoolSize = 3;

        public Builder(Context context) {
            // The application context, so the config keeps no Activity; the given one when there
            // is none.
            Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
        }

        public ThumbnailConfig build() {
            return new ThumbnailConfig(this);
        }
    }
}
