package playback;

import android.content.Context;

import app.media.helpers.MusicUtils;

/**
 * Notes the music play state each time MainActivity resumes or hears that it changed. The code
 * gives it no other use.
 */
public class PlaybackTracker {
    public static boolean playing;
    public static long updatedAt;

    /**
     * Records only the play state and when it was read; context and fromResume are not used.
     */
    public static void updateState(Context context, boolean fromResume) {
        playing = MusicUtils.isMusicPlaying();
        updatedAt = System.currentTimeMillis();
    }
}
