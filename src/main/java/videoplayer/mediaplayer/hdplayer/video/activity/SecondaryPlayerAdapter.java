package videoplayer.mediaplayer.hdplayer.video.activity;

import app.model.IntTriple;
import com.google.gson.reflect.TypeToken;

/**
 * Binds TypeToken to IntTriple; the constructor keeps no reference to the activity.
 */
class IntTripleTypeToken extends TypeToken<IntTriple> {
    public IntTripleTypeToken(VideoPlayerActivityJTN act) {
    }
}
