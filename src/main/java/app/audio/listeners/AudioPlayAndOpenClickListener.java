/*
 * Click handler that moves the previewed track into full playback. It queues the single track
 * through MusicUtils.playAll from index 0, stops the preview, opens MainActivity and then finishes
 * the preview activity.
 */
package app.audio.listeners;

import android.content.Intent;
import android.view.View;

import app.media.helpers.MusicUtils;

import videoplayer.mediaplayer.hdplayer.activity.MainActivity;
import videoplayer.mediaplayer.hdplayer.audio.activity.AudioPreviewActivityJTN;

public class AudioPlayAndOpenClickListener implements View.OnClickListener {
    public final AudioPreviewActivityJTN activity;

    public AudioPlayAndOpenClickListener(AudioPreviewActivityJTN activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Both a bound music service and a track id of at least 1 are required; otherwise the
        // click is ignored.
        if (activity.musicService != null && activity.trackId >= 1) {
            MusicUtils.playAll(activity, new long[] {activity.trackId}, 0, false);
            activity.stopPreview();
            activity.startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        }
    }
}
