package videoplayer.mediaplayer.hdplayer.video.activity;

import app.model.FileListHolder;
import types.GenericType;

/**
 * Binds GenericType to FileListHolder; the constructor keeps no reference to the activity.
 */
class VideoPlayerAdapter extends GenericType<FileListHolder> {
    public VideoPlayerAdapter(VideoPlayerActivityJTN act) {
    }
}
