package videoplayer.mediaplayer.hdplayer.video.activity;

import app.model.IntTriple;
import types.GenericType;

/**
 * Binds GenericType to IntTriple; the constructor keeps no reference to the activity.
 */
class SecondaryPlayerAdapter extends GenericType<IntTriple> {
    public SecondaryPlayerAdapter(VideoPlayerActivityJTN act) {
    }
}
