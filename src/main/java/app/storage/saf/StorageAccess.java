package app.storage.saf;

import androidx.annotation.NonNull;

import java.io.File;

public interface StorageAccess {

    /**
     * Marker type with no methods; implementations cast it to the concrete callback they expect.
     */
    interface PermissionCallback {

    }

    boolean isSupported();

    /**
     * @return true if the specified file's location is writable
     */
    boolean hasWriteAccess(@NonNull File file);

    /**
     * @param callback This callback gets called when storage access is granted or denied.
     * @param file     file whose location needs write access.
     */
    void requestPermission(@NonNull File file, @NonNull PermissionCallback callback);
}
