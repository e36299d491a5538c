/*
 * On dialog dismissal, calls resumePlayback only when the activity's resumeAfterDialog flag is
 * true, so closing the dialog otherwise leaves playback untouched.
 */
package app.player.dialogs;

import android.content.DialogInterface;

import videoplayer.mediaplayer.hdplayer.video.activity.VideoPlayerActivityJTN;

public class ResumeOnDismissListener implements DialogInterface.OnDismissListener {

    public final VideoPlayerActivityJTN activity;

    public ResumeOnDismissListener(VideoPlayerActivityJTN activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (activity.resumeAfterDialog) {
            activity.resumePlayback();
        }
    }
}
