package app.media.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import mediastore.MediaStoreProvider;
import queue.QueueCursor;
import videoplayer.mediaplayer.hdplayer.audio.service.MusicPlayServiceJTN;

/** A list of tracks played through MusicUtils and the music service, over the media store. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlaybackTest {
    private Context context;
    private Activity activity;
    private MusicPlayServiceJTN service;
    private final List<String> events = new ArrayList<>();
    private long[] ids;

    @Subscribe
    public void onMessageEvent(String event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        track("Music/a.mp3", "Alpha");
        track("Music/b.mp3", "Beta");
        track("Music/c.mp3", "Gamma");
        MediaStoreProvider.scan(context);
        // the host binds the service as the phone would
        service = Robolectric.buildService(MusicPlayServiceJTN.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, MusicPlayServiceJTN.class), service.onBind(new Intent()));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MusicUtils.bindMusicService(activity, null);
        shadowOf(Looper.getMainLooper()).idle();
        Cursor tracks = MusicUtils.queryTracks(context);
        ids = MusicUtils.getTrackIds(tracks);
        tracks.close();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        MusicUtils.service = null;
        MusicUtils.serviceConnections.clear();
    }

    private static void track(String path, String title) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        String p = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Record");
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_DURATION, "120000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(p), new ShadowMediaPlayer.MediaInfo(120000, 0));
    }

    @Test
    public void playsAListAndSkipsThroughIt() throws Exception {
        assertEquals(3, ids.length);
        MusicUtils.playAll(activity, ids, 1, false);
        assertTrue(MusicUtils.isMusicPlaying());
        assertEquals(ids[1], MusicUtils.service.getAudioId());
        assertEquals("Beta", MusicUtils.service.getTrackName());
        assertEquals(120000, MusicUtils.service.getDuration());

        MusicUtils.service.skipToNext();
        assertEquals("Gamma", MusicUtils.service.getTrackName());
        MusicUtils.service.skipToPrevious();
        assertEquals("Beta", MusicUtils.service.getTrackName());

        // "play next" goes right after the playing track
        MusicUtils.addToQueue(activity, new long[]{ids[0]}, 2);
        assertArrayEquals(new long[]{ids[0], ids[1], ids[0], ids[2]}, MusicUtils.service.getQueue());
        MusicUtils.service.skipToNext();
        assertEquals("Alpha", MusicUtils.service.getTrackName());
        assertEquals(2, MusicUtils.service.getQueuePosition());

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains("com.android.music.metachanged_aby"));
        assertTrue(events.contains("com.android.music.playstatechanged_aby"));
        assertTrue(events.contains("com.android.music.queuechanged"));
    }

    @Test
    public void theEndOfTheQueueStopsUnlessRepeatIsOn() throws Exception {
        MusicUtils.playAll(activity, ids, 2, false);
        service.onCompletion(service.player);
        assertFalse(MusicUtils.isMusicPlaying());
        assertEquals(ids[2], MusicUtils.service.getAudioId());

        MusicUtils.service.setRepeatMode(MusicPlayServiceJTN.REPEAT_ALL);
        MusicUtils.service.play();
        service.onCompletion(service.player);
        assertTrue(MusicUtils.isMusicPlaying());
        assertEquals(ids[0], MusicUtils.service.getAudioId());
    }

    @Test
    public void removingThePlayingTrackPlaysTheNextOne() throws Exception {
        MusicUtils.playAll(activity, ids, 0, false);
        assertEquals(1, MusicUtils.service.removeTracks(new long[]{ids[0]}));
        assertEquals("Beta", MusicUtils.service.getTrackName());
        assertTrue(MusicUtils.isMusicPlaying());
        // the now-playing bar's close button clears the queue
        new PlaybackRestartClickListener().onClick(null);
        assertEquals(0, MusicUtils.service.getQueue().length);
        assertEquals(-1, MusicUtils.service.getAudioId());
    }

    @Test
    public void theQueueListDropsTracksGoneFromTheStore() throws Exception {
        MusicUtils.playAll(activity, ids, 0, false);
        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id=?",
                new String[]{String.valueOf(ids[1])});
        QueueCursor cursor = new QueueCursor(context, MusicUtils.service, new String[]{"_id", "title"});
        assertEquals(2, cursor.getCount());
        assertTrue(cursor.moveToPosition(1));
        assertEquals("Gamma", cursor.getString(1));
        assertArrayEquals(new long[]{ids[0], ids[2]}, MusicUtils.service.getQueue());
    }
}
