/*
 * Declares the calls the video widgets and services use to play media. A source is given either as
 * a uri with request headers or as an Idatasource, then prepared synchronously or asynchronously
 * before start, pause, seekTo and stop control playback. Video goes to a SurfaceHolder or a
 * Surface, and the video size and track getters describe the prepared source. Results come back
 * through the nested listener interfaces, each of which receives the engine itself as its first
 * argument.
 */
package engine;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.android.media.video.player.misc.Idatasource;

import java.io.IOException;
import java.util.Map;

/**
 * The player interface the video widgets and services drive; abMediaPlayer implements it.
 */
public interface MediaPlayerEngine {

    /**
     * headers is a map of request header names to values, sent with the uri.
     */
    void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException;

    void setDataSource(Idatasource dataSource) throws IOException;

    String getDataSource();

    void prepare() throws IOException;

    void prepareAsync();

    void start();

    void pause();

    void stop();

    void reset();

    void release();

    boolean isPlaying();

    /**
     * Positions and durations are longs, in milliseconds as the parameter name says.
     */
    void seekTo(long msec);

    long getCurrentPosition();

    long getDuration();

    int getVideoWidth();

    int getVideoHeight();

    int getVideoSarNum();

    int getVideoSarDen();

    void setAudioStreamType(int streamType);

    void setDisplay(SurfaceHolder holder);

    void setSurface(Surface surface);

    void setScreenOnWhilePlaying(boolean screenOn);

    /** Track list of the current source (types: 1 video, 2 audio, 3 timed text). */
    MediaPlayer.TrackInfo[] getTrackInfo();

    void selectTrack(int index);

    /**
     * trackType uses the same type codes as the track list returned by getTrackInfo.
     */
    int getSelectedTrack(int trackType);

    /** Adds an external subtitle file (for example MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP). */
    void addTimedTextSource(String path, String mimeType) throws IOException;

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnTimedTextListener(OnTimedTextListener listener);

    interface OnPreparedListener {
        void onPrepared(MediaPlayerEngine mp);
    }

    interface OnCompletionListener {
        void onCompletion(MediaPlayerEngine mp);
    }

    interface OnErrorListener {
        boolean onError(MediaPlayerEngine mp, int what, int extra);
    }

    interface OnVideoSizeChangedListener {
        /**
         * The size is reported with the sar numerator and denominator that getVideoSarNum and
         * getVideoSarDen also expose.
         */
        void onVideoSizeChanged(MediaPlayerEngine mp, int width, int height, int sarNum, int sarDen);
    }

    /** text is null or empty when the current subtitle ends. */
    interface OnTimedTextListener {
        void onTimedText(MediaPlayerEngine mp, String text);
    }
}
