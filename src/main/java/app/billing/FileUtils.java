package app.billing;

import java.text.DecimalFormat;

public class FileUtils {

    private static final String[] UNITS =
            new String[] {"B", "KB", "MB", "GB", "TB"};

    public static String formatFileSize(long fileSize) {
        // Zero and negative sizes give an empty string rather than "0 B".
        if (fileSize <= 0) {
            return "";
        }

        double size = fileSize;
        // Base-1024 log picks the unit: 1536 gives 1.06, so index 1 and "1.5 KB".
        int unit = (int) (Math.log10(size) / Math.log10(1024));

        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, unit))
                + " " + UNITS[unit];
    }

    /**
     * Gets the lower-case extension of a file name.
     * <br><br>The output for the path "D:/java/2/Video.mp4?m=x" will be "mp4?m=x".
     *
     * @param name the filename
     * @return extension
     */
    public static String getFileExtension(String name) {
        if (name == null)
            return null;

        // No dot or a leading dot gives null; "Video.MP4" gives "mp4" and "a." gives "".
        int i = name.lastIndexOf('.');
        // if it is the first char or not exists
        return i > 0 ? name.substring(++i).toLowerCase() : null;
    }

    /**
     * Gets the name of file.
     *
     * @param filename the filename
     * @return name of the file without the path
     */
    public static String getFileName(String filename) {
        if (filename == null) {
            return "";
        }

        // "/a/b.mp4" gives "b.mp4"; a trailing slash gives "" and no slash returns the input
        // unchanged.
        int index = filename.lastIndexOf('/');
        if (index > -1) {
            ++index;
            filename = filename.substring(index);
        }

        return filename;
    }
}
