/*
 * Runs a floating video player in an overlay window from a started foreground service. The start
 * action takes a playlist handed over through the application object, then calls playFile, which
 * reopens the shared video view. Listeners set in onCreate keep playerState current, apply a
 * one-time resume position and, on completion, advance with playNext or stop the service. Overlay
 * buttons pause or resume, seek, resize, close, or hand the playlist to the full player, and each
 * queues message 1 on uiHandler to hide the controls later; message 2 refreshes the play/pause
 * icon. Dragging the root container moves the window, and onDestroy releases the player and
 * removes the overlay.
 */
package videoplayer.mediaplayer.hdplayer.video.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.PreferenceManager;

import engine.MediaPlayerEngine;

import app.media.helpers.MediaUtils;

import java.io.File;
import java.util.ArrayList;

import audio.AudioFocusListener;

import app.browser.MediaFileUtils;

import videoplayer.mediaplayer.hdplayer.MyApplication;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.activity.MainActivity;
import videoplayer.mediaplayer.hdplayer.video.widget.ABVideoView_flot;

public class VideoFlotServiceJTN extends Service {
    public WindowManager windowManager;
    public View rootView;
    public ABVideoView_flot videoView;
    public static final int NONE = 0;
    public String tag = "videofloat";
    public boolean controlsVisible = false;
    /**
     * Passed to every requestAudioFocus and abandonAudioFocus call, so that abandoning releases
     * the same request that was granted.
     */
    public final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioFocusListener(this);
    /**
     * Filled only by the start action in onStartCommand; updateTrackIndices, the completion
     * listener and the buttons all read it and expect it to be non-null.
     */
    public ArrayList<String> playlist;
    /**
     * Index into playlist of the video now loaded; previousIndex and nextIndex are recomputed from
     * it by updateTrackIndices, with -1 meaning there is none.
     */
    public int currentIndex;
    public int previousIndex;
    public int nextIndex;
    /**
     * Milliseconds to seek to once the next video is prepared; set from the start intent and
     * cleared in onPrepared, so only the first video resumes.
     */
    public long resumePosition = 0;

    /**
     * Message 1 hides the overlay controls and message 2 sets the play/pause icon to match
     * videoView.isPlaying(); both are queued through sendMessageDelayed.
     */
    public final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    setControlsVisible(false);
                    break;

                case 2:
                    if (playPauseButton != null) {
                        if (videoView.isPlaying()) {
                            playPauseButton.setImageResource(R.drawable.widget_pause);
                        } else {
                            playPauseButton.setImageResource(R.drawable.widget_play);
                        }
                    }
                    break;
            }

        }
    };
    /**
     * Values set here: 0 none, 2 prepared, 3 started, 4 paused, 5 completed, -1 error.
     * isPlayerReady treats 0, 1 and -1 as not ready.
     */
    public int playerState = 0;
    public boolean autoAdvance = true;
    public boolean hasAudioFocus = false;
    public AudioManager audioManager;
    /**
     * Current overlay size: 0 is 160x90 dp, 1 is 240x135 dp, 2 is 320x180 dp. It starts at 1, so
     * the first tap on the size button goes to the largest size.
     */
    public int sizeMode = 1;
    public SharedPreferences preferences;
    public NotificationManager notificationManager;
    public ImageView playPauseButton;
    public ImageView nextButton;
    public ImageView previousButton;
    public ImageView sizeButton;
    public ImageView closeButton;
    public ImageView expandButton;
    public ImageView forwardButton;
    public ImageView rewindButton;
    /**
     * Time and target of the last accepted seek, used by seekBy to drop rapid repeats and
     * duplicate targets.
     */
    public long lastSeekTime;
    public float lastSeekPosition;

    public final IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    /**
     * Pauses playback when the system reports that audio output is about to become noisy, such as
     * when headphones are unplugged.
     */
    public final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equalsIgnoreCase(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                pausePlayback();
            }
        }
    };

    /**
     * Moves the player by offset milliseconds from its current position. For example, at 30000 ms
     * a rewind of -10000 targets 20000. A tap within 200 ms of the last accepted one is ignored,
     * nothing happens until the duration is known (greater than 0), and a target equal to the
     * previous one is not sent again.
     */
    public static void seekBy(VideoFlotServiceJTN service, long offset) {
        if (service.videoView.mediaPlayer != null) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // Ignore seeks that follow each other too quickly
            if (elapsedRealtime - service.lastSeekTime <= 200) {
                return;
            }
            service.lastSeekTime = elapsedRealtime;
            long currentPosition = service.videoView.mediaPlayer.getCurrentPosition();
            long targetPosition = currentPosition + offset;
            long duration = service.videoView.mediaPlayer.getDuration();
            MediaPlayerEngine player = service.videoView.mediaPlayer;
            if (player != null && duration > 0) {
                float target = targetPosition;
                if (service.lastSeekPosition != target) {
                    player.seekTo(targetPosition);
                    service.lastSeekPosition = target;
                }
            }
        }
    }

    /**
     * Shows or hides all eight overlay buttons together and records the state in controlsVisible,
     * which the tap handler reads to toggle.
     */
    public final void setControlsVisible(boolean isVisible) {
        controlsVisible = isVisible;
        sizeButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        expandButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        closeButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        previousButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        nextButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        playPauseButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        forwardButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        rewindButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);

    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * The flag is set only when the request is granted, so a refused request is tried again on the
     * next call. Releasing does nothing unless focus is held. The bgm_state parameter is sent to
     * the audio manager each time focus is gained or dropped.
     */
    public final void setAudioFocus(boolean focus) {
        if (audioManager == null)
            return;
        if (focus) {
            if (!hasAudioFocus) {
                int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    audioManager.setParameters("bgm_state=true;");
                    this.hasAudioFocus = true;
                }
            }
        } else if (hasAudioFocus) {
            audioManager.abandonAudioFocus(audioFocusListener);
            audioManager.setParameters("bgm_state=false;");
            this.hasAudioFocus = false;
        }
    }

    /**
     * The content intent targets this service with the stop action, so tapping the notification
     * runs the stop branch of onStartCommand, which opens MainActivity and stops the service. On
     * API 26 and later the low-importance, silent channel is created only if it does not already
     * exist.
     */
    public final Notification buildNotification() {
        ComponentName componentName = new ComponentName(VideoFlotServiceJTN.this,
                VideoFlotServiceJTN.class);
        Intent openIntent = new Intent("com.musicplayer.player.mp3player.white.ACTION_STOP");
        openIntent.setComponent(componentName);

        PendingIntent piOpen = PendingIntent.getService(VideoFlotServiceJTN.this, 0, openIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);


        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelid = "my_service";
            NotificationChannel channel = notificationManager.getNotificationChannel(channelid);
            if (channel == null) {
                CharSequence name = getString(R.string.app_name);
                channel = new NotificationChannel(channelid, name, NotificationManager.IMPORTANCE_LOW);
                channel.enableLights(false);
                channel.setSound(null, null);
                channel.enableVibration(false);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                notificationManager.createNotificationChannel(channel);
            }

            builder = new Notification.Builder(this, "my_service");
        } else {
            builder = new Notification.Builder(this);
        }


        return builder
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.touchstop))
                .setSmallIcon(R.drawable.jtnpdef_img_sml)
                .setContentIntent(piOpen).build();

    }

    /**
     * For example, with 3 items and currentIndex 0 this gives previous -1 and next 1; with
     * currentIndex 2 it gives previous 1 and next -1.
     */
    public final void updateTrackIndices() {
        nextIndex = -1;
        previousIndex = -1;

        int playlistSize = playlist.size();
        if (currentIndex > 0)
            previousIndex = currentIndex - 1;
        if (currentIndex + 1 < playlistSize)
            nextIndex = currentIndex + 1;
        else
            nextIndex = -1;
    }

    /**
     * Used as the guard in pausePlayback and resumePlayback, so both do nothing before preparation
     * or after an error.
     */
    public final boolean isPlayerReady() {
        return videoView != null && playerState != -1 && playerState != 0 && playerState != 1;
    }

    public boolean isPlaying() {
        if (videoView != null)
            return videoView.isPlaying();
        return false;
    }

    /**
     * Does nothing when the current item is the last one. Any exception is printed and swallowed,
     * so a bad path does not reach the caller.
     */
    public final void playNext() {
        try {
            // Get the next video
            updateTrackIndices();
            if (nextIndex != -1) {
                currentIndex = nextIndex;
                String videoPath = playlist.get(currentIndex);
                videoView.targetState = 3;
                playFile(videoPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the service, like resumePlayback, so a pause and a resume cannot interleave.
     * Pauses only a ready, playing view, then refreshes the icon after 200 ms.
     */
    public final void pausePlayback() {
        synchronized (VideoFlotServiceJTN.this) {
            if (isPlayerReady() && videoView.isPlaying()) {
                videoView.pause();
                playerState = 4;
                sendMessageDelayed(2, 200);
            }
        }
    }

    /**
     * Audio focus is requested before the readiness check, so focus is taken even when the player
     * cannot start yet.
     */
    public final void resumePlayback() {
        synchronized (VideoFlotServiceJTN.this) {
            setAudioFocus(true);
            if (isPlayerReady()) {
                videoView.start();
                playerState = 3;
                sendMessageDelayed(2, 200);
            }
        }
    }

    /**
     * Any pending message with the same code is removed first, so repeated calls push the deadline
     * back. For example, taps at 0 ms and 1500 ms with a 2000 ms delay hide the controls at 3500
     * ms.
     */
    public void sendMessageDelayed(int what, long delay) {
        if (uiHandler != null) {
            Message msg = uiHandler.obtainMessage(what);
            uiHandler.removeMessages(what);
            uiHandler.sendMessageDelayed(msg, delay);
        }
    }

    // Plays the given video file
    public void playFile(String filePath) {
        // The old player is released and reset only when a path was already loaded, so the first
        // call goes straight to opening. The inner catch lets audio focus still be requested if
        // opening fails. isMuted is set to true here and set back to false in onDestroy and when
        // expanding. A failure outside the inner block stops the service.
        try {
            if (videoView != null && videoView.videoPath != null) {
                if (videoView != null) {
                    videoView.release(true);
                    videoView.reset();
                }
            }
            if (videoView != null) {
                try {
                    videoView.videoPath = filePath;
                    videoView.uri = Uri.fromFile(new File(filePath));
                    videoView.headers = null;
                    videoView.seekWhenPrepared = 0;
                    videoView.openVideo();
                    videoView.requestLayout();
                    videoView.invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setAudioFocus(true);
            }
            MyApplication.instance.isMuted = true;
        } catch (Exception e) {
            e.printStackTrace();
            stopPlayback();
        }
    }

    /**
     * stopSelf leads to onDestroy, which releases the player and removes the overlay;
     * stopForeground(true) also removes the notification.
     */
    public final void stopPlayback() {
        VideoFlotServiceJTN.this.stopSelf();
        VideoFlotServiceJTN.this.stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding is not supported.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Builds the overlay before any intent arrives. onStartCommand relies on videoView and its
        // listeners being set up here.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(this);
        rootView = inflater.inflate(R.layout.jtnlt_layout_video_flot_player, null);
        rootView.setKeepScreenOn(true);
        // TYPE_APPLICATION_OVERLAY is used on API 26 and later, and TYPE_PHONE before that.
        int type = Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;

        WindowManager.LayoutParams layoutParams;
        // The window wraps its content and is not focusable, so key input still goes to whatever
        // is underneath.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // With top-left gravity, x and y are pixel offsets from the top-left corner. The window
        // starts 100 px down, and the touch listener changes these same params to drag it.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = 0;
        layoutParams.y = 100;


        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (noisyReceiver != null)
            registerReceiver(noisyReceiver, noisyFilter);

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(rootView, layoutParams);

        videoView = rootView.findViewById(R.id.video_view);

        // Marks completion, then reads the auto-play preference, which defaults to on. The service
        // stops after the last item, or after any item when the preference is off; otherwise it
        // advances with playNext.
        videoView.onCompletionListener = new MediaPlayerEngine.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayerEngine mediaPlayerEngine) {
                playerState = 5;
                try {
                    String key=getString(R.string.key_autoplaynxt);
                    boolean isAutoPlayEnabled = preferences.getBoolean(key, true);
                    if (isAutoPlayEnabled) {
                        if (currentIndex == playlist.size() - 1) {
                            stopPlayback();
                        } else {
                            playNext();
                        }
                    }else {
                        stopPlayback();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Returning true marks the error as handled. State -1 makes isPlayerReady false, so pause
        // and resume do nothing until another file is opened.
        videoView.onErrorListener = new MediaPlayerEngine.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayerEngine mediaPlayerEngine, int what, int extra) {
                playerState = -1;
                return true;
            }
        };
        // The resume position is applied only if the view is already in a playback state, but it
        // is cleared either way, so a missed seek is not retried. The icon is refreshed 500 ms
        // after preparation.
        videoView.onPreparedListener = new MediaPlayerEngine.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayerEngine mediaPlayerEngine) {
                if (resumePosition != 0) {
                    ABVideoView_flot view = videoView;
                    if (view.isInPlaybackState()) {
                        view.mediaPlayer.seekTo(resumePosition);
                        view.seekWhenPrepared = 0;
                    }
                    resumePosition = 0;
                }
                playerState = 2;
                sendMessageDelayed(2, 500);
            }
        };


        playPauseButton = rootView.findViewById(R.id.player_overlay_play);

        // Toggles between pause and resume based on the live view state, then shows the controls
        // and hides them again after 2 s.
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (videoView != null) {
                    try {
                        if (isPlaying())
                            pausePlayback();
                        else
                            resumePlayback();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                setControlsVisible(true);
                sendMessageDelayed(1, 2000);
            }
        });

        previousButton = rootView.findViewById(R.id.playlist_previous);
        // At index 0 previousIndex is -1, so currentIndex stays 0 and the first video restarts
        // instead of wrapping around.
        previousButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Get the previous video
                    updateTrackIndices();
                    if (previousIndex == -1)
                        currentIndex = 0;
                    else
                        currentIndex = previousIndex;

                    String videoPath = playlist.get(currentIndex);
                    videoView.targetState = 3;
                    playFile(videoPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendMessageDelayed(1, 2000);
            }
        });

        nextButton = rootView.findViewById(R.id.playlist_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playNext();
                VideoFlotServiceJTN.this.sendMessageDelayed(1, 2000);
            }
        });
        sizeButton = rootView.findViewById(R.id.player_overlay_size);
        // Each tap moves to the next of three 16:9 sizes (0 to 1 to 2 to 0) and shows the icon for
        // the new size. The new params replace the video view's layout params, and the
        // wrap-content window follows their size.
        sizeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int width = MediaUtils.dpToPx(160);
                int height = MediaUtils.dpToPx(90);
                switch (sizeMode) {
                    case 0:
                        width = MediaUtils.dpToPx(240);
                        height = MediaUtils.dpToPx(135);
                        sizeMode = 1;
                        sizeButton.setImageResource(R.drawable.vec_size2);
                        break;
                    case 1:
                        width = MediaUtils.dpToPx(320);
                        height = MediaUtils.dpToPx(180);
                        sizeMode = 2;
                        sizeButton.setImageResource(R.drawable.vec_size3);
                        break;
                    case 2:
                        width = MediaUtils.dpToPx(160);
                        height = MediaUtils.dpToPx(90);
                        sizeMode = 0;
                        sizeButton.setImageResource(R.drawable.vec_size1);
                        break;
                }
                ConstraintLayout.LayoutParams param
                        = new ConstraintLayout.LayoutParams(width, height);
                videoView.setLayoutParams(param);
            }
        });
        rewindButton = rootView.findViewById(R.id.img_ff_bwd);
        // Seeks 10 s back through seekBy's debounce, then shows the controls with a 2 s auto-hide.
        rewindButton.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
              VideoFlotServiceJTN.seekBy(VideoFlotServiceJTN.this,-10000);
              VideoFlotServiceJTN.this.setControlsVisible(true);
              VideoFlotServiceJTN.this.sendMessageDelayed(1, 2000);
          }
        });
        forwardButton = rootView.findViewById(R.id.img_ff_fwd);
        // Seeks 10 s forward, with the same debounce and auto-hide as rewind.
        forwardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VideoFlotServiceJTN.seekBy(VideoFlotServiceJTN.this,10000);
                VideoFlotServiceJTN.this.setControlsVisible(true);
                VideoFlotServiceJTN.this.sendMessageDelayed(1, 2000);
            }
        });
        expandButton = rootView.findViewById(R.id.player_overlay_expnd);
        // Saves progress for the current path before handing the playlist and index to the full
        // player, then stops this service.
        expandButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ABVideoView_flot view = videoView;
                if (view.prefs != null && view.videoPath != null) {
                    MediaPlayerEngine player = view.mediaPlayer;
                    if (player != null) {
                        long currentPosition = player.getCurrentPosition();
                        long duration = view.mediaPlayer.getDuration();
                        long remaining = duration - currentPosition;
                        // Remember the progress unless the video is in its last 10 seconds
                        if (remaining > 0 && remaining > 10000) {
                            SharedPreferences.Editor editor = view.prefs.edit();
                            editor.putInt(view.videoPath + "prog100",
                                    (int) ((float) currentPosition / duration * 100.0F));
                            editor.putLong(view.videoPath + "prog", currentPosition);
                            editor.commit();
                        } else {
                            String path = view.videoPath;
                            SharedPreferences prefs = view.prefs;
                            if (prefs != null && path != null) {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt(path + "prog100", 0);
                                editor.putLong(path + "prog", 0L);
                                editor.commit();
                            }
                        }
                    }
                }
                // These application flags are set before launching the full player, and isMuted is
                // cleared because the floating player is closing.
                MyApplication.instance.isLocked = true;
                MyApplication.instance.isMuted = false;
                MediaFileUtils.playVideos(VideoFlotServiceJTN.this, playlist,currentIndex);
                stopPlayback();
            }
        });

        closeButton = rootView.findViewById(R.id.player_overlay_close);
        // Closing only stops the service; onDestroy does the cleanup.
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VideoFlotServiceJTN.this.stopPlayback();
            }
        });

        // The controls start hidden; the first tap on the video shows them.
        setControlsVisible(false);
        // The listener reads and changes the same layoutParams given to addView, so
        // updateViewLayout moves the window itself. Screen bounds are read again on every press so
        // they follow rotation.
        rootView.findViewById(R.id.root_container).setOnTouchListener(new View.OnTouchListener() {
            private int initialParamY, initialParamX, screenWidth = 0, screenHeight = 0;
            private float touchStartX, touchStartY;
            private int diffX;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialParamX = layoutParams.x;
                        initialParamY = layoutParams.y;
                        touchStartX = motionEvent.getRawX();
                        touchStartY = motionEvent.getRawY();
                        //Get the bounds of the screen
                        DisplayMetrics dm = new DisplayMetrics();
                        windowManager.getDefaultDisplay().getMetrics(dm);
                        screenHeight = dm.heightPixels;
                        DisplayMetrics widthMetrics = new DisplayMetrics();
                        windowManager.getDefaultDisplay().getMetrics(widthMetrics);
                        screenWidth = widthMetrics.widthPixels;
                        return true;
                    // Less than 20 px of movement on both axes counts as a tap. A tap toggles the
                    // controls: showing them schedules a hide after 4 s, and hiding them cancels
                    // any pending hide.
                    case MotionEvent.ACTION_UP:
                        diffX = (int) Math.abs(motionEvent.getRawX() - touchStartX);
                        int diffY = (int) Math.abs(motionEvent.getRawY() - touchStartY);
                        if (diffX < 20 && diffY < 20) {
                            setControlsVisible(!controlsVisible);
                            //Auto-hide actions in 4 seconds
                            if (controlsVisible)
                                sendMessageDelayed(1, 4000);
                            else
                                uiHandler.removeMessages(1);
                        }
                        return true;
                    // Dragging starts after more than 50 px on either axis, so movement between 20
                    // and 50 px is neither a tap nor a drag. For example, a press at (100,300)
                    // with params (0,100) moved to (180,320) sets x to 80 and y to 120. Updates
                    // happen only while the finger is inside the screen.
                    case MotionEvent.ACTION_MOVE:
                        diffX = (int) Math.abs(motionEvent.getRawX() - touchStartX);
                        diffY = (int) Math.abs(motionEvent.getRawY() - touchStartY);
                        if (diffX > 50 || diffY > 50) {
                            //Don't allow window to move off-screen
                            if (motionEvent.getRawX() > 0 && motionEvent.getRawY() > 0
                                    && motionEvent.getRawX() < screenWidth
                                    && motionEvent.getRawY() < screenHeight) {
                                layoutParams.x = initialParamX + (int) (motionEvent.getRawX() - touchStartX);
                                layoutParams.y = initialParamY + (int) (motionEvent.getRawY() - touchStartY);
                                windowManager.updateViewLayout(rootView, layoutParams);
                            }
                        }
                        return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        // Stops and releases the engine, then clears the view's states and sets playerState to 0.
        // Next it cancels pending hides, removes the overlay, gives up audio focus and unregisters
        // the noisy receiver. isMuted is reset so the rest of the app's audio is not left muted.
        super.onDestroy();
        try {
            MyApplication.instance.isMuted = false;
            try {
                if (videoView != null) {
                    if (videoView.mediaPlayer != null) {
                        videoView.mediaPlayer.stop();
                        videoView.mediaPlayer.release();
                        videoView.mediaPlayer = null;
                        videoView.currentState = 0;
                        videoView.targetState = 0;
                    }
                    videoView.release(true);
                    playerState = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (uiHandler != null) {
                uiHandler.removeMessages(1);
            }
            // Remove the floating video player from the window using windowmanager
            if (windowManager != null && rootView != null) {
                windowManager.removeView(rootView);
            }
            setAudioFocus(false);
            if (noisyReceiver != null) {
                unregisterReceiver(noisyReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            try {
                String action = intent.getAction();
                switch (action) {
                    case "com.musicplayer.player.mp3player.white.ACTION_START":
                        ArrayList<String> pendingPaths = MyApplication.instance.pendingPaths;
                        if (pendingPaths != null) {
                            playlist = (ArrayList<String>) pendingPaths.clone();
                            MyApplication application = MyApplication.instance;
                            ArrayList<String> remaining = application.pendingPaths;
                            if (remaining != null) {
                                remaining.clear();
                                application.pendingPaths = null;
                            }
                        }
                        currentIndex = intent.getIntExtra("currentpos", 0);
                        resumePosition = intent.getLongExtra("key_vidtme", 0);
                        playFile(playlist.get(currentIndex));
                        startForeground(8535, buildNotification());
                        break;
                    case "com.musicplayer.player.mp3player.white.ACTION_STOP":
                        Intent launchIntent = new Intent(this, MainActivity.class);
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(launchIntent);
                        stopPlayback();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Service.START_NOT_STICKY;
    }

}
