/*
 * Stores bitmaps and raw streams as files in one folder, each named by the MD5 hex of its key.
 * Both save paths write a sibling .tmp file first, and commit renames it onto the final name only
 * when the write succeeded. As a result, get never finds a half-written file under the final name.
 */
package app.cache;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import thumbnail.ThumbnailLoader;

/**
 * DiskCache over one folder, a file per key named by the key's MD5. A file older than validSpan ms
 * (when above 0) is deleted on get. get always returns the key's File, which may not exist.
 */
public class FileDiskCache implements DiskCache {
    public final File dir;
    public final long validSpan;

    public FileDiskCache(File dir, long validSpan) {
        this.dir = dir;
        this.validSpan = validSpan;
    }

    @Override
    public File get(String key) {
        File file = new File(dir, fileName(key));
        // Example: with validSpan 86400000, a file last modified 90000000 ms ago is deleted, so
        // the returned File no longer exists; a validSpan of 0 or less keeps files forever.
        if (validSpan > 0 && file.exists() && System.currentTimeMillis() - file.lastModified() > validSpan) {
            file.delete();
        }
        return file;
    }

    @Override
    public boolean saveBitmap(String key, Bitmap bitmap) throws IOException {
        File tmp = tempFile(key);
        boolean saved;
        // try-with-resources flushes and closes the stream before commit renames the file; a false
        // result from compress makes commit delete the temp file.
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(tmp))) {
            saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return commit(tmp, key, saved);
    }

    /** Copies the stream into the key's file; the callback may stop the copy, which then saves nothing. */
    @Override
    public boolean saveStream(String key, InputStream stream, ThumbnailLoader.Callback callback) throws IOException {
        File tmp = tempFile(key);
        boolean saved = true;
        // available() is only the stream's own estimate and may be 0, so the total given to the
        // callback can be smaller than current.
        int total = stream.available();
        int current = 0;
        byte[] buffer = new byte[32 * 1024];
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(tmp))) {
            int count;
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                current += count;
                if (callback != null && !callback.onBytesCopied(current, total)) {
                    saved = false;
                    break;
                }
            }
        }
        return commit(tmp, key, saved);
    }

    private File tempFile(String key) {
        // The folder is made on first save; an existing folder simply leaves mkdirs returning
        // false.
        dir.mkdirs();
        return new File(dir, fileName(key) + ".tmp");
    }

    private boolean commit(File tmp, String key, boolean saved) {
        if (saved) {
            // A failed rename also counts as not saved, so the temp file is removed then too.
            saved = tmp.renameTo(new File(dir, fileName(key)));
        }
        if (!saved) {
            tmp.delete();
        }
        return saved;
    }

    private static String fileName(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            // %032x left-pads with zeros, so a digest with leading zero bytes still gives 32
            // characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | IOException e) {
            return Integer.toHexString(key.hashCode());
        }
    }
}
