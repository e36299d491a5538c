/*
 * Single-method callback that receives one non-null file path string.
 */
package app.util.callbacks;

import androidx.annotation.NonNull;

public interface PathConsumer {
    void accept(@NonNull String path);
}
