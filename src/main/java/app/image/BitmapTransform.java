package app.image;

import android.graphics.Bitmap;

/**
 * Has a single abstract method, so a lambda can implement it.
 */
public interface BitmapTransform {

    /**
     * Applies transformations on the specified source bitmap.
     *
     * @param bitmap The original bitmap to apply transformations on.
     * @return The bitmap resulting from transformations.
     */
    Bitmap apply(Bitmap bitmap);
}
