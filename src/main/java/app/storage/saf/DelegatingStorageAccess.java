/*
 * Implements StorageAccess by building a SafStorageAccess from the given context and forwarding
 * all three calls to it unchanged. The delegate is fixed at construction, so every call reaches
 * the same instance.
 */
package app.storage.saf;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;

public class DelegatingStorageAccess implements StorageAccess {

    public final StorageAccess delegate;

    public DelegatingStorageAccess(Context context) {
        this.delegate = new SafStorageAccess(context);
    }

    @Override
    public void requestPermission(@NonNull File file, @NonNull StorageAccess.PermissionCallback callback) {
        delegate.requestPermission(file, callback);
    }

    @Override
    public boolean isSupported() {
        return delegate.isSupported();
    }

    @Override
    public boolean hasWriteAccess(@NonNull File file) {
        return delegate.hasWriteAccess(file);
    }
}
