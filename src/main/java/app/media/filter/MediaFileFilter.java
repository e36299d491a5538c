/*
 * Decides which entries a directory listing keeps. Hidden entries go first unless allowed,
 * directories pass, and files pass by their lowercase extension checked against the FileExtensions
 * sets that the filter type picks.
 */
package app.media.filter;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

public class MediaFileFilter implements FileFilter {
    public final boolean showHidden;
    public final String filterType;

    public MediaFileFilter(String filterType, boolean showHidden) {
        this.filterType = filterType;
        this.showHidden = showHidden;
    }

    @Override
    public boolean accept(File file) {
        // Hidden entries, directories included, are rejected unless showHidden is set.
        if (!showHidden && file.isHidden()) return false;
        if (!file.isDirectory()) {
            // Locale.ENGLISH keeps lowercasing independent of the device locale; the extension
            // keeps its dot, e.g. "Clip.MP4" gives ".mp4".
            String filename = file.getName().toLowerCase(Locale.ENGLISH);
            int i = filename.lastIndexOf(".");
            // Names without a dot are rejected.
            if (i == -1) return false;
            String ext = filename.substring(i);
            if (ext == null) return false;
            boolean result = false;
            switch (filterType) {
                case "excludecomon" -> {
                    result = !FileExtensions.EXCLUDED.contains(ext) && FileExtensions.VIDEO.contains(ext);
                }
                case "lock" -> {
                    result = FileExtensions.LOCKED.contains(ext);
                }
                case "video" -> {
                    result = FileExtensions.VIDEO.contains(ext);
                }
                case "all_media" -> {
                    result = FileExtensions.AUDIO.contains(ext) || FileExtensions.VIDEO.contains(ext) || FileExtensions.OTHER.contains(ext);
                }
                // Any other filter type accepts no files.
                default -> {
                }
            }
            return result;
        } else return true;
    }
}
