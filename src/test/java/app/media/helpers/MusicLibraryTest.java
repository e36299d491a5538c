/*
 * Tests the music tab's albums and genres pages and the floating player service with Robolectric.
 * setUp creates three tracks (two on the album "Record" in Rock, one on "Single" in Jazz), scans
 * them into a test media store provider, registers a two-minute media info for each track's uri,
 * grants storage permissions and makes binding to the music service return a real created service.
 * The page tests open MainActivity, select a music sub-tab, wait until its list fills, then tap
 * rows and check the detail fragment. The floating tests start the service with intents and
 * inspect its player and views. tearDown destroys the activity and clears the static MusicUtils
 * service state so that nothing carries over between tests.
 */
package app.media.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import app.library.adapters.AlbumAdapter;
import app.ui.fragments.AlbumsFragment;
import app.ui.fragments.AudioFolderFragment;
import app.ui.fragments.MusicDetailsFragment;
import mediastore.MediaStoreProvider;
import videoplayer.mediaplayer.hdplayer.MediaFiles;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.activity.MainActivity;
import videoplayer.mediaplayer.hdplayer.audio.activity.AudioPreviewActivityJTN;
import videoplayer.mediaplayer.hdplayer.audio.service.FloatingServiceJTN;
import videoplayer.mediaplayer.hdplayer.audio.service.MusicPlayServiceJTN;

/** The music tab's albums and genres pages, and the floating mini player of the audio preview. */
@RunWith(RobolectricTestRunner.class)
public class MusicLibraryTest {
    private Application app;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MediaFiles.useAppStorageWithNoMusic();
        // Arguments after the path give title, album and genre, so each album page and genre page
        // expects two rows.
        MediaFiles.track("Music/a.mp3", "Alpha", "Record", "Rock");
        MediaFiles.track("Music/b.mp3", "Beta", "Record", "Rock");
        MediaFiles.track("Music/c.mp3", "Gamma", "Single", "Jazz");
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        MediaStoreProvider.scan(app);
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, null, null, null)) {
            while (c.moveToNext()) {
                // Each track's content uri gets a 120,000 ms duration with no prepare delay; that
                // duration shows as "2:00" in the floating player test.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(0)).toString()),
                        new ShadowMediaPlayer.MediaInfo(120000, 0));
            }
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_AUDIO",
                Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        // the system binds the app's music service
        MusicPlayServiceJTN service = Robolectric.buildService(MusicPlayServiceJTN.class).create().get();
        // Any bindService to the music service's component now returns this service's binder, so
        // app code that binds gets the real service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicPlayServiceJTN.class), service.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        // Torn down only if still alive, since a test may already have finished the activity.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
        // These static fields would otherwise keep a service and its connections from one test
        // into the next.
        MusicUtils.service = null;
        MusicUtils.serviceConnections.clear();
    }

    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            // Each round advances the main looper by 20 ms and also sleeps 10 ms in real time, so
            // that work on other threads has time to post back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    private static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /** Opens the music tab and the page at the given tab, and waits for its list to fill. */
    private RecyclerView musicPage(MainActivity a, int tab, int rows) throws Exception {
        a.bottomNavigation.setSelectedItemId(R.id.navigation_music);
        idle(2);
        AudioFolderFragment music = (AudioFolderFragment) shown(a);
        music.tabs.getTabAt(tab).select();
        idle(2);
        AlbumsFragment page = null;
        // Several child pages can exist at once; the resumed AlbumsFragment is the one on screen,
        // and the genres tab is checked through the same class.
        for (Fragment f : music.getChildFragmentManager().getFragments()) {
            if (f instanceof AlbumsFragment && f.isResumed()) page = (AlbumsFragment) f;
        }
        assertNotNull(page);
        RecyclerView list = page.getView().findViewById(R.id.rv);
        // Up to 100 rounds: each one idles and lays the list out at 480×800, until the adapter has
        // rows items and that many child views exist.
        for (int i = 0; i < 100 && (list.getAdapter().getItemCount() < rows || list.getChildCount() < rows); i++) {
            idle(1);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
        }
        assertEquals(rows, list.getAdapter().getItemCount());
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int detailRows(MainActivity a) {
        return ((MusicDetailsFragment) shown(a)).adapter.getItemCount();
    }

    private static void pressBack(MainActivity a) {
        // A down and an up event make one full back press; idling afterwards lets the resulting
        // fragment change run.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity launchMain() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(2);
        return controller.get();
    }

    @Test
    public void tappingAnAlbumOpensItsTracksAndBackReturns() throws Exception {
        MainActivity a = launchMain();
        // Tab 1 is the albums page; its two rows are Record and Single.
        RecyclerView albums = musicPage(a, 1, 2);
        assertEquals("Record", text(albums.getChildAt(0), R.id.ad_headline));
        assertEquals("Single", text(albums.getChildAt(1), R.id.ad_headline));
        // the fast scroller's letters follow the asked row
        AlbumAdapter letters = (AlbumAdapter) albums.getAdapter();
        // Section titles are the first letters of the album names, shown by the fast scroller.
        assertEquals("R", letters.getSectionTitle(0));
        assertEquals("S", letters.getSectionTitle(1));

        albums.getChildAt(0).performClick();
        idle(2);
        assertTrue(shown(a) instanceof MusicDetailsFragment);
        // Record holds two tracks, a.mp3 and b.mp3.
        assertEquals(2, detailRows(a));

        pressBack(a);
        assertTrue(shown(a) instanceof AudioFolderFragment);
        assertFalse(a.isFinishing());
    }

    @Test
    public void tappingAGenreOpensItsTracks() throws Exception {
        MainActivity a = launchMain();
        // Tab 3 is the genres page, where Jazz comes before Rock.
        RecyclerView genres = musicPage(a, 3, 2);
        assertEquals("Jazz", text(genres.getChildAt(0), R.id.txt_genre));
        assertEquals("Rock", text(genres.getChildAt(1), R.id.txt_genre));

        // The second row is Rock, which holds two tracks.
        genres.getChildAt(1).performClick();
        idle(2);
        assertTrue(shown(a) instanceof MusicDetailsFragment);
        assertEquals(2, detailRows(a));
    }

    @Test
    public void thePreviewPlaysInTheFloatingPlayerUntilStopped() throws Exception {
        // Lets the app draw over other apps, which the floating player's window depends on.
        ShadowSettings.setCanDrawOverlays(true);
        long id;
        try (Cursor c = MusicUtils.queryTracks(app)) {
            c.moveToFirst();
            id = c.getLong(c.getColumnIndexOrThrow("_id"));
        }
        Uri song = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        Robolectric.buildActivity(AudioPreviewActivityJTN.class, new Intent(Intent.ACTION_VIEW, song)).setup();
        // the preview also starts the music service; the floating player is started beside it
        Intent started = shadowOf(app).getNextStartedService();
        // Skips the music service's start intents until the floating service's intent is found.
        while (started != null && !FloatingServiceJTN.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);

        FloatingServiceJTN floating = Robolectric.buildService(FloatingServiceJTN.class, started)
                .create().startCommand(0, 1).get();
        idle(3);
        assertTrue(floating.mediaPlayer.isPlaying());
        // 120,000 ms is formatted as "2:00".
        assertEquals("2:00", floating.totalTimeView.getText().toString());

        floating.popupView.findViewById(R.id.close_button).performClick();
        // The close button makes the service stop itself.
        assertTrue(shadowOf(floating).isStoppedBySelf());
    }

    @Test
    public void theFloatingPlayerTakesASecondSongWhileTheFirstPreparesAndSeeksALongOne() throws Exception {
        long[] ids;
        try (Cursor c = MusicUtils.queryTracks(app)) {
            ids = MusicUtils.getTrackIds(c);
        }
        Uri first = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ids[0]);
        Uri second = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ids[1]);
        // the first song takes a second to prepare; the second lasts fifty minutes
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first.toString()), new ShadowMediaPlayer.MediaInfo(120000, 1000));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second.toString()), new ShadowMediaPlayer.MediaInfo(3_000_000, 0));
        String start = "video.activity_videoplayer.music.activity_videoplayer.ACTION_START";
        ServiceController<FloatingServiceJTN> controller = Robolectric.buildService(FloatingServiceJTN.class,
                new Intent(start).putExtra("uri", first.toString()).putExtra("id", "1")).create();
        // as on a device, a call in the wrong state throws
        shadowOf(controller.get().mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        controller.startCommand(0, 1);
        // The second song arrives with start id 2 before any idling, while the first is still
        // preparing.
        controller.withIntent(new Intent(start).putExtra("uri", second.toString()).putExtra("id", "1")).startCommand(0, 2);
        idle(3);
        FloatingServiceJTN floating = controller.get();
        assertFalse(shadowOf(floating).isStoppedBySelf());
        assertTrue(floating.mediaPlayer.isPlaying());
        // 3,000,000 ms is 50 minutes, so the second song is the one loaded and playing.
        assertEquals("50:00", floating.totalTimeView.getText().toString());

        // after a second of play, dragged to nine tenths of the bar
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        floating.onStartTrackingTouch(floating.progressBar);
        // The expected position is 3,000,000 × 900 / 1000 = 2,700,000 ms, which assumes the bar's
        // maximum is 1000.
        floating.onProgressChanged(floating.progressBar, 900, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2_700_000, floating.mediaPlayer.getCurrentPosition());
    }
}
