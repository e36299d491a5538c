/*
 * UI-thread Runnable that shows a capture task's frame in a view, reading task.frame only when run
 * executes and skipping a null view.
 */
package app.thumbnail;

import android.widget.ImageView;

public class BitmapUpdater implements Runnable {
    // 图片
    public final VideoCaptureManager.CaptureTask task;
    public final ImageView view;

    public BitmapUpdater(VideoCaptureManager.CaptureTask task, ImageView view) {
        this.task = task;
        this.view = view;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (view != null) {
            view.setImageBitmap(task.frame);
        }
    }
}
