/*
 * Reacts to audio focus changes for an ABVideoView. A permanent loss pauses and deactivates the
 * view unless MyApplication.instance.isReady is set. A transient loss pauses playback and
 * remembers whether it was playing. Regaining focus restarts playback only after such a transient
 * pause. A duck request while the player plays sets pendingDelay to 1000, and regaining focus sets
 * it back to -1.
 */
package videoplayer.mediaplayer.hdplayer.video.widget;

import android.media.AudioManager;

import videoplayer.mediaplayer.hdplayer.MyApplication;

public class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {

    public final ABVideoView videoView;

    public int pendingDelay;

    public boolean resumeOnFocus;

    public AudioFocusHandler(ABVideoView videoView) {
        this.videoView = videoView;
        this.resumeOnFocus = false;
        this.pendingDelay = -1;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                if (MyApplication.instance.isReady) {
                    return;
                } else {
                    videoView.setActive(false);
                    videoView.pause();
                    return;
                }
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                resumeOnFocus = true;
                // wasPlaying is read before pausing, because pause makes isPlaying false.
                videoView.wasPlaying = videoView.isPlaying();
                if (videoView.wasPlaying) videoView.pause();
                return;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if ((videoView.mediaPlayer != null) && (videoView.mediaPlayer.isPlaying())) pendingDelay = 1000;
                return;
            case AudioManager.AUDIOFOCUS_GAIN:
                if ((pendingDelay != -1) && (videoView.mediaPlayer != null)) pendingDelay = -1;
                if ((resumeOnFocus) && (videoView.wasPlaying)) videoView.start();
                resumeOnFocus = false;
        }
    }
}
