/*
 * Decides whether a file's location is writable and asks the user for access when it is not.
 * hasWriteAccess first checks the persisted tree permissions held by the content resolver, then
 * falls back to writing a probe file near the target. requestPermission registers a one-shot local
 * broadcast receiver and launches SafPermissionActivity. On the result broadcast it either runs
 * the pending operation or calls onDenied through a FileOperationExecutor.AccessCallback, which
 * the passed callback must be, or the cast fails.
 */
package app.storage.saf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriPermission;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import documents.SafDocumentUtils;
import fileops.FileOperationExecutor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.support.Operations.Acitivity.SafPermissionActivity;

public class SafStorageAccess implements StorageAccess {

    public final Context appContext;

    public SafStorageAccess(Context appContext) {
        // Keeps only the application context, so this object does not hold a reference to any
        // activity passed in.
        this.appContext = appContext.getApplicationContext();
    }

    @Override
    public void requestPermission(@NonNull final File file, @NonNull final StorageAccess.PermissionCallback callback) {
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(appContext);

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregisters first, so the receiver handles exactly one result broadcast.
                broadcastManager.unregisterReceiver(this);
                // There are three outcomes. If access now exists, the pending operation runs. If
                // the SAF_GRANTED extra is missing or false, onDenied is called. If access was
                // granted but the file is still not writable, the wrong_dir toast is shown and the
                // operation then runs anyway.
                if (hasWriteAccess(file))
                    ((FileOperationExecutor.AccessCallback) callback).executor.runWithAccess(((FileOperationExecutor.AccessCallback) callback).pendingOperation, ((FileOperationExecutor.AccessCallback) callback).pendingRequest);
                else if (!intent.getBooleanExtra("com.jithlayer.SAF_GRANTED", false))
                    ((FileOperationExecutor.AccessCallback) callback).pendingOperation.onDenied();
                else {
                    FileOperationExecutor.AccessCallback accessCallback = (FileOperationExecutor.AccessCallback) callback;

                    Toast.makeText(accessCallback.executor.context, accessCallback.executor.context.getString(R.string.wrong_dir), Toast.LENGTH_LONG).show();

                    ((FileOperationExecutor.AccessCallback) callback).executor.runWithAccess(((FileOperationExecutor.AccessCallback) callback).pendingOperation, ((FileOperationExecutor.AccessCallback) callback).pendingRequest);
                }
            }
        };

        // Registers before starting the activity, so a result broadcast sent immediately is not
        // missed.
        broadcastManager.registerReceiver(
                receiver, new IntentFilter("com.jithlayer.SAF_RESULT"));

        Intent permissionRequestIntent = new Intent(appContext, SafPermissionActivity.class);
        // Required because startActivity is called on the application context rather than on an
        // activity.
        permissionRequestIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(permissionRequestIntent);
    }

    @Override
    public boolean hasWriteAccess(@NonNull File file) {
        boolean writeGranted = false;
        // One persisted permission that is writable and whose tree contains the file's document
        // path is enough; the loop stops at the first match.
        for (UriPermission permission : appContext.getContentResolver().getPersistedUriPermissions()) {
            boolean inTree = SafDocumentUtils.isInTree(
                    SafDocumentUtils.documentPathOf(file, appContext),
                    DocumentFile.fromTreeUri(appContext, permission.getUri()));

            // Check if we got permission.
            if (permission.isWritePermission() && inTree) {
                writeGranted = true;
                break;
            }
        }

        // Without a matching grant, falls back to an actual write probe.
        return writeGranted || probeWriteAccess(file);
    }

    /**
     * Probes inside the file's parent. If the parent is missing, it recurses upward; for a/b/c
     * with a/b absent, the probe runs in a. It returns false once no parent remains.
     */
    public final boolean probeWriteAccess(File file) {
        File parent = file.getParentFile();
        if (parent == null)
            return false;

        if (!parent.exists()) {
            return probeWriteAccess(parent);
        }

        // Picks the first unused name, so if WriteAccessCheck0 exists it tries WriteAccessCheck1,
        // and the probe never touches an existing file.
        int suffix = 0;
        File checkFile;
        while ((checkFile = new File(parent, String.format(Locale.ROOT, "WriteAccessCheck%d", suffix++))).exists()) {
        }

        // First attempt via real File object
        boolean fileWriteTest = tryFileWrite(checkFile);

        // Plain file writing failed, so it tries creating the probe through the document APIs with
        // a png mime type.
        if (!fileWriteTest) {
            if (checkFile.exists()) {
                throw new IllegalArgumentException("File must not exist. Use findFile() instead.");
            }
            // Try document SAF attempt, maybe it will be successful
            DocumentFile docFile = SafDocumentUtils.createDocument(appContext, checkFile, "image/png", true);
            if (docFile != null && docFile.canWrite() && checkFile.exists())
                fileWriteTest = true;
        }

        // Removes the probe whether or not the write succeeded.
        deleteFile(checkFile);

        return fileWriteTest;
    }

    /**
     * Opening for append creates the file if it is missing; the result is canWrite. newFileCreated
     * is true when the file did not exist beforehand, and in that case finally deletes it again.
     */
    private boolean tryFileWrite(File checkFile) {
        boolean newFileCreated = false;
        if (!checkFile.exists()) {
            newFileCreated = !checkFile.exists();
        }

        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(checkFile, true);
        } catch (FileNotFoundException e) {
            return false;
        }
        // Close failures are ignored; only whether the open succeeded affects the result.
        try {
            fileOutputStream.close();
        } catch (IOException ignored) {
        }

        try {
            return checkFile.canWrite();
        } finally {
            if (newFileCreated) {
                checkFile.delete();
            }
        }
    }

    /**
     * Tries SafDocumentUtils.deleteFile first, and deletes the matching DocumentFile when that
     * returns false.
     */
    private void deleteFile(File file) {
        if (file.exists()){
            boolean deleted = SafDocumentUtils.deleteFile(file);

            if (!deleted) {
                DocumentFile document = SafDocumentUtils.findDocument(appContext, file);
                if (document != null)
                    deleted = document.delete();
            }

            if (deleted) {
                file.exists();
            }
        }
    }

    @Override
    public boolean isSupported() {
        // Reports support unconditionally.
        return true;
    }

}
