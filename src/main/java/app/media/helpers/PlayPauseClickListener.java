package app.media.helpers;

import android.view.View;

import app.musicservice.aidl.MusicServiceInterface;

/**
 * Toggles playback on the bound music service; does nothing while no service is bound.
 */
public class PlayPauseClickListener implements View.OnClickListener {

    public void onClick(View view) {
        MusicServiceInterface musicService = PlayerHolder.musicService;
        if (musicService != null) {
            try {
                if (musicService.isPlaying()) {
                    PlayerHolder.musicService.pause();
                } else {
                    PlayerHolder.musicService.play();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
