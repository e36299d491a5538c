package app.media.helpers;

import android.view.View;

public class PlaybackRestartClickListener implements View.OnClickListener {

    public void onClick(View view) {
        try {
            // Clears the whole queue; failures, including an unbound service, are ignored.
            MusicUtils.service.removeTrackRange(0, Integer.MAX_VALUE);
        } catch (Exception e) {
        }
    }
}
