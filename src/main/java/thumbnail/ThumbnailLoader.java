/*
 * Loads bitmaps for image views from content URIs, file URIs or plain paths, decoding off the main
 * thread and keeping results in a memory cache and a disk cache. display records in the shared
 * targets map the URI each view last asked for. Its background task checks isCurrent before
 * loading and again on the delivery thread, so a result for a view that was rebound or collected
 * in between is dropped. load tries memory, then the disk copy, then fetch, which reads the source
 * and falls back to a media file's embedded art or a video frame. Every decode reads the bounds
 * first, then decodes with a power-of-two sample size and optionally scales to fit.
 */
package thumbnail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import app.image.cache.ImageCache;
import app.image.target.ViewTarget;
import imageload.ImageRequest;
import imageoptions.DisplayHelper;

/**
 * The engine of the thumbnail cache: decodes images, album art and video frames on the config's
 * executor and hands each result to the handler of its options for the view that asked for it.
 * A view asked for another URI meanwhile keeps only its latest request.
 */
public class ThumbnailLoader {
    /** Progress of a copy into the disk cache; returning false stops the copy. */
    public interface Callback {
        boolean onBytesCopied(int current, int total);
    }

    /**
     * Supplies the executor, context, caches and the size limits that decoding and disk saving
     * read.
     */
    public final ThumbnailConfig config;
    // URI last asked for, by target id (the view).
    private final Map<Integer, String> targets = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ThumbnailLoader(ThumbnailConfig config) {
        this.config = config;
    }

    /** Call on the main thread; a bitmap already in memory is set at once. */
    public void display(final String uri, ImageView view, final DisplayHelper options) {
        final ImageRequest request = new ImageRequest(uri, options);
        // The target constructor sets request.target, which is how isCurrent reaches the view from
        // the request.
        final ViewTarget target = new ImageViewTarget(view, request);
        ImageCache memory = memoryFor(options);
        // Neither a null URI nor disabled memory caching causes a lookup.
        Bitmap cached = uri == null || memory == null ? null : memory.get(uri);
        // On a cache miss the view's latest URI is recorded. On a hit or a null URI its entry is
        // removed instead, so any task still pending for this view stops counting as current and
        // will not overwrite what is shown now.
        synchronized (targets) {
            if (cached == null && uri != null) {
                targets.put(target.getId(), uri);
            } else {
                targets.remove(target.getId());
            }
        }
        if (cached != null) {
            target.setBitmap(cached);
            return;
        }
        // A null URI always clears the view, since nothing will load into it.
        if (options.resetViewBeforeLoading || uri == null) {
            target.setDrawable(null);
        }
        if (uri == null) {
            return;
        }
        config.taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The delay runs on the worker thread, so the caller is not held up.
                if (options.delayBeforeLoading > 0) {
                    SystemClock.sleep(options.delayBeforeLoading);
                }
                // Skips the whole load if the view was given another URI or collected while this
                // task waited in the queue.
                if (!isCurrent(request)) {
                    return;
                }
                final Bitmap bitmap = load(uri, options);
                Handler handler = options.handler != null ? options.handler : mainHandler;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the view may be rebound during the load. Removing
                        // the entry afterwards means a second task for the same URI and view finds
                        // no entry and delivers nothing. A null result leaves the view as it was.
                        if (isCurrent(request)) {
                            synchronized (targets) {
                                targets.remove(target.getId());
                            }
                            if (bitmap != null) {
                                target.setBitmap(bitmap);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * True only while the view is alive and its id still maps to this request's URI string.
     */
    private boolean isCurrent(ImageRequest request) {
        synchronized (targets) {
            return !request.target.isCollected() && request.uri.equals(targets.get(request.target.getId()));
        }
    }

    /**
     * A cache in the options takes precedence over the config's cache. Null means load neither
     * reads nor fills memory.
     */
    private ImageCache memoryFor(DisplayHelper options) {
        if (options.memoryCache != null) {
            return options.memoryCache;
        }
        return options.cacheInMemory ? config.memoryCache : null;
    }

    /** Loads on the calling thread: memory, then disk cache, then the source itself. Null when nothing decodes. */
    public Bitmap load(String uri, DisplayHelper options) {
        ImageCache memory = memoryFor(options);
        Bitmap bitmap = memory != null ? memory.get(uri) : null;
        if (bitmap != null) {
            return bitmap;
        }
        // A disk copy that fails to decode counts as a miss and falls through to the source.
        File cached = config.diskCache.get(uri);
        if (cached.exists()) {
            bitmap = decodeFile(cached.getPath(), options);
        }
        if (bitmap == null) {
            bitmap = fetch(uri, options);
            if (bitmap != null && options.cacheOnDisk) {
                try {
                    // The disk copy is bounded by the disk limits, for example 4000x3000 within
                    // 1000x1000 gives ratio 0.25 and a 1000x750 file. A failed save is only
                    // printed and the bitmap is still returned.
                    config.diskCache.saveBitmap(uri, fit(bitmap, config.maxDiskWidth, config.maxDiskHeight));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Disk hits are also promoted into memory.
        if (bitmap != null && memory != null) {
            memory.put(uri, bitmap);
        }
        return bitmap;
    }

    private Bitmap fetch(String uri, DisplayHelper options) {
        Uri parsed = Uri.parse(uri);
        String path;
        if (ContentResolver.SCHEME_CONTENT.equals(parsed.getScheme())) {
            ContentResolver resolver = config.context.getContentResolver();
            // The whole stream is buffered because decodeBytes reads the data twice, once for
            // bounds and once for pixels. Any failure here is swallowed and the media path is
            // tried.
            try (InputStream in = resolver.openInputStream(parsed)) {
                Bitmap bitmap = in == null ? null : decodeBytes(readAll(in), options);
                if (bitmap != null) {
                    return bitmap;
                }
            } catch (Exception e) {
                // No stream behind the URI: fall back to the media file it stands for.
            }
            path = mediaPath(resolver, parsed);
        } else {
            // Only the file scheme is stripped to its path. Any other scheme is treated as a raw
            // path and usually fails the exists check.
            path = ContentResolver.SCHEME_FILE.equals(parsed.getScheme()) ? parsed.getPath() : uri;
        }
        if (path == null || !new File(path).exists()) {
            return null;
        }
        Bitmap bitmap = decodeFile(path, options);
        // Only images decoded from a file are rotated by their EXIF tag; bitmaps decoded from a
        // content stream are not.
        if (bitmap != null && options.considerExifParams) {
            bitmap = rotateByExif(path, bitmap);
        }
        if (bitmap == null) {
            // A file that is not a decodable image, such as audio or video, is handed to the media
            // retriever.
            bitmap = fromMedia(path, options);
        }
        return bitmap;
    }

    /** The file of a media store item; for album art, the file of a track of that album. */
    private static String mediaPath(ContentResolver resolver, Uri uri) {
        Cursor cursor = null;
        try {
            // For an album-art URI the last segment is used as the album id, and the path of the
            // first track of that album is returned instead.
            if (uri.getPathSegments().contains("albumart")) {
                cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.MediaColumns.DATA },
                        MediaStore.Audio.AudioColumns.ALBUM_ID + "=?", new String[] { uri.getLastPathSegment() }, null);
            } else {
                cursor = resolver.query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
            }
            // Only the first row is read; no rows gives null.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Embedded art of an audio file, else a frame of a video file. */
    private Bitmap fromMedia(String path, DisplayHelper options) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // Embedded art wins over a video frame. The frame is already a full bitmap, so it is
            // only scaled, never sampled.
            byte[] art = retriever.getEmbeddedPicture();
            if (art != null) {
                return decodeBytes(art, options);
            }
            Bitmap frame = retriever.getFrameAtTime();
            return frame == null ? null : scale(frame, options);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                // Released in every case. A failure to release is only printed.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The first pass reads only the header. A non-positive size means the data is not a decodable
     * image, so null is returned and fetch moves on to its fallbacks.
     */
    private Bitmap decodeFile(String path, DisplayHelper options) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, decodeOptions(bounds, options));
        return bitmap == null ? null : scale(bitmap, options);
    }

    private Bitmap decodeBytes(byte[] data, DisplayHelper options) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions(bounds, options));
        return bitmap == null ? null : scale(bitmap, options);
    }

    /**
     * Sampling applies only when imageScaleType is positive and both target sizes are set. The
     * sample size doubles while halving again keeps both sides at or above the target. For
     * 4000x3000 into 500x500: 2 gives 2000x1500, 4 gives 1000x750, and 8 would give 375 in height,
     * so 4 is used.
     */
    private BitmapFactory.Options decodeOptions(BitmapFactory.Options bounds, DisplayHelper options) {
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inPreferredConfig = options.bitmapConfig;
        if (options.imageScaleType > 0 && config.imgWidth > 0 && config.imgHeight > 0) {
            int sample = 1;
            while (bounds.outWidth / (sample * 2) >= config.imgWidth && bounds.outHeight / (sample * 2) >= config.imgHeight) {
                sample *= 2;
            }
            decode.inSampleSize = sample;
        }
        return decode;
    }

    private Bitmap scale(Bitmap bitmap, DisplayHelper options) {
        // From scale type 4 up, the sampled bitmap is fitted exactly, for example 1000x750 into
        // 500x500 gives ratio 0.5 and 500x375. Below 4 the sampled size is kept.
        return options.imageScaleType >= 4 ? fit(bitmap, config.imgWidth, config.imgHeight) : bitmap;
    }

    /** Scaled down, keeping its aspect, to fit within width x height; as is when it fits or a limit is 0. */
    private static Bitmap fit(Bitmap bitmap, int width, int height) {
        if (width <= 0 || height <= 0 || (bitmap.getWidth() <= width && bitmap.getHeight() <= height)) {
            return bitmap;
        }
        // The smaller ratio makes both sides fit. Math.max keeps each side at least 1 pixel when
        // the ratio rounds it to zero.
        float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
    }

    private static Bitmap rotateByExif(String path, Bitmap bitmap) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three rotation tags are applied. Any other value, including mirrored
            // orientations, leaves the bitmap unrotated.
            int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            if (degrees == 0) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // Returns a rotated copy; for 90 and 270 degrees the width and height swap.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            return bitmap;
        }
    }

    /**
     * Reads in 16 KiB chunks until end of stream, holding the whole content in memory.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /** The view a request is shown in, held weakly. */
    static class ImageViewTarget extends ViewTarget {
        private final ImageRequest request;

        ImageViewTarget(ImageView view, ImageRequest request) {
            super(view);
            this.request = request;
            request.target = this;
        }

        @Override
        public ImageRequest getRequest() {
            return request;
        }

        @Override
        public int getWidth() {
            // Reports 0 when the reference no longer yields a view.
            View view = viewRef.get();
            return view == null ? 0 : view.getWidth();
        }

        @Override
        public int getHeight() {
            View view = viewRef.get();
            return view == null ? 0 : view.getHeight();
        }

        @Override
        public View getView() {
            return viewRef.get();
        }
    }
}
