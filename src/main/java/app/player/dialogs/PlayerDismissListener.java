/*
 * Resumes playback when a dialog closes, but only while the activity's resumeAfterDialog flag is
 * set; otherwise the player stays as it was.
 */
package app.player.dialogs;

import android.content.DialogInterface;

import videoplayer.mediaplayer.hdplayer.video.activity.VideoPlayerActivityJTN;

public class PlayerDismissListener implements DialogInterface.OnDismissListener {

    public final VideoPlayerActivityJTN activity;

    public PlayerDismissListener(VideoPlayerActivityJTN activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (activity.resumeAfterDialog) {
            activity.resumePlayback();
        }
    }
}
