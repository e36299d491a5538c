/*
 * Shared static helpers for the media screens. Three image display option sets are built once at
 * class load. Small stateless utilities cover storage paths, URL and Base64 decoding, dp
 * conversion, subtitle lookup, task and overlay checks, layout direction, analytics posting,
 * action-mode tinting and click wiring. Only the static fields are shared between calls.
 */
package app.media.helpers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.net.URLDecoder;

import imageoptions.DisplayHelper;
import imagecache.SizeLimitedMemoryCache;
import tasks.BackgroundTask;
import app.billing.FileUtils;
import analytics.Analytics;
import videoplayer.mediaplayer.hdplayer.MyApplication;
import videoplayer.mediaplayer.hdplayer.R;

public class MediaUtils {
    /**
     * Thumbnail option set: images are kept in memory, never on disk, loaded without delay and
     * decoded as RGB_565.
     */
    public static final DisplayHelper thumbnailOptions;
    public static final DisplayHelper artworkOptions;
    public static final DisplayHelper cachedArtworkOptions;
    public static final String externalStoragePath;
    /** How long a cached thumbnail file stays valid, in ms. */
    public static final long artSpan = 7L * 24 * 60 * 60 * 1000;

    static {
        DisplayHelper.ImageOptionsBuilder builder = new DisplayHelper.ImageOptionsBuilder();
        builder.resetViewBeforeLoading = true;
        builder.delayBeforeLoading = 0;
        builder.cacheInMemory = true;
        builder.cacheOnDisk = false;
        builder.considerExifParams = false;
        builder.imageScaleType = 4;
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        // new Handler() binds to the Looper of the thread running this static block. The class
        // must therefore first load on a thread that has one, such as the main thread, or the
        // constructor throws.
        builder.handler = new Handler();
        thumbnailOptions = builder.build();

        DisplayHelper.ImageOptionsBuilder artworkBuilder = new DisplayHelper.ImageOptionsBuilder();
        artworkBuilder.resetViewBeforeLoading = true;
        artworkBuilder.cacheInMemory = true;
        artworkBuilder.cacheOnDisk = false;
        artworkBuilder.considerExifParams = false;
        artworkBuilder.imageScaleType = 4;
        artworkBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        artworkBuilder.handler = new Handler();
        artworkOptions = artworkBuilder.build();

        // Unlike the two sets above, this one has its own SizeLimitedMemoryCache, a load delay of
        // 100 and the general memory cache turned off.
        DisplayHelper.ImageOptionsBuilder cachedArtworkBuilder = new DisplayHelper.ImageOptionsBuilder();
        cachedArtworkBuilder.memoryCache = new SizeLimitedMemoryCache(1000);
        cachedArtworkBuilder.resetViewBeforeLoading = true;
        cachedArtworkBuilder.delayBeforeLoading = 100;
        cachedArtworkBuilder.cacheInMemory = false;
        cachedArtworkBuilder.cacheOnDisk = false;
        cachedArtworkBuilder.considerExifParams = false;
        cachedArtworkBuilder.imageScaleType = 4;
        cachedArtworkBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        cachedArtworkBuilder.handler = new Handler();
        cachedArtworkOptions = cachedArtworkBuilder.build();

        // Captured once, so isInExternalStorage compares against the path as it was at class load.
        externalStoragePath = Environment.getExternalStorageDirectory().getPath();
    }
    /**
     * Declared after the static block, so it is set after thumbnailOptions and refers to that same
     * object.
     */
    public static final DisplayHelper defaultOptions = thumbnailOptions;

    public static boolean isInExternalStorage(String path) {
        if (path == null) {
            return false;
        }
        if (path.startsWith("file://")) {
            path = path.substring(7);
        }
        if (!path.startsWith("/")) {
            return false;
        }
        if (path.startsWith(externalStoragePath)) {
            return true;
        }
        return false;
    }

    /**
     * URL-decodes the text, then Base64-decodes it and reads the bytes as UTF-8; e.g. aGk%3D
     * becomes aGk= and then hi. If Base64 decoding fails, the URL-decoded text comes back. If URL
     * decoding fails, the input comes back unchanged.
     */
    public static String decodeUrlBase64(String encoded) {
        try {
            try {
                encoded = URLDecoder.decode(encoded, "UTF-8");
                String decoded = new String(Base64.decode(encoded, 0), "UTF-8");
                return decoded;
            } catch (Exception e) {
                e.printStackTrace();
                return encoded;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            return "";
        }
    }

    /**
     * Multiplies by the system display density and truncates; at density 2.625, 10 dp gives 26.25,
     * returned as 26.
     */
    public static int dpToPx(int dp) {
        return (int) (Resources.getSystem().getDisplayMetrics().density * dp);
    }

    /**
     * Tries each suffix in array order, first as the external storage subtitle folder plus the
     * media's file name, then beside the media file with its extension replaced. The first
     * existing file wins, so a _dwn.srt copy beats a plain .srt. Returns null when none exists or
     * anything throws.
     */
    public static String findSubtitleFile(String path) {
        try {
            String[] extensions = {"_dwn.srt", ".srt", ".ssa", ".ass", ".scc", ".stl", ".ttml", ".txt", ".smi"};
            int i = 0;
            for (int j = 0; j < extensions.length; j++) {
                String extension = extensions[j];
                File file = new File(Environment.getExternalStorageDirectory() + "/subtitle/" + FileUtils.getFileName(path) + extension);
                if (file.exists()) {
                    return file.getAbsolutePath();
                }
            }
            // For /sdcard/Movies/a.mp4 the base is /sdcard/Movies/a, so the second pass checks
            // /sdcard/Movies/a_dwn.srt, then /sdcard/Movies/a.srt and so on. A path without a
            // slash or a dot leaves the base empty.
            String basePath = "";
            try {
                if (path != null && path.contains("/")) {
                    if (path.contains(".")) {
                        basePath = path.substring(0, path.lastIndexOf("."));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            while (i < extensions.length) {
                String extension = extensions[i];
                File file = new File(basePath + extension);
                if (file.exists()) {
                    return file.getAbsolutePath();
                }
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isReadyState(BackgroundTask backgroundTask) {
        // A finished task is taken as the ready state; a null task is never ready.
        return backgroundTask != null && backgroundTask.status == BackgroundTask.FINISHED;
    }

    /**
     * Settings.canDrawOverlays exists only from API 23; below that, no runtime check is made and
     * true is returned.
     */
    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isRtlLayout(Resources resources) {
        // The configuration call needs API 17.
        return resources.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isLandscapeDevice(Context context) {
        // The value comes from whichever resource set the system picks for the current
        // configuration.
        return context.getResources().getBoolean(R.bool.islandscape);
    }

    /**
     * Catches Throwable, so an analytics failure never reaches the caller.
     */
    public static void postEvent(String event) {
        try {
            Analytics.getInstance().post(event);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public static void tintActionModeBar(Activity activity) {
        try {
            // Looks up the AppCompat action mode bar in the window's view tree; when it is not
            // present, nothing is tinted.
            View actionModeBar = activity.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_mode_bar);
            if (actionModeBar != null) {
                actionModeBar.setBackgroundColor(MyApplication.primaryColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the listener on every direct child but recurses only into LinearLayout and
     * RelativeLayout children, so views inside other ViewGroup types are not reached. The view
     * passed in gets no listener itself, and child TextViews are made non-focusable.
     */
    public static void setClickListenerRecursive(View view, View.OnClickListener onClickListener) {
        ViewGroup viewGroup = null;
        if (view instanceof ViewGroup) {
            viewGroup = (ViewGroup) view;
        }
        if (viewGroup != null) {
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = viewGroup.getChildAt(i);
                if ((childAt instanceof LinearLayout) || (childAt instanceof RelativeLayout)) {
                    setClickListenerRecursive(childAt, onClickListener);
                }
                if (childAt instanceof TextView) {
                    ((TextView) childAt).setFocusable(false);
                }
                childAt.setOnClickListener(onClickListener);
            }
        }
    }
}
