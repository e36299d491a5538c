/*
 * Handles a tap in an audio track list dialog: the tapped row is mapped to a track id, that track
 * is selected on the activity, the id is saved under a key built from the current video path,
 * playback is refreshed and the dialog closes.
 */
package app.player.dialogs;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import java.util.ArrayList;

import app.model.ListRow;

import videoplayer.mediaplayer.hdplayer.video.activity.VideoPlayerActivityJTN;

public class AudioTrackListener implements DialogInterface.OnClickListener {

    public final VideoPlayerActivityJTN activity;
    public final ArrayList tracks;

    public AudioTrackListener(VideoPlayerActivityJTN activity, ArrayList tracks) {
        this.activity = activity;
        this.tracks = tracks;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The dialog index only locates the row; the stored ListRow position is the track id, so
        // list order may differ from track numbering.
        int trackId = ((ListRow) tracks.get(which)).position;

        // 2 selects an audio track
        activity.selectTrack(trackId, MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);

        // Remember the chosen audio track for this video
        SharedPreferences sharedPreferences = activity.localPrefs;
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(activity.currentPath + "audio_track", trackId);
            editor.apply();
        }

        activity.videoView.refreshPlayback();

        dialog.dismiss();
    }
}
