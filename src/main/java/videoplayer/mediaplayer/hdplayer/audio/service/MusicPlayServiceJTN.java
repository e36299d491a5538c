/*
 * Keeps a queue of media store audio ids and plays its current entry through one MediaPlayer, with
 * openCurrent looking up the entry's path and tags. Clients reach it through ServiceStub, whose
 * methods forward to the service's synchronized methods or read and set its fields, while
 * notification buttons arrive as start intents in onStartCommand. The flags track the player:
 * openCurrent sets prepared, play and pause switch playing and paused, and stopPlayer clears them.
 * Each change posts an event string and, except for queue changes, redraws the notification, which
 * keeps the service in the foreground only while playing. Completion follows the repeat mode, and
 * audio focus changes pause and resume playback.
 */
package videoplayer.mediaplayer.hdplayer.audio.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.app.NotificationCompat;

import java.util.Random;

import app.media.helpers.MediaUtils;
import app.media.helpers.MusicUtils;
import app.musicservice.aidl.MusicServiceInterface;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.audio.activity.AudioPlayerActivityJTN;

/**
 * Plays the music queue, a list of MediaStore audio ids, with MediaPlayer. Changes are posted on
 * the app's event bus as the strings the screens listen for.
 */
public class MusicPlayServiceJTN extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final int SHUFFLE_NONE = 0;
    public static final int SHUFFLE_NORMAL = 1;
    public static final int REPEAT_NONE = 0;
    public static final int REPEAT_CURRENT = 1;
    public static final int REPEAT_ALL = 2;
    /**
     * In enqueue NEXT inserts after the current track; any other action, LAST included, appends at
     * the end.
     */
    public static final int NEXT = 2;
    public static final int LAST = 3;
    public static final String META_CHANGED = "com.android.music.metachanged_aby";
    public static final String PLAYSTATE_CHANGED = "com.android.music.playstatechanged_aby";
    public static final String QUEUE_CHANGED = "com.android.music.queuechanged";
    public static final int NOTIFICATION_ID = 4587;

    public MediaPlayer player;
    /** Set while a notification button is being handled; ResetFlagTask clears it. */
    public boolean busy;
    /** True while playback is stopped or paused by the user. */
    public boolean paused = true;
    public boolean castConnected;
    /**
     * Set only after player.start succeeded; pause, stopPlayer, a player error and the end of the
     * queue clear it.
     */
    public boolean playing;
    /** True when the player holds the current track, ready to start. */
    public boolean prepared;
    /**
     * Set only when a transient focus loss paused running playback, so that regaining focus
     * resumes it.
     */
    public boolean pausedByFocus;
    /**
     * Empty with queuePosition -1 means no track is loaded.
     */
    public long[] queue = new long[0];
    public int queuePosition = -1;
    public int shuffleMode = SHUFFLE_NONE;
    public int repeatMode = REPEAT_NONE;
    /**
     * Tags of the current entry, filled by openCurrent and reset to -1 and null by clearTrackInfo.
     */
    public long albumId = -1;
    public long artistId = -1;
    public String trackName;
    public String artistName;
    public String albumName;
    public String path;
    public AudioManager audioManager;
    /**
     * Runs ResetFlagTask; every pending callback is dropped in onDestroy.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Random random = new Random();
    public final MusicServiceInterface.Stub binder = new ServiceStub(this);

    public final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int change) {
            switch (change) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // Only a transient loss resumes on regain.
                    if (pausedByFocus) {
                        pausedByFocus = false;
                        play();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // A permanent loss never resumes, even when an earlier transient loss had set
                    // the flag.
                    pausedByFocus = false;
                    pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // Only running playback is marked, so a track the user paused stays paused
                    // when focus returns; a duckable loss pauses too rather than lowering the
                    // volume.
                    if (playing) {
                        pause();
                        pausedByFocus = true;
                    }
                    break;
            }
        }
    };

    /** Holds the service for the cast session callbacks (CastConnectCallback). */
    public static class CastConnectionListener {
        public final MusicPlayServiceJTN service;

        public CastConnectionListener(MusicPlayServiceJTN service) {
            this.service = service;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // One player serves every track: openCurrent resets and reloads it, and it is released
        // only in onDestroy.
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start without an action does nothing; START_NOT_STICKY keeps the system from
        // recreating the service after killing it.
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            // Notification buttons pressed in quick succession are handled once.
            if (busy) return START_NOT_STICKY;
            busy = true;
            // The flag clears 300 ms later, so e.g. two taps on next 100 ms apart skip one track.
            handler.postDelayed(new ResetFlagTask(this), 300);
            switch (action) {
                case "action_toggle_pause_noti":
                    // The toggle follows playing, so after an error or the end of the queue a
                    // press calls play, which reloads an unprepared track.
                    if (playing) pause();
                    else play();
                    break;
                case "action_next":
                    skipToNext();
                    break;
                case "action_previous":
                    skipToPrevious();
                    break;
                case "video.player.music.action_close":
                    stop();
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        audioManager.abandonAudioFocus(focusListener);
        playing = false;
        player.release();
        player = null;
        removeNotification();
        super.onDestroy();
    }

    public void notifyChange(String what) {
        MediaUtils.postEvent(what);
        // A queue change only posts the event; the notification shows the current track and play
        // state, which it doesn't alter.
        if (!QUEUE_CHANGED.equals(what)) updateNotification();
    }

    // ---- queue ----

    public synchronized void open(long[] list, int position) {
        // Replaces the whole queue and loads the entry at position without starting it; a null or
        // empty list changes nothing. An out-of-range position picks a random entry in shuffle
        // mode and the first one otherwise.
        if (list == null || list.length == 0) return;
        // Copied, so later changes to the caller's array don't reach the queue.
        queue = list.clone();
        if (position < 0 || position >= queue.length) {
            position = shuffleMode == SHUFFLE_NORMAL ? random.nextInt(queue.length) : 0;
        }
        queuePosition = position;
        if (shuffleMode == SHUFFLE_NORMAL) {
            // The chosen track plays first and the rest follow in random order.
            swap(0, queuePosition);
            // E.g. [a,b,c,d] with position 2 becomes [c,b,a,d] before indexes 1 to 3 are shuffled.
            queuePosition = 0;
            shuffleFrom(1);
        }
        // stopPlayer clears playing, so the new track is loaded but waits for play.
        stopPlayer();
        openCurrent();
        notifyChange(QUEUE_CHANGED);
        notifyChange(META_CHANGED);
    }

    public synchronized void enqueue(long[] list, int action) {
        if (list == null || list.length == 0) return;
        // E.g. [a,b,c] at position 0 with NEXT and [x,y] gives at = 1 and the queue [a,x,y,b,c].
        int at = (action == NEXT && queuePosition >= 0) ? queuePosition + 1 : queue.length;
        long[] grown = new long[queue.length + list.length];
        // Head before at, the new ids, then the tail shifted by list.length; the current index
        // needs no change because at always lies after it.
        System.arraycopy(queue, 0, grown, 0, at);
        System.arraycopy(list, 0, grown, at, list.length);
        System.arraycopy(queue, at, grown, at + list.length, queue.length - at);
        queue = grown;
        notifyChange(QUEUE_CHANGED);
        if (queuePosition < 0) {
            // Nothing was queued before: the first added track starts.
            queuePosition = 0;
            openCurrent();
            // Unlike open, adding to an empty queue starts playback.
            play();
            notifyChange(META_CHANGED);
        }
    }

    public synchronized long[] getQueue() {
        // A copy, so callers can't change the queue outside the service's lock.
        return queue.clone();
    }

    public synchronized void setQueuePosition(int index) {
        // Out-of-range indexes are ignored. If the entry can't be opened, play retries openCurrent
        // once and returns, yet META_CHANGED is still posted.
        if (index < 0 || index >= queue.length) return;
        queuePosition = index;
        stopPlayer();
        openCurrent();
        play();
        notifyChange(META_CHANGED);
    }

    public synchronized void moveQueueItem(int from, int to) {
        int last = queue.length - 1;
        if (last < 0) return;
        // Both indexes are clamped, so e.g. to = 99 in a queue of five moves the item to index 4.
        from = Math.max(0, Math.min(from, last));
        to = Math.max(0, Math.min(to, last));
        if (from == to) return;
        long moved = queue[from];
        // The entries between the two indexes shift one step toward from, then the moved id lands
        // at to; e.g. [a,b,c,d] from 0 to 2 gives [b,c,a,d].
        if (from < to) {
            System.arraycopy(queue, from + 1, queue, from, to - from);
        } else {
            System.arraycopy(queue, to, queue, to + 1, from - to);
        }
        queue[to] = moved;
        // The current track keeps playing wherever it moved.
        if (queuePosition == from) {
            queuePosition = to;
        } else if (from < queuePosition && queuePosition <= to) {
            // Moving forward past the current track shifts it down a place; in the example above,
            // current 2 (c) becomes 1.
            queuePosition--;
        } else if (to <= queuePosition && queuePosition < from) {
            // Moving backward past the current track shifts it up; e.g. [a,b,c,d] from 3 to 1
            // gives [a,d,b,c] and current 2 (c) becomes 3.
            queuePosition++;
        }
        notifyChange(QUEUE_CHANGED);
    }

    public synchronized int removeTrackRange(int first, int last) {
        // Indexes are clamped to the queue; if first ends up past last nothing is removed and 0 is
        // returned.
        if (first < 0) first = 0;
        if (last >= queue.length) last = queue.length - 1;
        if (last < first) return 0;
        int count = last - first + 1;
        // A removed current track is followed by the entry after the range, which will sit at
        // index first; a later current index moves back by the count, e.g. removing 1..2 of five
        // with current 4 leaves current 2.
        boolean currentRemoved = first <= queuePosition && queuePosition <= last;
        if (currentRemoved) {
            queuePosition = first;
        } else if (queuePosition > last) {
            queuePosition -= count;
        }
        // Head before first and tail after last are joined into the shorter array.
        long[] shrunk = new long[queue.length - count];
        System.arraycopy(queue, 0, shrunk, 0, first);
        System.arraycopy(queue, last + 1, shrunk, first, queue.length - last - 1);
        queue = shrunk;
        if (currentRemoved) {
            // Playback resumes on the new current track only if the removed one was playing.
            boolean wasPlaying = playing;
            stopPlayer();
            // With nothing left there is no track, so the tags and notification go too.
            if (queue.length == 0) {
                queuePosition = -1;
                clearTrackInfo();
                removeNotification();
            } else {
                // When the removed range was the tail, playback wraps to the first entry, e.g.
                // removing 3..4 of five with current 3 gives current 0.
                if (queuePosition >= queue.length) queuePosition = 0;
                openCurrent();
                if (wasPlaying) play();
            }
            notifyChange(META_CHANGED);
        }
        // Posted after META_CHANGED, whether or not the current track changed.
        notifyChange(QUEUE_CHANGED);
        return count;
    }

    public synchronized int removeTracks(long[] ids) {
        int removed = 0;
        // A null array removes nothing.
        if (ids == null) return 0;
        // Every entry equal to an id is removed, duplicates included, and the result counts them;
        // scanning from the end keeps indexes not yet visited from shifting.
        for (long id : ids) {
            for (int i = queue.length - 1; i >= 0; i--) {
                if (queue[i] == id) removed += removeTrackRange(i, i);
            }
        }
        return removed;
    }

    // ---- playback ----

    public synchronized void play() {
        // Nothing plays without a current entry.
        if (queuePosition < 0 || queuePosition >= queue.length) return;
        // An unprepared track (after stop, an error or a failed load) is loaded first; if that
        // fails play does nothing.
        if (!prepared && !openCurrent()) return;
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        try {
            player.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // start throws in a wrong player state; playing, paused and the event are then left
            // unchanged.
            return;
        }
        playing = true;
        paused = false;
        notifyChange(PLAYSTATE_CHANGED);
    }

    public synchronized void pause() {
        // Pausing when not playing does nothing and posts no event.
        if (!playing) return;
        try {
            player.pause();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        playing = false;
        paused = true;
        notifyChange(PLAYSTATE_CHANGED);
    }

    public synchronized void stop() {
        // The queue and position stay, so a later play reloads the same track.
        stopPlayer();
        audioManager.abandonAudioFocus(focusListener);
        // The notification goes with the playback, so listeners are told without redrawing it.
        removeNotification();
        MediaUtils.postEvent(PLAYSTATE_CHANGED);
    }

    public synchronized void skipToNext() {
        // The skip always starts the new track, since setQueuePosition calls play.
        if (queue.length == 0) return;
        // A user skip past the end starts the queue again.
        setQueuePosition(queuePosition + 1 < queue.length ? queuePosition + 1 : 0);
    }

    public synchronized void skipToPrevious() {
        if (queue.length == 0) return;
        // After the first seconds of a track, previous restarts it.
        if (getPosition() > 3000) {
            seekTo(0);
            return;
        }
        // Before the first track, previous wraps to the last only in REPEAT_ALL and otherwise
        // restarts the first; e.g. index 0 of five with REPEAT_ALL goes to index 4.
        setQueuePosition(queuePosition > 0 ? queuePosition - 1 : (repeatMode == REPEAT_ALL ? queue.length - 1 : 0));
    }

    public synchronized long getDuration() {
        // An unprepared player is never asked, so 0 is returned instead.
        return prepared ? player.getDuration() : 0;
    }

    public synchronized long getPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public synchronized long seekTo(long position) {
        if (!prepared) return 0;
        // Clamped into the track: seeking to 500000 in a 200000 ms track goes to 200000, a
        // negative value to 0, and the clamped value is returned.
        position = Math.max(0, Math.min(position, getDuration()));
        player.seekTo((int) position);
        return position;
    }

    public synchronized long getAudioId() {
        // -1 when no entry is current.
        return queuePosition >= 0 && queuePosition < queue.length ? queue[queuePosition] : -1;
    }

    public synchronized void setShuffleMode(int mode) {
        // Setting the same mode again does nothing, and switching shuffle off keeps the shuffled
        // order.
        if (shuffleMode == mode) return;
        shuffleMode = mode;
        if (mode == SHUFFLE_NORMAL && queue.length > 1) {
            // The tracks after the current one are put in random order.
            shuffleFrom(queuePosition + 1);
            notifyChange(QUEUE_CHANGED);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        synchronized (this) {
            // The track is rewound and replayed without reloading.
            if (repeatMode == REPEAT_CURRENT) {
                seekTo(0);
                play();
            } else if (queuePosition + 1 < queue.length || repeatMode == REPEAT_ALL) {
                // Advances when a next entry exists or wraps in REPEAT_ALL, e.g. index 4 of five
                // goes to index 0.
                setQueuePosition(queuePosition + 1 < queue.length ? queuePosition + 1 : 0);
            } else {
                // The end of the queue: playback stops on the last track.
                playing = false;
                paused = true;
                notifyChange(PLAYSTATE_CHANGED);
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        synchronized (this) {
            // The track counts as unloaded, so the next play reloads it through openCurrent;
            // returning true marks the error handled, so MediaPlayer doesn't also call
            // onCompletion.
            prepared = false;
            playing = false;
            player.reset();
            notifyChange(PLAYSTATE_CHANGED);
        }
        return true;
    }

    /** Loads the current queue entry into the player; false if it can't be read or played. */
    public final boolean openCurrent() {
        // Cleared first, so a failure at any step below leaves it false.
        prepared = false;
        long id = getAudioId();
        if (id < 0) return false;
        // Old tags go before the lookup, so an id missing from the store leaves them null and -1.
        clearTrackInfo();
        Cursor c = MusicUtils.query(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data", "title", "artist", "album", "album_id", "artist_id"},
                "_id=?", new String[]{String.valueOf(id)}, null);
        if (c == null) return false;
        try {
            // An id the store doesn't know returns false; the finally block still closes the
            // cursor.
            if (!c.moveToFirst()) return false;
            path = c.getString(0);
            trackName = c.getString(1);
            artistName = c.getString(2);
            albumName = c.getString(3);
            albumId = c.getLong(4);
            artistId = c.getLong(5);
        } finally {
            c.close();
        }
        try {
            player.reset();
            // The file path from the _data column is played directly; prepare loads it
            // synchronously.
            player.setDataSource(path);
            player.prepare();
            prepared = true;
        } catch (Exception e) {
            e.printStackTrace();
            // Reset so the player is idle for the next load.
            player.reset();
        }
        return prepared;
    }

    public final void stopPlayer() {
        // The player is reset but kept; only openCurrent loads a track into it again.
        if (player != null) player.reset();
        prepared = false;
        playing = false;
        paused = true;
    }

    public final void clearTrackInfo() {
        path = trackName = artistName = albumName = null;
        albumId = artistId = -1;
    }

    public final void swap(int a, int b) {
        long t = queue[a];
        queue[a] = queue[b];
        queue[b] = t;
    }

    /**
     * Shuffles the entries from start to the end: each index i from the end swaps with a random
     * index in start..i. A start at or past the last index changes nothing, e.g. start 1 with two
     * entries.
     */
    public final void shuffleFrom(int start) {
        for (int i = queue.length - 1; i > start; i--) {
            swap(i, start + random.nextInt(i - start + 1));
        }
    }

    public final void removeNotification() {
        // stopForeground(true) drops the foreground state with its notification; cancel also
        // removes one posted with notify while paused.
        stopForeground(true);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    public final NotificationCompat.Action buildAction(int icon, String title, String action) {
        Intent intent = new Intent(this, MusicPlayServiceJTN.class).setAction(action);
        // All buttons share request code 1; their intents differ by action, so each gets its own
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getService(this, 1, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        return new NotificationCompat.Action.Builder(icon, title, pendingIntent).build();
    }

    /** Shows the track with its buttons; the service stays in the foreground while it plays. */
    public final void updateNotification() {
        // No current entry, no notification.
        if (getAudioId() < 0) return;
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Recreating a channel with an existing id doesn't add another; low importance and no
            // sound keep the updates quiet.
            NotificationChannel channel = new NotificationChannel("music_service", getString(R.string.music), NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            manager.createNotificationChannel(channel);
        }
        int immutable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        // The compact view shows previous, play/pause and next, the first three actions; close
        // shows only when expanded.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "music_service")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(trackName)
                .setContentText(artistName)
                .setShowWhen(false)
                .setOnlyAlertOnce(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOngoing(playing)
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, AudioPlayerActivityJTN.class), immutable))
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1, 2))
                .addAction(buildAction(R.drawable.ic_noti_video_previous, getString(R.string.previous), "action_previous"))
                .addAction(buildAction(playing ? R.drawable.ic_noti_video_pause : R.drawable.ic_noti_video_play,
                        getString(R.string.play), "action_toggle_pause_noti"))
                .addAction(buildAction(R.drawable.ic_noti_video_next, getString(R.string.next), "action_next"))
                .addAction(buildAction(R.drawable.ic_noti_video_close, getString(R.string.close), "video.player.music.action_close"));
        Notification notification = builder.build();
        // While playing the service stays in the foreground; when paused it leaves the foreground
        // but keeps the notification and reposts it, so the user can resume from it.
        if (playing) {
            startForeground(NOTIFICATION_ID, notification);
        } else {
            stopForeground(false);
            manager.notify(NOTIFICATION_ID, notification);
        }
    }

    /** The binder handed to MusicUtils; every call goes to the service. */
    public static class ServiceStub extends MusicServiceInterface.Stub {
        public final MusicPlayServiceJTN service;

        public ServiceStub(MusicPlayServiceJTN service) {
            this.service = service;
        }

        @Override public void open(long[] list, int position) { service.open(list, position); }
        @Override public void enqueue(long[] list, int action) { service.enqueue(list, action); }
        @Override public long[] getQueue() { return service.getQueue(); }
        /**
         * These getters read fields directly, while the other calls go through the service's
         * methods.
         */
        @Override public int getQueuePosition() { return service.queuePosition; }
        @Override public void setQueuePosition(int index) { service.setQueuePosition(index); }
        @Override public void moveQueueItem(int from, int to) { service.moveQueueItem(from, to); }
        @Override public int removeTrackRange(int first, int last) { return service.removeTrackRange(first, last); }
        @Override public int removeTracks(long[] ids) { return service.removeTracks(ids); }
        @Override public boolean isPlaying() { return service.playing; }
        @Override public void play() { service.play(); }
        @Override public void pause() { service.pause(); }
        @Override public void stop() { service.stop(); }
        @Override public void skipToNext() { service.skipToNext(); }
        @Override public void skipToPrevious() { service.skipToPrevious(); }
        @Override public long getDuration() { return service.getDuration(); }
        @Override public long getPosition() { return service.getPosition(); }
        @Override public long seekTo(long position) { return service.seekTo(position); }
        @Override public long getAudioId() { return service.getAudioId(); }
        @Override public long getAlbumId() { return service.albumId; }
        @Override public long getArtistId() { return service.artistId; }
        @Override public String getTrackName() { return service.trackName; }
        @Override public String getArtistName() { return service.artistName; }
        @Override public String getAlbumName() { return service.albumName; }
        @Override public String getPath() { return service.path; }
        @Override public int getShuffleMode() { return service.shuffleMode; }
        @Override public void setShuffleMode(int mode) { service.setShuffleMode(mode); }
        @Override public int getRepeatMode() { return service.repeatMode; }
        /**
         * The new mode is first used at the next completion or previous; no event is posted.
         */
        @Override public void setRepeatMode(int mode) { service.repeatMode = mode; }
    }
}
