package videoplayer.mediaplayer.hdplayer.video.activity;

import app.model.FileListHolder;
import com.google.gson.reflect.TypeToken;

/**
 * Binds TypeToken to FileListHolder; the constructor keeps no reference to the activity.
 */
class VideoPlayerAdapter extends TypeToken<FileListHolder> {
    public VideoPlayerAdapter(VideoPlayerActivityJTN act) {
    }
}
