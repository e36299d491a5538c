/*
 * Wraps a media engine player in a FrameLayout that owns a surface render view, and keeps a
 * current state plus a target state so that start, pause and seek requests made before preparation
 * take effect later. openVideo releases any earlier player, builds and configures a new one, wires
 * the listener fields, chooses a data source and starts asynchronous preparation. The prepared
 * listener then sizes the render view, applies a pending seek, starts playback if it was requested
 * and may offer to resume at a saved position. The surface listener and openVideo together bind
 * the player to the surface, whichever of the two appears first. detachPlayer hands the live
 * player out, while release destroys it.
 */
package videoplayer.mediaplayer.hdplayer.video.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.media.video.player.abMediaPlayer;

import java.io.File;
import java.util.Map;

import app.browser.FileDataSource;
import app.browser.PlayerPreferences;
import app.media.filter.PlayerOptionsConfigurer;
import engine.MediaPlayerEngine;
import util.ColorUtils;
import video.VideoSurface;
import videoplayer.mediaplayer.hdplayer.R;

/**
 * The video widget: opens a path, URL or data source through the player engine, renders it on a
 * SurfaceRenderView and keeps the playback state (-1 error, 0 idle, 1 preparing, 2 prepared,
 * 3 playing, 4 paused, 5 completed).
 */
public class ABVideoView extends FrameLayout {

    public Context context;
    /**
     * Bound to the main looper, so the deferred seek and the timed dismissal of the resume prompt
     * always run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public MediaPlayerEngine mediaPlayer;
    public SurfaceRenderView renderView;
    public VideoSurface.SurfaceWrapperProvider surfaceHolder;
    public PlayerPreferences playerPreferences;
    /** The "localpref" file: saved positions (path + "prog") and decoder choices (path + "decodr"). */
    public SharedPreferences preferences;
    public AudioManager audioManager;
    public AudioFocusHandler audioFocusHandler;

    public String videoPath;
    public Uri uri;
    public Map<String, String> headers;
    /**
     * A position for seekTo, held until the player reaches a playback state; 0 means there is no
     * pending seek.
     */
    public long seekWhenPrepared;
    /**
     * currentState is the player's actual state; targetState is what callers last asked for (3
     * play, 4 pause), and it outlives preparation so that onPrepared can honour it.
     */
    public int currentState = 0, targetState = 0;
    public int videoWidth, videoHeight, aspectRatioMode = 0;
    /**
     * alternateDecoder is passed negated into the options configurer; released is set by release
     * and detachPlayer and cleared again by openVideo.
     */
    public boolean released, wasPlaying, alternateDecoder, active = true;
    /** Offer to resume at the saved position once prepared (full-screen player only). */
    public boolean resumeEnabled = false;

    public MediaPlayerEngine.OnPreparedListener onPreparedListener;
    public MediaPlayerEngine.OnCompletionListener onCompletionListener;
    public MediaPlayerEngine.OnErrorListener onErrorListener;
    public MediaPlayerEngine.OnTimedTextListener onTimedTextListener;

    public ABVideoView(Context context) {
        super(context);
        init(context);
    }

    public ABVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ABVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context ctx) {
        // DeferredSeek and DelayedRestartClick cast context to Activity, so the activity behind any
        // wrapper is kept when there is one.
        Context c = ctx;
        // Unwraps ContextWrapper layers until an Activity turns up; if none does, the original
        // context is kept.
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        context = c instanceof Activity ? c : ctx;
        playerPreferences = new PlayerPreferences(ctx);
        preferences = ctx.getSharedPreferences("localpref", Context.MODE_PRIVATE);
        audioManager = (AudioManager) ctx.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        audioFocusHandler = new AudioFocusHandler(this);
        renderView = new SurfaceRenderView(ctx);
        renderView.addRenderCallback(surfaceListener);
        addView(renderView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setFocusable(true);
    }

    /**
     * Whichever of surface and player appears second does the binding: here when the surface is
     * created after the player, in openVideo when the surface already exists.
     */
    public final VideoSurface.SurfaceListener surfaceListener = new VideoSurface.SurfaceListener() {
        @Override
        public void onSurfaceCreated(VideoSurface.SurfaceWrapperProvider holder, int width, int height) {
            surfaceHolder = holder;
            if (mediaPlayer != null) holder.bindPlayer(mediaPlayer);
        }

        @Override
        public void onSurfaceChanged(VideoSurface.SurfaceWrapperProvider holder, int format, int width, int height) {
            surfaceHolder = holder;
        }

        @Override
        public void onSurfaceDestroyed(VideoSurface.SurfaceWrapperProvider holder) {
            // The player keeps playing (sound only) without a display, e.g. after a hand-off.
            surfaceHolder = null;
            if (mediaPlayer != null) mediaPlayer.setDisplay(null);
        }
    };

    /**
     * Sets the file to open with openVideo, with its saved decoder choice; an address with a scheme
     * (http://, content://) is opened as a Uri.
     */
    public void setVideoPath(String path) {
        videoPath = path;
        // For example, "/sdcard/a.mp4" becomes a file Uri, while an address containing "://" is
        // parsed as it stands.
        uri = path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
        // Headers and any pending seek from the previous file are cleared so that they do not
        // carry over to this one.
        headers = null;
        seekWhenPrepared = 0;
        // With no saved entry the default decoder is used, because alternateDecoder is then false.
        alternateDecoder = preferences.getBoolean(path + "decodr", false);
    }

    /** Reopens path (e.g. with another decoder); keepPosition continues at the current position. */
    public void openVideo(String path, boolean keepPosition) {
        // The position is read first, because openVideo releases the player and getCurrentPosition
        // would then return -1.
        long position = keepPosition ? getCurrentPosition() : 0;
        videoPath = path;
        // Keeping the position also keeps the existing uri; otherwise the uri is rebuilt from path
        // exactly as setVideoPath does.
        if (uri == null || !keepPosition) {
            uri = path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
        }
        // getCurrentPosition returns -1 outside a playback state, so max turns that into 0, which
        // means no pending seek.
        seekWhenPrepared = Math.max(position, 0);
        openVideo();
    }

    public void openVideo() {
        if (uri == null && videoPath == null) return;
        if (uri == null) uri = Uri.fromFile(new File(videoPath));
        // release(false) drops the old player but keeps targetState, so a start requested before
        // or during the reopen still plays once the new player is prepared.
        release(false);
        released = false;
        audioManager.requestAudioFocus(audioFocusHandler, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        try {
            abMediaPlayer player = new abMediaPlayer();
            // The last argument is true unless the alternate decoder was chosen for this file.
            PlayerOptionsConfigurer.configure(player, playerPreferences, true, !alternateDecoder);
            // Assigned before preparation starts, so the identity check in the prepared listener
            // matches this player.
            mediaPlayer = player;
            player.setOnPreparedListener(preparedListener);
            player.setOnVideoSizeChangedListener(sizeChangedListener);
            player.setOnCompletionListener(completionListener);
            player.setOnErrorListener(errorListener);
            player.setOnTimedTextListener(timedTextListener);
            String scheme = uri.getScheme();
            // Same rule as the background service: the file data source needs API 23 and a plain file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && playerPreferences.isMediaDataSourceEnabled()
                    && (TextUtils.isEmpty(scheme) || scheme.equalsIgnoreCase("file"))) {
                player.setDataSource(new FileDataSource(new File(uri.getPath())));
            } else {
                player.setDataSource(context, uri, headers);
            }
            // Binds now only if the surface already exists; otherwise onSurfaceCreated binds the
            // player later.
            if (surfaceHolder != null) surfaceHolder.bindPlayer(player);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setScreenOnWhilePlaying(true);
            player.prepareAsync();
            // Stays at 1 (preparing) until onPrepared; in the meantime start and seekTo only
            // record targetState and seekWhenPrepared.
            currentState = 1;
        } catch (Exception e) {
            e.printStackTrace();
            // A setup failure sets both states to error and is reported through the same listener
            // as a player error, so onErrorListener hears it too.
            currentState = -1;
            targetState = -1;
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public final MediaPlayerEngine.OnPreparedListener preparedListener = new MediaPlayerEngine.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayerEngine mp) {
            // Drops prepare callbacks from a player that has since been replaced or detached.
            if (mp != mediaPlayer) return;
            currentState = 2;
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            renderView.setVideoSize(videoWidth, videoHeight);
            renderView.setVideoSampleAspectRatio(mp.getVideoSarNum(), mp.getVideoSarDen());
            renderView.setAspectRatioMode(aspectRatioMode);
            if (onPreparedListener != null) onPreparedListener.onPrepared(mp);
            // currentState is already 2 here, so seekTo reaches the player and clears the pending
            // value; the seek comes before start, so playback begins at that position.
            if (seekWhenPrepared != 0) seekTo(seekWhenPrepared);
            if (targetState == 3) start();
            if (resumeEnabled) offerResume();
        }
    };

    public final MediaPlayerEngine.OnVideoSizeChangedListener sizeChangedListener = new MediaPlayerEngine.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayerEngine mp, int width, int height, int sarNum, int sarDen) {
            videoWidth = width;
            videoHeight = height;
            renderView.setVideoSize(width, height);
            renderView.setVideoSampleAspectRatio(sarNum, sarDen);
            requestLayout();
        }
    };

    public final MediaPlayerEngine.OnCompletionListener completionListener = new MediaPlayerEngine.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayerEngine mp) {
            // Setting targetState to 5 means a later reopen through openVideo does not start
            // playing by itself.
            currentState = 5;
            targetState = 5;
            if (onCompletionListener != null) onCompletionListener.onCompletion(mp);
        }
    };

    public final MediaPlayerEngine.OnErrorListener errorListener = new MediaPlayerEngine.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayerEngine mp, int what, int extra) {
            currentState = -1;
            targetState = -1;
            if (onErrorListener != null) onErrorListener.onError(mp, what, extra);
            // Returning true marks the error as handled.
            return true;
        }
    };

    public final MediaPlayerEngine.OnTimedTextListener timedTextListener = new MediaPlayerEngine.OnTimedTextListener() {
        @Override
        public void onTimedText(MediaPlayerEngine mp, String text) {
            if (onTimedTextListener != null) onTimedTextListener.onTimedText(mp, text);
        }
    };

    /**
     * Seeks to the position saved for this file (DeferredSeek) and shows a prompt whose button
     * restarts from the beginning (DelayedRestartClick).
     */
    public void offerResume() {
        // Cleared first, so the prompt appears at most once for each time resumeEnabled is set.
        resumeEnabled = false;
        final long position = preferences.getLong(videoPath + "prog", 0);
        // Nothing is offered when no position was saved, or when the context is not an Activity,
        // since both the dialog and the timeout's cast need an Activity.
        if (position <= 0 || !(context instanceof Activity)) return;
        // Posted to the handler rather than run at once, so the seek runs after the current
        // onPrepared call returns.
        handler.post(new DeferredSeek(this, position));
        View view = inflate(context, R.layout.jtnlt_layout_resume_prompt, null);
        ((TextView) view.findViewById(R.id.resume_text)).setText(
                context.getString(R.string.vp_resumed_at, ColorUtils.formatDuration(position)));
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        final DelayedRestartClick restart = new DelayedRestartClick(this, position);
        // The restart button restarts playback and also closes the dialog.
        view.findViewById(R.id.resume_restart).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                restart.onClick(v);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.resume_close).setOnClickListener(new DialogDismissClick(this, dialog));
        dialog.show();
        // The prompt closes by itself after a few seconds.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The timeout does nothing if the user has already closed the prompt or the
                // activity is finishing.
                if (dialog.isShowing() && !((Activity) context).isFinishing()) dialog.dismiss();
            }
        }, 5000);
    }

    public boolean isInPlaybackState() {
        // States 2 to 5 (prepared, playing, paused, completed) count as playback states; error,
        // idle and preparing do not.
        return mediaPlayer != null && currentState != -1 && currentState != 0 && currentState != 1;
    }

    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = 3;
        }
        // Recorded even when the player is not ready, so that onPrepared starts playback later.
        targetState = 3;
    }

    public void startPlayback() {
        start();
    }

    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = 4;
        }
        targetState = 4;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public void seekTo(long position) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(position);
            seekWhenPrepared = 0;
        } else {
            // Held until onPrepared; a later seek before preparation replaces this value.
            seekWhenPrepared = position;
        }
    }

    /** Plays again from position, also after completion. */
    public void restartFrom(int position) {
        // State 5 still counts as a playback state, so after completion both the seek and the
        // start go straight to the player.
        seekTo(position);
        start();
    }

    /** Seeks to where playback is so that a newly selected track takes effect at once. */
    public void refreshPlayback() {
        if (isInPlaybackState()) mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
    }

    public long getCurrentPosition() {
        // -1 means there is no player in a playback state; openVideo clamps it to 0 when it is
        // used as a position.
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : -1;
    }

    public long getDuration() {
        return isInPlaybackState() ? mediaPlayer.getDuration() : -1;
    }

    public void setAspectRatio(int mode) {
        aspectRatioMode = mode;
        renderView.setAspectRatioMode(mode);
    }

    /** Inactive after a permanent loss of audio focus: the screen may turn off. */
    public void setActive(boolean active) {
        this.active = active;
        // Keeping the screen on follows the active flag.
        setKeepScreenOn(active);
    }

    /**
     * Hands the player over without releasing it (e.g. to the background service): the view
     * forgets it and no longer renders it.
     */
    public MediaPlayerEngine detachPlayer() {
        MediaPlayerEngine player = mediaPlayer;
        // The display is cleared so that the player no longer draws on this view's surface; the
        // states are reset and audio focus abandoned, because the view now holds no player.
        if (player != null) player.setDisplay(null);
        mediaPlayer = null;
        currentState = 0;
        targetState = 0;
        released = true;
        audioManager.abandonAudioFocus(audioFocusHandler);
        return player;
    }

    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            try {
                // Exceptions from reset or release are caught, so the fields below are still
                // cleared.
                mediaPlayer.reset();
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer = null;
            currentState = 0;
            // openVideo passes false here, which preserves a requested start across a reopen.
            if (clearTargetState) targetState = 0;
            audioManager.abandonAudioFocus(audioFocusHandler);
        }
        // Set even when there was no player to release.
        released = true;
    }

    /** Clears what was known of the last file, ready for the next openVideo. */
    public void reset() {
        videoWidth = 0;
        videoHeight = 0;
        seekWhenPrepared = 0;
        // The player object is kept; only its state is reset, and openVideo releases it later.
        if (mediaPlayer != null) mediaPlayer.reset();
        currentState = 0;
    }
}
