package app.media.helpers;

import android.view.View;

public class PlaybackRestartClickListener implements View.OnClickListener {

    public void onClick(View view) {
        try {
            // Moves the first queue item to the largest index; failures, including an unbound
            // service, are ignored.
            PlayerHolder.musicService.moveQueueItem(0, Integer.MAX_VALUE);
        } catch (Exception e) {
        }
    }
}
