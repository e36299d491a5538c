/*
 * Toggles the shared music service on click, pausing it when playing and starting it otherwise.
 * With no bound service nothing happens, and remote errors are only printed.
 */
package app.media.helpers;

import android.view.View;

import app.musicservice.aidl.MusicServiceInterface;

public class PlayPauseClickListener implements View.OnClickListener {

    public void onClick(View view) {
        MusicServiceInterface musicService = MusicUtils.service;
        if (musicService != null) {
            try {
                if (musicService.isPlaying()) {
                    MusicUtils.service.pause();
                } else {
                    MusicUtils.service.play();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
