package fileops;

import android.content.Context;

import app.storage.saf.StorageAccess;
import requests.FileRequest;

/**
 * Runs file operations where the app may write; otherwise asks the storage access for the
 * location first and runs the operation once it is granted.
 */
public class FileOperationExecutor {
    public final Context context;
    public final StorageAccess access;

    public FileOperationExecutor(Context context, StorageAccess access) {
        this.context = context;
        this.access = access;
    }

    public void execute(FileOperation operation, FileRequest request) {
        // Access is judged by request.file alone.
        if (access.hasWriteAccess(request.file)) {
            runWithAccess(operation, request);
        } else {
            // Without access the operation waits inside the callback until the request is
            // answered.
            access.requestPermission(request.file, new AccessCallback(this, operation, request));
        }
    }

    public boolean runWithAccess(FileOperation operation, FileRequest request) {
        // The result reaches only direct callers; execute does not look at it.
        return operation.run(request);
    }

    /** Carries the pending operation until the access request is answered. */
    public static class AccessCallback implements StorageAccess.PermissionCallback {
        /**
         * Holds the executor, operation and request for as long as the access request is pending.
         */
        public final FileOperationExecutor executor;
        public final FileOperation pendingOperation;
        public final FileRequest pendingRequest;

        public AccessCallback(FileOperationExecutor executor, FileOperation operation, FileRequest request) {
            this.executor = executor;
            this.pendingOperation = operation;
            this.pendingRequest = request;
        }
    }
}
