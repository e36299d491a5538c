package app.media.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.library.adapters.AlbumAdapter;
import app.library.adapters.QueueAdapter;
import app.library.adapters.TrackListAdapter;
import app.library.adapters.TrackListHost;
import app.ui.fragments.MusicDetailsFragment;
import app.ui.fragments.QueueFragment;
import mediastore.MediaStoreProvider;
import models.ArtistItem;
import models.TrackItem;
import queue.QueueCursor;
import tasks.BackgroundTask;
import videoplayer.mediaplayer.hdplayer.MediaFiles;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.activity.PermissionActivityn;
import videoplayer.mediaplayer.hdplayer.activity.fayalaccessaudioJTN;
import videoplayer.mediaplayer.hdplayer.audio.activity.AudioPreviewActivityJTN;
import videoplayer.mediaplayer.hdplayer.audio.activity.AudioSearchActivityJTN;
import videoplayer.mediaplayer.hdplayer.audio.service.MusicPlayServiceJTN;
import videoplayer.mediaplayer.hdplayer.support.drag.DragSortListView;

/** Music playback through MusicUtils, the music service and the music screens, over the media store. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlaybackTest {
    private Context context;
    private Activity activity;
    private MusicPlayServiceJTN service;
    /**
     * Every String posted on the default EventBus while a test runs; onMessageEvent fills it.
     */
    private final List<String> events = new ArrayList<>();
    private long[] ids;

    @Subscribe
    public void onMessageEvent(String event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        MediaFiles.useAppStorageWithNoMusic();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        // All three tracks share album and genre, so album, artist and search pages each count
        // three tracks.
        MediaFiles.track("Music/a.mp3", "Alpha", "Record", "Rock");
        MediaFiles.track("Music/b.mp3", "Beta", "Record", "Rock");
        MediaFiles.track("Music/c.mp3", "Gamma", "Record", "Rock");
        MediaStoreProvider.scan(context);
        // the host binds the service as the phone would
        service = Robolectric.buildService(MusicPlayServiceJTN.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, MusicPlayServiceJTN.class), service.onBind(new Intent()));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MusicUtils.bindMusicService(activity, null);
        // Delivers the posted service connection, so MusicUtils.service is set before tracks are
        // queried.
        shadowOf(Looper.getMainLooper()).idle();
        Cursor tracks = MusicUtils.queryTracks(context);
        // The ids follow query order, which the tests rely on: ids[0] is "Alpha", ids[1] "Beta",
        // ids[2] "Gamma".
        ids = MusicUtils.getTrackIds(tracks);
        tracks.close();
        // Registered only after setup, so events raised while binding are not recorded.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        MusicUtils.service = null;
        MusicUtils.serviceConnections.clear();
    }

    @Test
    public void playsAListAndSkipsThroughIt() throws Exception {
        assertEquals(3, ids.length);
        // Index 1 picks the second id, so "Beta" is the first to play.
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
        MusicUtils.addToQueue(activity, new long[]{ids[0]}, MusicPlayServiceJTN.NEXT);
        // NEXT inserts after the playing position 1: [a, b, c] becomes [a, b, a, c], and the next
        // skip lands on position 2.
        assertArrayEquals(new long[]{ids[0], ids[1], ids[0], ids[2]}, MusicUtils.service.getQueue());
        MusicUtils.service.skipToNext();
        assertEquals("Alpha", MusicUtils.service.getTrackName());
        assertEquals(2, MusicUtils.service.getQueuePosition());

        // The events are posted to the main looper, so it must run before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains("com.android.music.metachanged_aby"));
        assertTrue(events.contains("com.android.music.playstatechanged_aby"));
        assertTrue(events.contains("com.android.music.queuechanged"));
    }

    @Test
    public void theEndOfTheQueueStopsUnlessRepeatIsOn() throws Exception {
        MusicUtils.playAll(activity, ids, 2, false);
        // Calling onCompletion directly stands for the last track running out with no repeat mode
        // set.
        service.onCompletion(service.player);
        assertFalse(MusicUtils.isMusicPlaying());
        assertEquals(ids[2], MusicUtils.service.getAudioId());

        MusicUtils.service.setRepeatMode(MusicPlayServiceJTN.REPEAT_ALL);
        MusicUtils.service.play();
        // With REPEAT_ALL the end of the last track wraps round to the first entry and keeps
        // playing.
        service.onCompletion(service.player);
        assertTrue(MusicUtils.isMusicPlaying());
        assertEquals(ids[0], MusicUtils.service.getAudioId());
    }

    @Test
    public void removingThePlayingTrackPlaysTheNextOne() throws Exception {
        MusicUtils.playAll(activity, ids, 0, false);
        // The return value counts the queue entries removed; here that is one.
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
        // Building the cursor after the store row is deleted drops ids[1] from the cursor and from
        // the service queue too, as the last assertion checks.
        QueueCursor cursor = new QueueCursor(context, MusicUtils.service, new String[]{"_id", "title"});
        assertEquals(2, cursor.getCount());
        assertTrue(cursor.moveToPosition(1));
        assertEquals("Gamma", cursor.getString(1));
        assertArrayEquals(new long[]{ids[0], ids[2]}, MusicUtils.service.getQueue());
    }

    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    @Test
    public void theQueueScreenReordersAndRemoves() throws Exception {
        MusicUtils.playAll(activity, ids, 0, false);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        QueueFragment queue = new QueueFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, queue).commitNow();
        // The cursor loads in the background, so this waits up to 50 rounds for it.
        for (int i = 0; i < 50 && queue.adapter.getCursor() == null; i++) idle(1);
        assertEquals(3, queue.adapter.getCount());
        // only the playing track's row carries the now-playing mark
        assertEquals(View.VISIBLE, queue.adapter.getView(0, null, queue.listView).findViewById(R.id.indi_play).getVisibility());
        assertEquals(View.INVISIBLE, queue.adapter.getView(1, null, queue.listView).findViewById(R.id.indi_play).getVisibility());

        ((DragSortListView) queue.getView()).dropListener.drop(0, 2);
        assertArrayEquals(new long[]{ids[1], ids[2], ids[0]}, MusicUtils.service.getQueue());
        // the playing track moved along with its entry
        assertEquals(2, MusicUtils.service.getQueuePosition());

        QueueAdapter adapter = queue.adapter;
        // Row 0 is now ids[1], so removing it leaves [c, a] and the playing track ids[0] is kept.
        adapter.selectedPosition = 0;
        adapter.onMenuItemClick(new RoboMenuItem(R.id.action_remove));
        assertArrayEquals(new long[]{ids[2], ids[0]}, MusicUtils.service.getQueue());
        assertEquals(ids[0], MusicUtils.service.getAudioId());
    }

    @Test
    public void aRotationDuringTheFirstQueueLoadStillFillsTheQueue() throws Exception {
        MusicUtils.playAll(activity, ids, 0, false);
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        QueueFragment queue = new QueueFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, queue).commitNow();
        // The host is recreated before the first load has had any idle time, so the load finishes
        // across the rotation.
        host.recreate();
        for (int i = 0; i < 50 && queue.adapter.getCursor() == null; i++) idle(1);
        assertEquals(3, queue.adapter.getCount());
    }

    @Test
    public void theListsMarkThePlayingTrackItsAlbumAndArtist() throws Exception {
        MusicUtils.playAll(activity, ids, 1, false);
        // Beta's album and artist ids are read from the store so that every list's playing marks
        // can be compared with them.
        Cursor beta = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"album_id", "artist_id"}, "_id=?", new String[]{String.valueOf(ids[1])}, null);
        assertTrue(beta.moveToFirst());
        TrackListHost search = new TrackListHost(activity);
        assertArrayEquals(new long[]{ids[1], beta.getLong(0), beta.getLong(1)},
                new long[]{search.playingTrackId, search.playingAlbumId, search.playingArtistId});
        assertEquals(beta.getLong(0), new AlbumAdapter(activity, null, null).playingAlbumId);
        assertEquals(ids[1], new TrackListAdapter(activity, null, null).currentTrackId);
        beta.close();
    }

    @Test
    public void searchFindsTracksAlbumsAndArtists() throws Exception {
        AudioSearchActivityJTN search = Robolectric.buildActivity(AudioSearchActivityJTN.class).setup().get();
        ((EditText) search.findViewById(R.id.mus_search_text)).setText("ta");
        for (int i = 0; i < 50 && search.adapter.items.isEmpty(); i++) idle(1);
        List<?> items = search.adapter.items;
        assertEquals(context.getString(R.string.mus_tab_tracks), items.get(0));
        assertEquals("Beta", ((TrackItem) items.get(1)).title);
        assertEquals(2, items.size());

        ((EditText) search.findViewById(R.id.mus_search_text)).setText("band");
        // Results arrive in the background; this waits until the last item is an artist.
        for (int i = 0; i < 50 && !(search.adapter.items.get(search.adapter.items.size() - 1) instanceof ArtistItem); i++) idle(1);
        ArtistItem band = (ArtistItem) search.adapter.items.get(search.adapter.items.size() - 1);
        assertEquals(3, band.trackCount);
        search.showDetail(String.valueOf(band.id), 100);
        idle(5);
        MusicDetailsFragment detail = (MusicDetailsFragment) search.getSupportFragmentManager().findFragmentById(R.id.mus_search_detail);
        assertEquals(3, detail.adapter.getItemCount());
    }

    @Test
    public void aPreviewedFileIsHandedToThePlayer() throws Exception {
        // c.mp3 is "Gamma", which is ids[2].
        File file = new File(Environment.getExternalStorageDirectory(), "Music/c.mp3");
        AudioPreviewActivityJTN preview = Robolectric.buildActivity(AudioPreviewActivityJTN.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        idle(2);
        assertEquals(ids[2], preview.trackId);
        preview.findViewById(R.id.mus_preview_open).performClick();
        assertEquals("Gamma", MusicUtils.service.getTrackName());
        assertTrue(MusicUtils.isMusicPlaying());
        // The preview closes once it has handed the track to the music service.
        assertTrue(preview.isFinishing());
    }

    @Test
    public void deletingATrackTakesItOutOfTheQueueAndTheStore() throws Exception {
        MusicUtils.playAll(activity, ids, 0, false);
        MusicUtils.deleteTracks(activity, new long[]{ids[1]});
        // deleteTracks only starts the confirm screen; the test builds it from that intent and
        // presses OK in its dialog.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        fayalaccessaudioJTN delete = Robolectric.buildActivity(fayalaccessaudioJTN.class, intent).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlt_nw_ok).performClick();
        for (int i = 0; i < 50 && !delete.isFinishing(); i++) idle(1);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Music/b.mp3").exists());
        assertArrayEquals(new long[]{ids[0], ids[2]}, MusicUtils.service.getQueue());
        // -1 means no store row matches the path any more.
        assertEquals(-1, MusicUtils.getTrackIdForPath(new File(Environment.getExternalStorageDirectory(), "Music/b.mp3").getPath(), context));
    }

    @Test
    public void aTrackNeedingFolderAccessKeepsTheDeleteOpenAndTheDeletedRowGoes() throws Exception {
        // a song on a card the app has not been given access to
        File card = new File(context.getCacheDir(), "card/d.mp3");
        card.getParentFile().mkdirs();
        card.createNewFile();
        ContentValues values = new ContentValues();
        values.put("_data", card.getPath());
        long onCard = ContentUris.parseId(context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values));
        MusicUtils.deleteTracks(activity, new long[]{ids[0], onCard});
        fayalaccessaudioJTN delete = Robolectric.buildActivity(fayalaccessaudioJTN.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlt_nw_ok).performClick();
        // Waits for the delete task to finish, then gives its result one more round to be posted.
        for (int i = 0; i < 50 && delete.deleteTask.status != BackgroundTask.FINISHED; i++) idle(1);
        idle(1);
        assertFalse("the access dialog stays", delete.isFinishing());
        String a = new File(Environment.getExternalStorageDirectory(), "Music/a.mp3").getPath();
        assertFalse(new File(a).exists());
        assertEquals(-1, MusicUtils.getTrackIdForPath(a, context));
        // The card track's row survives, while the one on external storage is gone from both disk
        // and store.
        assertEquals(onCard, MusicUtils.getTrackIdForPath(card.getPath(), context));
    }

    @Test
    public void aRingtoneNeedsLeaveToWriteSettings() throws Exception {
        AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
        // With writing settings refused, setting a ringtone opens the permission screen instead of
        // the confirm dialog.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                context.getPackageName(), AppOpsManager.MODE_ERRORED);
        MusicUtils.setRingtone(activity, ids[0]);
        assertEquals(PermissionActivityn.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        MusicUtils.setRingtone(activity, ids[0]);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        // The default ringtone must now point at a media store content URI.
        assertTrue(String.valueOf(ringtone), ringtone != null && ringtone.toString().startsWith("content://media/"));
    }
}
