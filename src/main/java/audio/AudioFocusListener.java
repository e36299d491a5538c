package audio;

import android.media.AudioManager;

import videoplayer.mediaplayer.hdplayer.video.services.VideoFlotServiceJTN;
import videoplayer.mediaplayer.hdplayer.video.services.VideoPlaybackServiceJTN;

/**
 * Audio focus of the background and popup video services: pauses on a loss and resumes on the
 * next gain when the loss paused playback.
 */
public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    public final VideoPlaybackServiceJTN playbackService;
    public final VideoFlotServiceJTN flotService;
    public boolean pausedByLoss;

    /**
     * Exactly one of the two services is set. Every branch chooses by checking playbackService !=
     * null.
     */
    public AudioFocusListener(VideoPlaybackServiceJTN service) {
        this.playbackService = service;
        this.flotService = null;
    }

    public AudioFocusListener(VideoFlotServiceJTN service) {
        this.playbackService = null;
        this.flotService = service;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
            // AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK has no case, so a ducking request does not pause.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                boolean playing = playbackService != null ? playbackService.playing : flotService.isPlaying();
                if (playing) {
                    // Only a transient loss gives focus back later; a permanent one does not resume.
                    pausedByLoss = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
                    if (playbackService != null) playbackService.pausePlayback();
                    else flotService.pausePlayback();
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                if (pausedByLoss) {
                    // Cleared before resuming, so one pause is resumed at most once.
                    pausedByLoss = false;
                    if (playbackService != null) playbackService.resumePlayback();
                    else flotService.resumePlayback();
                }
                break;
        }
    }
}
