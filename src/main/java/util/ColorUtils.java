package util;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.List;
import java.util.Locale;

/**
 * Small shared helpers: theme colour derivation, mount-path prefix tests, duration text and
 * thumbnail scaling.
 */
public class ColorUtils {

    /** One colour channel scaled down by the factor: (1 - f) of its value. */
    public static int adjustChannel(int channel, double f) {
        // A factor of 0 keeps the channel and 1 makes it 0; the cast truncates. For example, 200
        // with 0.25 gives 150.
        return (int) (channel * (1d - f));
    }

    /** Each RGB channel darkened by the factor; alpha is kept. */
    public static int darkenColor(int color, double f) {
        return Color.argb(Color.alpha(color), adjustChannel(Color.red(color), f),
                adjustChannel(Color.green(color), f), adjustChannel(Color.blue(color), f));
    }

    /** Each RGB channel moved toward 255 by the factor; alpha is kept. */
    public static int lightenColor(int color, double f) {
        return Color.argb(Color.alpha(color), lightenChannel(Color.red(color), f),
                lightenChannel(Color.green(color), f), lightenChannel(Color.blue(color), f));
    }

    private static int lightenChannel(int channel, double f) {
        // For example, 100 with 0.5 gives 100 + 77.5, truncated to 177.
        return (int) (channel + (255 - channel) * f);
    }

    /** The darker shade used for dialog and bar backgrounds. */
    public static int adjustColor(int color, double f) {
        return darkenColor(color, f);
    }

    /** The darker shade used for dialog and path-bar backgrounds. */
    public static int darkerShade(int color, double f) {
        return darkenColor(color, f);
    }

    /** True when s starts with one of the prefixes. */
    public static boolean startsWithAny(String[] prefixes, String s) {
        // A null string matches nothing, and an empty prefix matches any non-null string.
        if (s == null) return false;
        for (String prefix : prefixes) {
            if (s.startsWith(prefix)) return true;
        }
        return false;
    }

    public static boolean matchesAny(String[] prefixes, String s) {
        return startsWithAny(prefixes, s);
    }

    /** Index of the first path whose last segment equals name, or -1. */
    public static int indexOfEntry(List<String> paths, String name) {
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            // A path without '/' is compared whole, since lastIndexOf gives -1 and the substring
            // starts at 0. Null entries are skipped.
            if (path != null && path.substring(path.lastIndexOf('/') + 1).equals(name)) return i;
        }
        return -1;
    }

    public static int indexOfMatch(List<String> paths, String name) {
        return indexOfEntry(paths, name);
    }

    /** "m:ss", or "h:mm:ss" from one hour on. */
    public static String formatDuration(long ms) {
        long seconds = ms / 1000;
        // Parts of a second are dropped. For example, 3,725,000 ms is 3725 s: h 1, m 2, s 5, shown
        // as "1:02:05".
        long h = seconds / 3600, m = (seconds / 60) % 60, s = seconds % 60;
        if (h > 0) return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        return String.format(Locale.US, "%d:%02d", m, s);
    }

    /** The bitmap scaled to the width with its aspect ratio kept; null stays null. */
    public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        // A zero source width would divide by zero below, and a non-positive target width can't be
        // scaled to, so both return the input as is.
        if (bitmap == null || width <= 0 || bitmap.getWidth() == 0) return bitmap;
        // For example, 400x300 at width 200 becomes 200x150. The height is at least 1, so a very
        // wide image still scales.
        int height = Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
