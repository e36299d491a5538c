// Stand-in for the native (ffmpeg) video player: hands every call on to android.media.MediaPlayer; ffmpeg options have no equivalent and do nothing.
package com.android.media.video.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.android.media.video.player.misc.Idatasource;

import java.io.IOException;
import java.util.Map;

import engine.MediaPlayerEngine;
import player.SurfaceAttachable;

public class abMediaPlayer implements MediaPlayerEngine, SurfaceAttachable {
    private final MediaPlayer player = new MediaPlayer();
    private String dataSource;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnTimedTextListener onTimedTextListener;

    public abMediaPlayer() {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (onPreparedListener != null) onPreparedListener.onPrepared(abMediaPlayer.this);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (onCompletionListener != null) onCompletionListener.onCompletion(abMediaPlayer.this);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return onErrorListener != null && onErrorListener.onError(abMediaPlayer.this, what, extra);
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // MediaPlayer reports square pixels
                if (onVideoSizeChangedListener != null) onVideoSizeChangedListener.onVideoSizeChanged(abMediaPlayer.this, width, height, 1, 1);
            }
        });
        player.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
            @Override
            public void onTimedText(MediaPlayer mp, TimedText text) {
                if (onTimedTextListener != null) onTimedTextListener.onTimedText(abMediaPlayer.this, text == null ? null : text.getText());
            }
        });
    }

    /** Log level of the native library: nothing to set. */
    public static void native_setLogLevel(int level) {
    }

    /** Ends the native library's profiling: nothing to end. */
    public static void native_profileEnd() {
    }

    /** Sets a numeric ffmpeg option: MediaPlayer has none. */
    public void D(int category, String name, long value) {
    }

    /** Sets a string ffmpeg option: MediaPlayer has none. */
    public void E(int category, String name, String value) {
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        player.setDataSource(context, uri, headers);
        dataSource = "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
    }

    @Override
    public void setDataSource(final Idatasource source) throws IOException {
        player.setDataSource(new MediaDataSource() {
            @Override
            public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
                return source.readAt(position, buffer, offset, size);
            }

            @Override
            public long getSize() throws IOException {
                return source.getSize();
            }

            @Override
            public void close() throws IOException {
                source.close();
            }
        });
        dataSource = null;
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    @Override
    public void prepare() throws IOException {
        player.prepare();
    }

    @Override
    public void prepareAsync() {
        player.prepareAsync();
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void reset() {
        player.reset();
        dataSource = null;
    }

    @Override
    public void release() {
        player.release();
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
        onVideoSizeChangedListener = null;
        onTimedTextListener = null;
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void seekTo(long msec) {
        player.seekTo((int) msec);
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public int getVideoSarNum() {
        // Always 1, since MediaPlayer gives no sample aspect ratio: a stream with non-square
        // pixels still reports 1:1 here.
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        return 1;
    }

    @Override
    public void setAudioStreamType(int streamType) {
        player.setAudioStreamType(streamType);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture texture) {
        player.setSurface(texture == null ? null : new Surface(texture));
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public MediaPlayer.TrackInfo[] getTrackInfo() {
        return player.getTrackInfo();
    }

    @Override
    public void selectTrack(int index) {
        player.selectTrack(index);
    }

    @Override
    public int getSelectedTrack(int trackType) {
        return player.getSelectedTrack(trackType);
    }

    @Override
    public void addTimedTextSource(String path, String mimeType) throws IOException {
        player.addTimedTextSource(path, mimeType);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnTimedTextListener(OnTimedTextListener listener) {
        onTimedTextListener = listener;
    }
}
