/*
 * On click, waits 300 ms on the view's handler and then restarts playback from 0.
 */
package videoplayer.mediaplayer.hdplayer.video.widget;

import android.app.Activity;
import android.view.View;

public class DelayedRestartClick implements View.OnClickListener {

    public final ABVideoView view;

    public final long position;

    public DelayedRestartClick(ABVideoView view, long position) {
        this.view = view;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        view.handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The check runs when the delayed task fires, not at click time, so finishing or
                // releasing during the delay stops the restart.
                if (!((Activity) view.context).isFinishing() & !view.released) {
                    view.restartFrom(0);
                }
            }
        }, 300L);
    }
}
