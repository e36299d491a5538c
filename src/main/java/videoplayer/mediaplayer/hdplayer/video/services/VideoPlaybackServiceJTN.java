/*
 * Runs background playback of a list of media paths in a foreground service, which in-process
 * clients reach through a local binder. chooseNext reads playlistIndex, repeatMode, shuffle and
 * history and sets nextIndex and previousIndex. playNext and the previous action then release the
 * old engine, and playPath creates, configures and prepares a new one, which attachPlayer wires to
 * the listeners below. playerState follows the engine lifecycle and gates pause and resume. The
 * prepared listener starts each new track, and the completion listener advances or stops.
 * Notification buttons, EventBus strings and the headphone-unplug broadcast all drive the same
 * methods, and playlist and history must already be set, through attachPlayer with non-null paths,
 * before any track change.
 */
package videoplayer.mediaplayer.hdplayer.video.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import audio.AudioFocusListener;

import com.android.media.video.player.abMediaPlayer;

import engine.MediaPlayerEngine;

import app.billing.FileUtils;

import app.media.helpers.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;
import java.util.Stack;

import app.browser.FileDataSource;
import app.browser.MediaFileUtils;
import app.browser.PlayerPreferences;

import app.media.filter.PlayerOptionsConfigurer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import thumbnail.ThumbnailCache;

import videoplayer.mediaplayer.hdplayer.MyApplication;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.activity.MainActivity;

/**
 * Almost all state is public and is written both by bound clients, through the binder, and by the
 * engine listeners, so changes here must keep those writers consistent.
 */
public class VideoPlaybackServiceJTN extends Service {

    // 0 = no repeat, 1 = repeat current, 2 = repeat all
    public int repeatMode = 0;
    /**
     * chooseNext forces this to false once the playlist has two or fewer entries, and it stays
     * false until a client sets it again.
     */
    public boolean shuffle = false;

    public PlayerPreferences playerPrefs;
    /**
     * Holds the autoplay setting that the completion listener reads.
     */
    public SharedPreferences defaultPrefs;

    /**
     * Reloaded on every updateNotification call, and null when loading throws.
     */
    public Bitmap artwork;
    public MediaPlayerEngine mediaPlayer;

    /**
     * Every index field below points into this list, and it is replaced only through attachPlayer
     * with non-null paths.
     */
    public ArrayList<String> playlist;
    public String currentPath;

    /**
     * Indices already played in the current shuffle round. playNext pushes onto it, and chooseNext
     * reads its top as the previous track and never picks an index it holds.
     */
    public Stack<Integer> history;
    /**
     * Created lazily and reseeded from the clock whenever a repeating shuffle round restarts.
     */
    public Random random = null;
    /**
     * Only startId starts at -1, and the three indices start at 0. In nextIndex and previousIndex,
     * -1 means no such track. startId keeps the latest start id for stopSelf.
     */
    public int playlistIndex, previousIndex, nextIndex, startId = -1;

    /**
     * Decides whether togglePlayPause pauses or resumes, and which icon the notification shows.
     */
    public boolean playing = false;
    public final IBinder binder = new LocalBinder();
    public AudioManager audioManager;

    /**
     * Per-path store, read for the decoder flag in playPath and passed to saveProgress.
     */
    public SharedPreferences localPrefs;

    /**
     * Lets a client in the same process get this instance and call its public methods directly.
     */
    public class LocalBinder extends Binder {
        public VideoPlaybackServiceJTN getService() {
            return VideoPlaybackServiceJTN.this;
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        if (!playing) {
            stopPlayback(false);
        }
        return true;
    }

    @Override
    public void onRebind(final Intent intent) {
    }

    @Override
    public void attachBaseContext(final Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    public void onCreate() {
        // The receiver and EventBus registrations made here are undone in onDestroy, so the two
        // methods must stay paired.
        super.onCreate();
        playerPrefs = new PlayerPreferences(this);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        localPrefs = VideoPlaybackServiceJTN.this.getSharedPreferences("localpref", Context.MODE_PRIVATE);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (noisyReceiver != null) {
            registerReceiver(noisyReceiver, noisyFilter);
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // The playstate event posted after releasing focus lets listeners refresh their view of
        // the ended service.
        EventBus.getDefault().unregister(this);
        setAudioFocus(false);
        final BroadcastReceiver receiver = noisyReceiver;
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        MediaUtils.postEvent("com.android.vid.playstate");
        super.onDestroy();
    }

    /**
     * Runs on the main thread. "savetime" stores the current position and duration, or -1 for both
     * with no player, before stopping. "closeservice" stops without storing anything.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final String event) {
        if (event != null) {
            switch (event) {
                case "video.player.music.action_savetime":
                    MediaFileUtils.saveProgress(currentPath,
                            mediaPlayer != null ? mediaPlayer.getCurrentPosition() : -1L,
                            mediaPlayer != null ? mediaPlayer.getDuration() : -1L, localPrefs, true);
                    stopPlayback(true);
                    break;

                case "video.player.music.action_closeservice":
                    stopPlayback(false);
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        this.startId = startId;
        if (intent != null) {
            final String action = intent.getAction();
            final String command = intent.getStringExtra("command");
            if ("action_toggle_pause_noti".equals(action)) {
                togglePlayPause();
            } else if ("action_next".equals(action)) {
                playNext();
            } else if ("action_previous".equals(action)) {
                // Previous track: chooseNext supplies previousIndex, and -1 falls back to index 0.
                // In plain order index 3 goes to 2, and with repeat-one it restarts the same
                // track. Unlike playNext, nothing is pushed onto history, and an exception leaves
                // the current player in place.
                try {
                    chooseNext();
                    if (previousIndex == -1) {
                        playlistIndex = 0;
                    } else {
                        playlistIndex = previousIndex;
                    }
                    currentPath = playlist.get(playlistIndex);
                    releasePlayer();
                    playPath(currentPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("video.player.music.action_close".equals(action)) {
                stopPlayback(true);
            }
        }
        return Service.START_NOT_STICKY;
    }

    /**
     * Computes both neighbours without moving playlistIndex, and callers decide which one to use.
     */
    public final void chooseNext() {
        nextIndex = -1;
        previousIndex = -1;
        final int qSize = playlist.size();
        shuffle &= qSize > 2;
        // Repeat-one makes both neighbours the current track.
        if (repeatMode == 1) {
            nextIndex = playlistIndex;
            previousIndex = nextIndex;
        } else if (shuffle) {
            // The top of history is the previous track. Entries out of range for the current list,
            // for example after a shorter list is attached, are popped until a valid one remains
            // or history is empty.
            if (!history.isEmpty()) {
                previousIndex = history.peek();
                while (previousIndex < 0 || previousIndex >= playlist.size()) {
                    history.remove(history.size() - 1);
                    if (history.isEmpty()) {
                        previousIndex = -1;
                        break;
                    }
                    previousIndex = history.peek();
                }
            }
            // The round is over when history plus the current track covers the list; with 5 tracks
            // that means 4 in history. Repeat then clears history and reseeds, while repeat off
            // returns -1 so playback ends.
            if (history.size() + 1 >= qSize) {
                if (repeatMode != 0) {
                    history.clear();
                    random = new Random(System.currentTimeMillis());
                } else {
                    nextIndex = -1;
                    return;
                }
            }
            if (random == null) {
                random = new Random(System.currentTimeMillis());
            }
            // Draws at random until the index is neither the current track nor one already played
            // this round.
            do {
                nextIndex = random.nextInt(qSize);
            }
            while (nextIndex == playlistIndex || history.contains(nextIndex));
        } else {
            // Plain order: with 4 tracks at index 3, previous is 2, and next is -1 with repeat off
            // or wraps to 0 otherwise.
            if (playlistIndex > 0) {
                previousIndex = playlistIndex - 1;
            }
            if ((playlistIndex + 1) < qSize) {
                nextIndex = playlistIndex + 1;
            } else if (repeatMode == 0) {
                nextIndex = -1;
            } else {
                nextIndex = 0;
            }
        }
    }

    /**
     * Every button uses request code 1, but each intent has its own action, so the system keeps a
     * separate PendingIntent per button instead of reusing one.
     */
    public final NotificationCompat.Action buildAction(final int icon, final String title, final String action) {
        final Intent intent = new Intent(getApplicationContext(), VideoPlaybackServiceJTN.class);
        intent.setAction(action);
        final PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        final NotificationCompat.Action.Builder actionBuilder = new NotificationCompat.Action.Builder(icon, title, pendingIntent);
        return actionBuilder.build();
    }

    /**
     * Shown as the notification text, and null while there is no engine.
     */
    public String getCurrentTitle() {
        synchronized (this) {
            return mediaPlayer != null ? FileUtils.getFileName(mediaPlayer.getDataSource()) : null;
        }
    }

    /**
     * True only for states 2 to 5, so pause and resume do nothing while the player is idle,
     * preparing or failed.
     */
    public final boolean isPlayerActive() {
        return mediaPlayer != null &&
                playerState != -1 &&
                playerState != 0 &&
                playerState != 1;
    }

    public final void playNext() {
        // When chooseNext returns -1 nothing changes and the current engine is kept. Any exception
        // is printed and swallowed.
        try {
            chooseNext();
            if (nextIndex != -1) {
                // Kept so shuffle neither picks it again in this round nor loses it for previous.
                history.push(playlistIndex);
                playlistIndex = nextIndex;
                currentPath = playlist.get(playlistIndex);
                releasePlayer();
                playPath(currentPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void pausePlayback() {
        // Pauses only an active, playing engine, but the notification and playstate event are
        // refreshed in every case.
        synchronized (this) {
            if (isPlayerActive()) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playerState = 4;
                    playing = false;
                }
            }
            updateNotification();
            MediaUtils.postEvent("com.android.vid.playstate");
        }
    }

    public final void resumePlayback() {
        // Also called by the prepared listener, which is how each new track starts. Audio focus is
        // requested after starting.
        synchronized (this) {
            if (isPlayerActive()) {
                mediaPlayer.start();
                playerState = 3;
                playing = true;
            }
            updateNotification();
            MediaUtils.postEvent("com.android.vid.playstate");
            setAudioFocus(true);
        }
    }

    public final AudioManager.OnAudioFocusChangeListener focusListener = new AudioFocusListener(this);

    /**
     * hasAudioFocus prevents duplicate requests and abandons. It becomes true only on a granted
     * request, so a denied request is retried on the next call.
     */
    public final void setAudioFocus(final boolean request) {
        if (audioManager == null) {
            return;
        }
        if (request) {
            if (!hasAudioFocus) {
                final int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    audioManager.setParameters("bgm_state=true;");
                    hasAudioFocus = true;
                }
            }
        } else {
            if (hasAudioFocus) {
                audioManager.abandonAudioFocus(focusListener);
                audioManager.setParameters("bgm_state=false;");
                hasAudioFocus = false;
            }
        }
    }

    /**
     * With null paths, as playPath passes, only the listeners and playing flag change and the
     * queue state is kept. With paths, the state, queue, history and modes from the caller replace
     * the current ones. The notification is then rebuilt, which puts the service in the
     * foreground.
     */
    public void attachPlayer(final MediaPlayerEngine player, final int state, final Stack<Integer> historyStack, final ArrayList<String> paths, final int index,
                             final int repeat, final boolean shuffleOn, final String path) {
        final MediaPlayerEngine prevPlayer = mediaPlayer;
        mediaPlayer = player;
        player.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        playing = mediaPlayer.isPlaying();
        if (paths != null) {
            playerState = state;
            playlist = paths;
            playlistIndex = index;
            history = historyStack;
            repeatMode = repeat;
            shuffle = shuffleOn;
            currentPath = path;
        }
        updateNotification();
        setAudioFocus(true);
    }

    public final void playPath(final String pathStr) {
        try {

            // A new engine is created on every call, so callers release the old one first, as
            // playNext and the previous action do.
            mediaPlayer = new abMediaPlayer();
            abMediaPlayer.native_setLogLevel(8);
            boolean alternateDecoder = false;
            final SharedPreferences sharedPreferences = localPrefs;
            if (sharedPreferences != null) {
                // The per-path flag is stored negated when passed to configure.
                alternateDecoder = sharedPreferences.getBoolean(pathStr + "decodr", false);
            }
            PlayerOptionsConfigurer.configure((abMediaPlayer) mediaPlayer, playerPrefs, true, !alternateDecoder);
            final Uri uri = Uri.parse(pathStr);
            final String scheme = uri.getScheme();
            // On API 23 and up, a local path with no scheme or a file scheme is read through
            // FileDataSource when that preference is on. Any other URI goes to the engine
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && playerPrefs.isMediaDataSourceEnabled() &&
                    (TextUtils.isEmpty(scheme) || scheme.equalsIgnoreCase("file"))) {
                final File file = new File(TextUtils.isEmpty(scheme) ? pathStr : uri.getPath());
                final FileDataSource fileDataSource = new FileDataSource(file);
                mediaPlayer.setDataSource(fileDataSource);


            } else {
                mediaPlayer.setDataSource(this, uri, null);
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Preparing state 1 is recorded after prepare returns. The null arguments to
            // attachPlayer keep the current playlist and indices.
            mediaPlayer.prepare();
            playerState = 1;
            attachPlayer(mediaPlayer, -1, null,
                    null, -1, -1, false, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mediaPlayer is not cleared here, but state 0 makes isPlayerActive false until playPath
     * replaces it.
     */
    public final void releasePlayer() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                playerState = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Closes background play from the mini bar: the bar is no longer shown and playback stops. */
    public void hidePlayer(final boolean savePosition) {
        MyApplication.instance.isReady = false;
        stopPlayback(savePosition);
    }

    public void stopPlayback(final boolean savePosition) {
        // stopSelf(startId) stops the service only if no newer start request has arrived.
        // savePosition stores nothing here; callers that need progress kept save it first, as the
        // savetime event does.
        synchronized (this) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    playerState = 0;
                }
                stopSelf(startId);
                if (savePosition) {
                    abMediaPlayer.native_profileEnd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void togglePlayPause() {
        // The playing flag, not the engine, decides the branch, so it must be kept in step by
        // pause, resume and attachPlayer.
        if (mediaPlayer != null) {
            try {
                if (playing) {
                    pausePlayback();
                } else {
                    resumePlayback();
                }
                updateNotification();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Artwork comes from the thumbnail cache, keyed by the file URI of the current entry, and any
     * failure, such as a missing list or a bad index, leaves it null.
     */
    public final void updateNotification() {
        try {
            final File trackPlaying = new File(playlist.get(playlistIndex));
            final Uri contentUri = Uri.fromFile(trackPlaying);
            artwork = ThumbnailCache.getInstance().load(contentUri.toString());
        } catch (Exception e) {
            e.printStackTrace();
            artwork = null;
        }
        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        final NotificationCompat.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final String id = "my_service";

                final String name = getString(R.string.channel_name);// The user-visible name of the channel.
                final String description = getString(R.string.channel_desc);// The user-
                // visible description of the channel.
                final int importance = NotificationManager.IMPORTANCE_LOW;

                NotificationChannel mChannel;


                // On API 26 and up the channel is created again on every update, as a quiet,
                // low-importance channel with no lights, sound or vibration.
                mChannel = new NotificationChannel(id, name, importance);
                // Configure the notification channel.

                mChannel.setDescription(description);

                mChannel.setLightColor(Color.BLUE);

                mChannel.enableLights(false);
                mChannel.setSound(null, null);
                mChannel.enableVibration(false);

                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                notificationManager.createNotificationChannel(mChannel);
            }
            notificationBuilder = new NotificationCompat.Builder(VideoPlaybackServiceJTN.this, "my_service");

        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }
        final int immutableFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        // Compact view shows actions 1, 2 and 3, which are play or pause, next and close in the
        // order they are added below. Index 0 is previous, so reordering the addAction calls
        // changes which buttons appear.
        notificationBuilder.setShowWhen(false).setOnlyAlertOnce(true).setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(1, 2, 3)).setVisibility(Notification.VISIBILITY_PUBLIC)
                .setLargeIcon(artwork).setSmallIcon(R.drawable.ic_notification).setContentText(getCurrentTitle()).setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT), immutableFlag)).setOngoing(true);
        notificationBuilder.addAction(
                buildAction(R.drawable.ic_noti_video_previous, getString(R.string.previous), "action_previous"));
        // Only the icon differs between the two branches, and both send the same toggle action.
        if (playing) {
            notificationBuilder
                    .addAction(buildAction(R.drawable.ic_noti_video_pause, getString(R.string.play),
                            "action_toggle_pause_noti"));
        } else {
            notificationBuilder
                    .addAction(buildAction(R.drawable.ic_noti_video_play, getString(R.string.play),
                            "action_toggle_pause_noti"));
        }
        notificationBuilder
                .addAction(buildAction(R.drawable.ic_noti_video_next, getString(R.string.next), "action_next"));
        notificationBuilder
                .addAction(buildAction(R.drawable.ic_noti_video_close, getString(R.string.close), "video.player.music.action_close"));
        final Notification notification = notificationBuilder.build();


        // The fixed id makes each call replace the notification and keep the service in the
        // foreground.
        startForeground(notificationId, notification);

    }

    public final MediaPlayerEngine.OnPreparedListener preparedListener = new MediaPlayerEngine.OnPreparedListener() {
        @Override
        public void onPrepared(final MediaPlayerEngine mp) {
            // Marks the engine prepared so that resumePlayback passes isPlayerActive and starts
            // it.
            playerState = 2;
            resumePlayback();
        }
    };

    public final MediaPlayerEngine.OnCompletionListener completionListener = new MediaPlayerEngine.OnCompletionListener() {
        @Override
        public void onCompletion(final MediaPlayerEngine mp) {
            // Autoplay defaults to on when the setting has never been stored.
            playerState = 5;
            try {
                final String key = getString(R.string.key_autoplaynxt);
                if (defaultPrefs.getBoolean(key, true)) {
                    // At the last track of a plain list, repeat-all resets indices and history so
                    // playNext starts from index 0; otherwise playback stops and the position is
                    // saved. Repeat-one and shuffle choose their next track in playNext.
                    if (playlistIndex == (playlist.size() - 1) && repeatMode != 1 && !shuffle) {
                        if (repeatMode == 2) {
                            // Resetting to -1 makes chooseNext's plain branch give index 0: with 4
                            // tracks at index 3, -1 + 1 = 0. playNext then pushes -1 onto the new
                            // history.
                            playlistIndex = -1;
                            previousIndex = -1;
                            nextIndex = -1;
                            history = new Stack<>();
                            playNext();
                        } else {
                            stopPlayback(true);
                        }
                    } else {
                        playNext();
                    }
                } else {
                    stopPlayback(true);
                }
            } catch (Exception exe) {
                exe.printStackTrace();
            }
        }
    };

    public final MediaPlayerEngine.OnErrorListener errorListener = new MediaPlayerEngine.OnErrorListener() {
        @Override
        public boolean onError(final MediaPlayerEngine mp, final int what, final int extra) {
            // Error state -1 makes pause and resume do nothing. Returning true reports the error
            // as handled.
            playerState = -1;
            return true;
        }
    };

    // playerState: -1 error, 0 idle, 1 preparing, 2 prepared, 3 started, 4 paused, 5 completed
    public int notificationId = 1234, playerState = 0;
    public boolean keepServiceAlive = true;
    public boolean hasAudioFocus = false;
    /**
     * The system sends this broadcast when audio is about to move to the speaker, for example when
     * headphones are unplugged.
     */
    public final IntentFilter noisyFilter = new IntentFilter("android.media.AUDIO_BECOMING_NOISY");
    public final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Pauses so that sound does not continue from the speaker.
            if (intent.getAction().equalsIgnoreCase("android.media.AUDIO_BECOMING_NOISY")) {
                pausePlayback();
            }
        }
    };

}
