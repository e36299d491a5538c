/*
 * Click handler that plays the previewed track through MusicUtils.playAll as a one-track list from
 * index 0, leaving the preview activity open; track ids below 1 are ignored.
 */
package app.audio.listeners;

import android.view.View;

import app.media.helpers.MusicUtils;

import videoplayer.mediaplayer.hdplayer.audio.activity.AudioPreviewActivityJTN;

public class AudioPlayClickListener implements View.OnClickListener {
    public final AudioPreviewActivityJTN activity;
    public AudioPlayClickListener(AudioPreviewActivityJTN activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        if (activity.trackId < 1) return;
        MusicUtils.playAll(activity, new long[] {activity.trackId}, 0, false);
    }
}
