/*
 * Reacts to a decoder dialog choice by reopening the current video with the matching decoder,
 * saving that choice per video and restarting playback. Nothing happens when the checked row
 * equals the position the dialog opened with.
 */
package app.player.dialogs;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import videoplayer.mediaplayer.hdplayer.video.activity.VideoPlayerActivityJTN;
import videoplayer.mediaplayer.hdplayer.video.widget.ABVideoView;

public class DecoderChoiceListener implements DialogInterface.OnClickListener {

    public final VideoPlayerActivityJTN activity;
    public final int checkedPosition;

    public DecoderChoiceListener(VideoPlayerActivityJTN activity, int checkedPosition) {
        this.activity = activity;
        this.checkedPosition = checkedPosition;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();

        // The choice is read from the list view's checked position, not from the which argument.
        int selectedOption = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

        if (selectedOption != checkedPosition) {
            ABVideoView videoView = activity.videoView;
            boolean swap = false;
            // Row 0 clears alternateDecoder and any other row sets it; for example, picking row 1
            // when the dialog opened on row 0 gives swap true and reopens the video.
            if (selectedOption != 0) {
                swap = true;
            }
            videoView.alternateDecoder = swap;
            videoView.openVideo(videoView.videoPath, true);

            // Persist the decoder choice for this video
            String videoPath = videoView.videoPath;
            SharedPreferences sharedPreferences = videoView.preferences;
            // The choice is saved only if openVideo left a media player in place.
            if (sharedPreferences != null && videoPath != null && videoView.mediaPlayer != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(videoPath + "decodr", swap);
                editor.commit();
            }

            videoView.startPlayback();
        }
    }
}
