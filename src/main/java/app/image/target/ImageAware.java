package app.image.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import imageload.ImageRequest;

/**
 * Represents aware of image size, image view reference. Used for receive image load task result, when task was
 * completed.
 */
public interface ImageAware {
	/**
	 * Request this target was bound to; the result delivered to the setters below is for it.
	 */
	ImageRequest getRequest();

	/**
	 * Returns false when the result could not be applied, so the caller can tell delivery failed.
	 */
	boolean setDrawable(Drawable drawable);
	boolean setBitmap(Bitmap bitmap);

	int getWidth();

	int getHeight();

	public boolean isCollected();

	int getId();

	View getView();
}
