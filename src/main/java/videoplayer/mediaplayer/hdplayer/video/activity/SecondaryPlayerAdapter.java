package videoplayer.mediaplayer.hdplayer.video.activity;

import app.model.IntTriple;
import com.google.gson.reflect.TypeToken;

/**
 * Binds TypeToken to IntTriple; the constructor keeps no reference to the activity.
 */
class SecondaryPlayerAdapter extends TypeToken<IntTriple> {
    public SecondaryPlayerAdapter(VideoPlayerActivityJTN act) {
    }
}
