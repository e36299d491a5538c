package storage;

import android.app.Activity;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

import documents.SafDocumentUtils;

/**
 * Write access to storage the app cannot reach through plain files, through a document tree the
 * user picked (request code 818); the grant is kept as a persisted URI permission.
 */
public class StorageHelper {
    public static final int REQUEST_TREE = 818;

    public final Activity activity;

    public StorageHelper(Activity activity) {
        this.activity = activity;
    }

    /** True once a tree with write access has been granted. */
    public boolean hasAccess() {
        // Any persisted write grant counts, whatever tree it covers.
        for (UriPermission permission : activity.getContentResolver().getPersistedUriPermissions()) {
            if (permission.isWritePermission()) return true;
        }
        return false;
    }

    /** The file's document in a granted tree, or null (also when the task was cancelled). */
    public DocumentFile findDocumentFile(AsyncTask<?, ?, ?> task, File file) {
        // A cancelled task skips the lookup.
        if (task != null && task.isCancelled()) return null;
        return SafDocumentUtils.findDocument(activity, file);
    }

    /** Keeps the tree picked in answer to request 818. */
    public void handleResult(Intent data) {
        // No result data or no URI, as when the picker is closed, keeps nothing.
        Uri treeUri = data == null ? null : data.getData();
        if (treeUri == null) return;
        // Persisted so the grant outlasts a restart and shows up in hasAccess.
        activity.getContentResolver().takePersistableUriPermission(treeUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }
}
