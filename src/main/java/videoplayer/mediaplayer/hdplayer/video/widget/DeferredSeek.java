/*
 * Runnable that moves the video view to a fixed position, skipping the seek once the Activity is
 * finishing or the view is released.
 */
package videoplayer.mediaplayer.hdplayer.video.widget;

import android.app.Activity;

public class DeferredSeek implements Runnable {

    public final ABVideoView view;

    public final long position;

    public DeferredSeek(ABVideoView view, long position) {
        this.view = view;
        this.position = position;
    }

    @Override
    public void run() {
        // view.context must be an Activity for this cast.
        if (!((Activity) view.context).isFinishing() & !view.released) {
            view.seekTo(position);
        }
    }
}
