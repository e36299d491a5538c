/*
 * Click handler on the audio preview screen that asks to delete the previewed track. It wraps the
 * activity's track id in a one-element array, turns that into file paths through MusicUtils, and
 * hands the paths to MediaFileUtils.confirmDeleteFiles.
 */
package app.audio.listeners;

import android.view.View;

import app.browser.MediaFileUtils;
import app.media.helpers.MusicUtils;

import videoplayer.mediaplayer.hdplayer.audio.activity.AudioPreviewActivityJTN;

public class AudioActionClickListener implements View.OnClickListener {
    public final AudioPreviewActivityJTN activity;

    public AudioActionClickListener(AudioPreviewActivityJTN activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            // Ids below 1 are skipped, so nothing is resolved and no delete is offered.
            if (activity.trackId < 1) return;
            long[] trackIds = new long[] {activity.trackId};
            MediaFileUtils.confirmDeleteFiles(activity, MusicUtils.getTrackPaths(activity, trackIds));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
