/*
 * Handles a tap in a subtitle track list dialog: it turns subtitles on, selects the chosen
 * embedded track, saves the track id and a fixed subtitle file marker under per-video keys,
 * refreshes playback and closes the dialog.
 */
package app.player.dialogs;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import java.util.ArrayList;

import app.model.ListRow;

import videoplayer.mediaplayer.hdplayer.video.activity.VideoPlayerActivityJTN;

public class SubtitleTrackListener implements DialogInterface.OnClickListener {

    public final VideoPlayerActivityJTN activity;
    public final ArrayList tracks;

    public SubtitleTrackListener(VideoPlayerActivityJTN activity, ArrayList tracks) {
        this.activity = activity;
        this.tracks = tracks;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // As with audio, the ListRow position rather than the tapped index is the track id that is
        // selected and stored.
        int trackId = ((ListRow) tracks.get(which)).position;

        activity.setSubtitlesEnabled(true);
        // 3 selects a subtitle track
        activity.selectTrack(trackId, MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);

        // Remember the chosen embedded subtitle track for this video
        SharedPreferences sharedPreferences = activity.localPrefs;
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(activity.currentPath + "sub_track", trackId);
            // Both keys start with the current path, so each video keeps its own subtitle choice.
            editor.putString(activity.currentPath + "subpathfile", "sbflemis");
            editor.apply();
        }

        activity.videoView.refreshPlayback();

        dialog.dismiss();
    }
}
