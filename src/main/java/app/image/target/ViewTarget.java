/*
 * Base image target that holds its view through a weak reference, so this target does not keep the
 * view alive, and shows finished images in it as an ImageView. Both setters act only on the main
 * thread and only while the view still exists, and return false otherwise.
 */
package app.image.target;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class ViewTarget implements ImageAware {

	public Reference<View> viewRef;
	public boolean active;

	public ViewTarget(View view) {
		if (view == null) throw new IllegalArgumentException("view must not be null");
		this.viewRef = new WeakReference<View>(view);
		active = true;
	}

    @Override public boolean isCollected() {
		return viewRef.get() == null;
	}

	@Override
	public boolean setDrawable(Drawable image) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			View view = viewRef.get();
			if (view != null) {
				ImageView iv = (ImageView) view;
				iv.setImageDrawable(image);

				if (image instanceof AnimationDrawable) {
					((AnimationDrawable) image).start();
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean setBitmap(Bitmap image) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			View view = viewRef.get();
			if (view != null) {
				ImageView iv = (ImageView) view;
				iv.setImageBitmap(image);

				return true;
			}
		}
		return false;
	}

	/**
	 * While the view lives, the id is the view's hash, so targets wrapping the same view share an
	 * id. Once the view is collected, the id falls back to this target's own identity hash.
	 */
	@Override public int getId() {
		View view = viewRef.get();
		return view == null ? super.hashCode() : view.hashCode();
	}
}
