package fileops;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

import requests.FileRequest;
import videoplayer.mediaplayer.hdplayer.R;

/**
 * A change to files: the plain file API first, the granted document tree when that fails, then
 * the media store is told.
 */
public abstract class FileOperation {
    public final Context context;

    protected FileOperation(Context context) {
        this.context = context;
    }

    /** Returns true when the request was carried out. */
    public abstract boolean run(FileRequest request);

    /** Write access was refused. */
    public void onDenied() {
        // Short notice only; the operation is not retried.
        Toast.makeText(context, R.string.write_access, Toast.LENGTH_SHORT).show();
    }

    /** Drops the media store row of a path that is gone. */
    protected void forget(File file) {
        try {
            // Removes the row whose stored path equals the file's absolute path.
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        } catch (Exception e) {
            e.printStackTrace();
        }
        scan(file);
    }

    protected void scan(File file) {
        // Asks the media scanner to look at the path again.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
