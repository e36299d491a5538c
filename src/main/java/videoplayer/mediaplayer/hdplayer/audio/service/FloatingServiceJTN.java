/*
 * Runs a floating overlay audio player with its own MediaPlayer. onCreate adds a draggable popup
 * and a trash target to the window manager, wires the buttons and the drag gesture, and creates a
 * FloatingPlayer. An ACTION_START intent resets the player, prepares the given uri asynchronously,
 * moves the service to the foreground and loads album art. When preparation finishes,
 * FloatingPlayer.onPrepared starts playback, reads the duration, attaches the seek bar and starts
 * the progressHandler loop, which alternates computeProgressDelay and scheduleProgressUpdate.
 * Seek-bar drags share seekPosition, tracking and lastSeekTime with that loop; shutdown stops the
 * service and onDestroy releases everything.
 */
package videoplayer.mediaplayer.hdplayer.audio.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.media.helpers.MediaUtils;
import app.media.helpers.MusicUtils;

import java.util.Objects;

import thumbnail.ThumbnailCache;

import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.activity.MainActivity;

public class FloatingServiceJTN extends Service
        implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {

    public WindowManager windowManager;
    public View popupView;
    public View trashView;
    public SharedPreferences prefs;
    public SeekBar progressBar;
    public TextView currentTimeView;
    public TextView totalTimeView;
    public ImageView playButton;
    public ImageView adIcon;
    /**
     * Created once in onCreate and set to null in onDestroy; most callers check for null first,
     * and FloatingPlayer.onPrepared skips playback when it is already null.
     */
    public FloatingPlayer mediaPlayer;
    public AudioManager audioManager;
    /**
     * Length in ms from getDuration, set in onPrepared; it stays 0 until then and is the divisor
     * for all progress maths.
     */
    public int duration;
    /**
     * Set only when a transient focus loss paused active playback, so that only such a pause
     * resumes on focus gain.
     */
    public boolean pausedByFocus;
    /**
     * Target position in ms of a pending user seek; -1 means none, and computeProgressDelay then
     * reads the player's own position.
     */
    public long seekPosition = -1;
    /**
     * True while a finger is on the seek bar; the refresh loop then leaves the bar's progress
     * alone.
     */
    public boolean tracking = false;
    /**
     * elapsedRealtime of the last seek that passed the throttle; setting it to 0 opens the window
     * at once.
     */
    public long lastSeekTime;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public final void scheduleProgressUpdate(long delay) {
        Handler handler = progressHandler;
        if (handler != null) {
            // The message is obtained before the queue is cleared. It is not yet queued, so
            // removeMessages(1) drops only earlier pending refreshes, and at most one stays
            // queued.
            Message msg = handler.obtainMessage(1);
            progressHandler.removeMessages(1);
            progressHandler.sendMessageDelayed(msg, delay);
        }
    }

    // Refreshes the time and progress views and returns the delay until the next refresh.
    public final long computeProgressDelay() {

        // With no player it only polls again after 500 ms.
        if (mediaPlayer == null) {
            return 500;
        }
        long pos;
        long remaining;
        int pixel;
        long refreshInterval;

        try {
            // A pending drag target wins over the player's position, so the label follows the
            // finger rather than the audio.
            pos = seekPosition >= 0 ? seekPosition : mediaPlayer.getCurrentPosition();
            // With an unknown position or duration it shows a placeholder and fills the bar (1000
            // is the max set in onCreate).
            if (pos < 0 || duration <= 0) {
                currentTimeView.setText("--:--");
                if (!tracking) {
                    progressBar.setProgress(1000);
                }
            } else {
                currentTimeView.setText(MusicUtils.getDuration(this, pos / 1000));
                // Progress is in thousandths of the duration. For example, pos 30000 with duration
                // 120000 gives 30000*1000/120000 = 250. pos is a long, so pos*1000 cannot
                // overflow.
                int progress = (int) ((pos * 1000) / duration);
                if (!tracking) {
                    progressBar.setProgress(progress);
                }
                // While paused, each call flips the time label's visibility, so it blinks every
                // 500 ms. During a drag it stays visible.
                if (!mediaPlayer.isPlaying()) {
                    if (!tracking) {
                        if (currentTimeView.getVisibility() != View.INVISIBLE) {
                            currentTimeView.setVisibility(View.INVISIBLE);
                        } else {
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        currentTimeView.setVisibility(View.VISIBLE);
                    }
                    return 500;
                }
                currentTimeView.setVisibility(View.VISIBLE);
            }
            // Milliseconds until the next whole second; pos 12345 gives 1000 - 345 = 655.
            remaining = 1000 - (pos % 1000);
            pixel = progressBar.getWidth();
            if (pixel == 0) {
                pixel = 320;
            }
            // Milliseconds of audio per pixel of the bar, with 320 px as the fallback before
            // layout. For example, 240000 ms over 800 px gives 300 ms.
            refreshInterval = duration / pixel;
        } catch (Exception ignored) {
            return 500;
        }

        // The next-second delay wins when it is shorter, so the seconds label stays on time. For
        // example, 3600000 ms / 800 px = 4500 is cut to 655.
        if (refreshInterval > remaining) {
            return remaining;
        }
        // Floor for short clips: 5000 ms / 320 px = 15 becomes 20. When duration is 0 or less, the
        // interval is 0 or negative and also ends at 20.
        if (refreshInterval < 20) {
            refreshInterval = 20;
        }

        return refreshInterval;
    }

    /**
     * Seeks are rate-limited: at most one every 200 ms for a touch release and one every 800 ms
     * for a drag update. Later calls inside the window are dropped; onStopTrackingTouch clears
     * the window so the release seek is never dropped.
     */
    public final void seekThrottled(boolean fromTouch) {
        final long now = SystemClock.elapsedRealtime();
        if ((now - lastSeekTime) > (fromTouch ? 200 : 800)) {
            lastSeekTime = now;
            try {
                // The window was already claimed above, so a call with no player still blocks
                // further seeks for that window.
                if (mediaPlayer == null) {
                    return;
                }
                mediaPlayer.seekTo((int) seekPosition);
            } catch (Exception ignored) {
            }
            // While dragging, seekPosition is kept so the label keeps showing the target.
            // Otherwise the views are refreshed from it and then it is cleared.
            if (!tracking) {
                computeProgressDelay();
                seekPosition = -1;
            }
        }
    }

    public final void shutdown() {
        // This only stops the service; onDestroy releases the player and removes the overlay
        // views.
        stopSelf();
        stopForeground(true);
    }

    public final void updatePlayButton() {
        if (playButton == null) return;
        // There is no null check on mediaPlayer, so callers must hold a live player.
        if (mediaPlayer.isPlaying()) {
            playButton.setImageResource(R.drawable.widget_pause);
        } else {
            playButton.setImageResource(R.drawable.widget_play);
            // Dropping message 1 ends the progress loop while not playing; startPlayback and
            // onPrepared schedule it again.
            progressHandler.removeMessages(1);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Fills the bar at the end of playback; onError also leads here, because it returns false.
        progressBar.setProgress(1000);
        updatePlayButton();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Inflated with no parent, because both views are attached straight to the window manager,
        // not to a layout.
        popupView = LayoutInflater.from(this).inflate(R.layout.jtnlt_layout_music_prev_flot, null);
        trashView = LayoutInflater.from(this).inflate(R.layout.jtnlt_layout_flottrash, null);

        // Above N_MR1 the overlay must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_PHONE. FLAG_NOT_FOCUSABLE leaves key input to the window behind.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Top-left gravity makes params.x and params.y absolute offsets from the top-left corner,
        // which the drag handler rewrites.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 100;

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        windowManager.addView(popupView, params);

        final WindowManager.LayoutParams trashParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) ?
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        trashParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        windowManager.addView(trashView, trashParams);

        final View collapseView = popupView.findViewById(R.id.collapse_view);
        // The expanded state is restored from prefs and defaults to expanded.
        collapseView.setVisibility(prefs.getBoolean("popupexpnd", true) ? View.VISIBLE : View.GONE);

        progressBar = popupView.findViewById(R.id.progress);
        // A max of 1000 makes progress a thousandth of the duration, the scale that
        // computeProgressDelay and onProgressChanged also use.
        progressBar.setMax(1000);

        currentTimeView = popupView.findViewById(R.id.currenttime);
        totalTimeView = popupView.findViewById(R.id.totaltime);
        playButton = popupView.findViewById(R.id.play_btn);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer == null) return;
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    // startPlayback also requests focus again and restarts the refresh loop.
                    startPlayback(FloatingServiceJTN.this);
                }

                updatePlayButton();
            }
        });

        adIcon = popupView.findViewById(R.id.ad_icon);

        ImageView closeButton = popupView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shutdown();
            }
        });

        ImageView openButton = popupView.findViewById(R.id.open_button);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FloatingServiceJTN.this, MainActivity.class);
                // NEW_TASK is needed to start an activity from a service context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                shutdown();
            }
        });

        popupView.findViewById(R.id.root_container).setOnTouchListener(new View.OnTouchListener() {

            // Per-gesture state: the window position and raw finger position at ACTION_DOWN,
            // whether the trash is shown or hovered, and the trash's screen position and width
            // captured once at down.
            int startParamX, startParamY;
            int deltaX;
            float downRawX, downRawY;
            boolean trashShown = false;
            boolean overTrash = false;
            final int[] trashLocation = new int[2];
            int trashWidth = 0;

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        startParamX = params.x;
                        startParamY = params.y;
                        downRawX = e.getRawX();
                        downRawY = e.getRawY();
                        trashView.setVisibility(View.GONE);
                        trashShown = false;
                        overTrash = false;
                        // The trash position is read once per gesture and reused by every MOVE hit
                        // test.
                        trashView.getLocationOnScreen(trashLocation);
                        trashWidth = trashView.getWidth();
                        return true;

                    case MotionEvent.ACTION_UP:

                        // A release within 20 px of the down point on both axes counts as a tap.
                        deltaX = (int) Math.abs(e.getRawX() - downRawX);
                        final int deltaY = (int) Math.abs(e.getRawY() - downRawY);
                        // A short tap toggles the expanded part of the popup
                        if (deltaX < 20 && deltaY < 20) {
                            // The expanded state is read from the current visibility of the same
                            // collapse view, not from prefs.
                            final boolean expanded = popupView != null &&
                                    popupView.findViewById(R.id.collapse_view).getVisibility() != View.GONE;
                            if (!expanded) {
                                collapseView.setVisibility(View.VISIBLE);
                                prefs.edit().putBoolean("popupexpnd", true).apply();
                            } else {
                                collapseView.setVisibility(View.GONE);
                                prefs.edit().putBoolean("popupexpnd", false).apply();
                            }
                        }

                        trashView.setVisibility(View.INVISIBLE);
                        trashShown = false;
                        // Releasing while hovering the trash closes the player.
                        if (overTrash) shutdown();
                        return true;

                    case MotionEvent.ACTION_MOVE:

                        deltaX = (int) Math.abs(e.getRawX() - downRawX);
                        int moveDeltaY = (int) Math.abs(e.getRawY() - downRawY);
                        // The popup only moves after 50 px on either axis. A gesture that travels
                        // 30 px is neither a tap nor a drag: it does not toggle and does not move.
                        if (deltaX > 50 || moveDeltaY > 50) {
                            if (!trashShown) {
                                trashView.setVisibility(View.VISIBLE);
                                trashShown = true;
                            }


                            // The finger is over the trash when it is below the trash's top edge
                            // and inside its horizontal span; the bottom is not checked. The
                            // background is swapped only when the hover state changes.
                            if (trashLocation[1] < e.getRawY() &&
                                    e.getRawX() > trashLocation[0] &&
                                    e.getRawX() < trashLocation[0] + trashWidth) {
                                if (!overTrash)
                                    trashView.setBackgroundResource(R.drawable.jtn_bg_flot_play_trash_act);
                                overTrash = true;
                            } else {
                                if (overTrash)
                                    trashView.setBackgroundResource(R.drawable.jtn_bg_flot_play_trash);
                                overTrash = false;
                            }

                            // New position = start + finger delta. A start x of 0 and a finger 120
                            // px to the right give x 120.
                            params.x = startParamX + (int) (e.getRawX() - downRawX);
                            params.y = startParamY + (int) (e.getRawY() - downRawY);
                            windowManager.updateViewLayout(popupView, params);
                        }
                        return true;
                }
                // Other actions, such as cancel, are not consumed.
                return false;
            }
        });

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (mediaPlayer == null) {
            // FloatingPlayer is its own prepared listener, and this service handles errors and
            // completion. service is set before any preparation, because onPrepared relies on it.
            mediaPlayer = new FloatingPlayer();
            mediaPlayer.service = this;
            mediaPlayer.setOnPreparedListener(mediaPlayer);
            mediaPlayer.setOnErrorListener(mediaPlayer.service);
            mediaPlayer.setOnCompletionListener(mediaPlayer.service);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Handler handler = progressHandler;
        if (handler != null) {
            // The refresh loop is stopped before the player is released and set to null.
            handler.removeMessages(1);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            // Audio focus is abandoned only when a player existed.
            audioManager.abandonAudioFocus(focusListener);
        }
        if (windowManager != null) {
            if (popupView != null) windowManager.removeView(popupView);
            if (trashView != null) windowManager.removeView(trashView);
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int prog, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        // Maps bar thousandths back to ms in long arithmetic; duration 3600000 * 1000 would
        // overflow an int. prog 250 of duration 200000 gives 50000 ms.
        seekPosition = ((long) duration * prog) / 1000;
        if (seekPosition >= 0 && duration > 0) {
            // The label follows the drag at once, while the actual seek is throttled to one every
            // 800 ms.
            currentTimeView.setText(MusicUtils.getDuration(this, seekPosition / 1000));
        }
        seekThrottled(false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gets no further handling, and START_NOT_STICKY asks the system not to
        // restart the service.
        if (intent == null) return START_NOT_STICKY;
        // An intent without an action throws NullPointerException here; unknown actions fall
        // through with no effect.
        switch (Objects.requireNonNull(intent.getAction())) {
            case "video.activity_videoplayer.music.activity_videoplayer.ACTION_START": {
                final String audioUri = intent.getStringExtra("uri");
                final String id = intent.getStringExtra("id");
                try {
                    // The player is reset first, also while still preparing or after an error,
                    // because setDataSource is only valid in the idle state. A prepared one is
                    // stopped before.
                    if (mediaPlayer.prepared) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.reset();
                    final Uri uri = Uri.parse(audioUri);
                    // Cleared so that the next ACTION_START skips stop() until onPrepared sets it
                    // again.
                    mediaPlayer.prepared = false;
                    mediaPlayer.setDataSource(this, uri);
                    mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                    // shutdown only requests the stop, so the notification and artwork steps below
                    // still run.
                    shutdown();
                }

                // From O on, a channel must exist before the notification can be posted;
                // IMPORTANCE_NONE keeps it silent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String CHANNEL_ID = "my_service";
                    String CHANNEL_NAME = "MyBgService";
                    NotificationChannel chan = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                            NotificationManager.IMPORTANCE_NONE);
                    chan.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.createNotificationChannel(chan);

                    final ComponentName component = new ComponentName(FloatingServiceJTN.this, FloatingServiceJTN.class);
                    final Intent stopIntent = new Intent("video.activity_videoplayer.music.activity_videoplayer.ACTION_STOP");
                    stopIntent.setComponent(component);
                    // Tapping the notification sends ACTION_STOP back to this service.
                    // FLAG_IMMUTABLE is added from M on.
                    final PendingIntent pendingIntent = PendingIntent.getService(this, 0, stopIntent,
                            (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

                    Notification.Builder notificationBuilder = new Notification.Builder(this, CHANNEL_ID);


                    Notification serviceNotification = notificationBuilder.setContentTitle(getString(R.string.app_name))
                            .setContentText(getString(R.string.touchstop))
                            .setSmallIcon(R.drawable.jtnpdef_img_sml)
                            .setContentIntent(pendingIntent)
                            .build();
                    // A fixed id means repeated starts replace the same notification instead of
                    // adding one.
                    startForeground(9938, serviceNotification);

                } else {
                    final ComponentName component = new ComponentName(FloatingServiceJTN.this, FloatingServiceJTN.class);
                    final Intent stopIntent = new Intent("video.activity_videoplayer.music.activity_videoplayer.ACTION_STOP");
                    stopIntent.setComponent(component);
                    final PendingIntent pendingIntent = PendingIntent.getService(this, 0, stopIntent,
                            (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

                    Notification.Builder notificationBuilder = new Notification.Builder(this);

                    Notification serviceNotification = notificationBuilder.setContentTitle(getString(R.string.app_name))
                            .setContentText(getString(R.string.touchstop))
                            .setSmallIcon(R.drawable.jtnpdef_img_sml)
                            .setContentIntent(pendingIntent)
                            .build();
                    startForeground(9938, serviceNotification);
                }

                try {
                    if (adIcon != null) {
                        final String artUri = "content://media/external/audio/albumart/" + id;
                        // Artwork failures are only logged, so a missing cover does not affect
                        // playback.
                        ThumbnailCache.getInstance().display(artUri, adIcon, MediaUtils.cachedArtworkOptions);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case "video.activity_videoplayer.music.activity_videoplayer.ACTION_STOP": {
                // Stopping from the notification reopens the main screen before the service stops.
                Intent mainIntent = new Intent(this, MainActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainIntent);
                shutdown();
            }
            break;
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onStartTrackingTouch(SeekBar s) {
        // Clearing the throttle lets the first drag update seek at once, and tracking keeps the
        // loop from overwriting the bar.
        lastSeekTime = 0;
        tracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar s) {
        // This is the final seek at release, so the throttle window is cleared first and it always
        // goes. seekThrottled skips clearing seekPosition while tracking, so it is cleared here.
        lastSeekTime = 0;
        seekThrottled(true);
        // seekThrottled already used seekPosition, so clearing it now hands the label back to the
        // player's position.
        seekPosition = -1;
        tracking = false;
    }

    /**
     * Created with the service, on the main thread, so refreshes run on the main looper and may
     * touch the views. Each refresh computes its own next delay and queues itself again.
     */
    public final Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                long next = computeProgressDelay();
                scheduleProgressUpdate(next);
            }
        }
    };

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion afterwards.
        return false;
    }


    public final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int change) {
            // A focus change after the player is gone just gives focus back.
            if (mediaPlayer == null) {
                audioManager.abandonAudioFocus(this);
                return;
            }
            switch (change) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (pausedByFocus) {
                        pausedByFocus = false;
                        startPlayback(FloatingServiceJTN.this);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // A permanent loss clears pausedByFocus, so a later gain does not resume
                    // playback.
                    pausedByFocus = false;
                    mediaPlayer.pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // Transient loss and ducking both pause, and only active playback is marked
                    // for resume.
                    if (mediaPlayer.isPlaying()) {
                        pausedByFocus = true;
                        mediaPlayer.pause();
                    }
                    break;
            }
            // Also ends the progress loop whenever playback is now paused.
            updatePlayButton();
        }
    };

    public static void startPlayback(final FloatingServiceJTN svc) {
        if (svc.audioManager != null && svc.mediaPlayer != null) {
            try {
                // Focus is requested as GAIN_TRANSIENT, the same request onPrepared makes.
                svc.audioManager.requestAudioFocus(svc.focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                svc.mediaPlayer.start();

                // Restarts the refresh loop that updatePlayButton stops on pause.
                svc.scheduleProgressUpdate(200);
            } catch (IllegalStateException e) {
                // start() throws IllegalStateException in invalid player states, for example
                // before preparation; it is only logged.
                e.printStackTrace();
            }
        }
    }

    /**
     * MediaPlayer that records whether preparation finished and points back to its service, which
     * onPrepared updates.
     */
    public static class FloatingPlayer extends MediaPlayer implements MediaPlayer.OnPreparedListener {
        public boolean prepared = false;
        public FloatingServiceJTN service;

        @Override
        public void onPrepared(final MediaPlayer mp) {
            prepared = true;

            // prepared is set first. If the service has already dropped its player, playback is
            // not started.
            if (service.mediaPlayer == null) {
                return;
            }
            service.mediaPlayer = (FloatingPlayer) mp;
            service.mediaPlayer.start();
            if (service.mediaPlayer != null) {
                service.duration = service.mediaPlayer.getDuration();
                // With a zero duration the bar visibility and total-time label are left as they
                // are.
                if (service.duration != 0) {
                    service.progressBar.setVisibility(View.VISIBLE);
                    service.totalTimeView.setText(MusicUtils.getDuration(service, service.duration / 1000));
                }
                // The seek bar listener is attached only here, so drags before preparation never
                // reach onProgressChanged.
                service.progressBar.setOnSeekBarChangeListener(service);
                service.audioManager.requestAudioFocus(service.focusListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

                service.scheduleProgressUpdate(200);
                service.updatePlayButton();
            }
        }
    }
}
