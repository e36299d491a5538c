package videoplayer.mediaplayer.hdplayer.video.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

/**
 * The video widget of the popup window. It lives in a service window, so it never prompts, and
 * every file it opens starts playing once prepared.
 */
public class ABVideoView_flot extends ABVideoView {

    /** The same "localpref" file as preferences. */
    public SharedPreferences prefs;

    public ABVideoView_flot(Context context) {
        super(context);
        prefs = preferences;
    }

    public ABVideoView_flot(Context context, AttributeSet attrs) {
        super(context, attrs);
        prefs = preferences;
    }

    @Override
    public void openVideo() {
        super.openVideo();
        // Any state other than -1 gets the target that starts playback once preparation ends, so a
        // popup file plays without a separate start call.
        if (currentState != -1) targetState = 3;
    }
}
