package app.media.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.billing.IdLabelPair;
import app.ui.fragments.PlaylistDetailFragment;
import app.ui.fragments.PlaylistFragment;
import mediastore.MediaStoreProvider;
import videoplayer.mediaplayer.hdplayer.MediaFiles;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.support.drag.DragSortListView;

/** Playlists made, filled, renamed, reordered and emptied through the app's screens over the media store. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private Context context;
    private AppCompatActivity activity;
    private long[] ids;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        MediaFiles.track("Music/a.mp3", "Alpha", "Record", "Rock");
        MediaFiles.track("Music/b.mp3", "Beta", "Record", "Rock");
        MediaFiles.track("Music/c.mp3", "Gamma", "Record", "Rock");
        MediaStoreProvider.scan(context);
        Cursor tracks = MusicUtils.queryTracks(context);
        ids = MusicUtils.getTrackIds(tracks);
        tracks.close();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private AlertDialog create(String name) {
        AlertDialog dialog = MusicUtils.createPlaylist(activity, ids, null);
        ((EditText) dialog.findViewById(R.id.playlist_name)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private List<String> playlistNames() {
        List<String> names = new ArrayList<>();
        Cursor c = PlaylistUtils.queryPlaylists(context.getContentResolver());
        while (c.moveToNext()) names.add(c.getString(1));
        c.close();
        return names;
    }

    private static List<String> titles(Cursor c) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; c.moveToPosition(i); i++) titles.add(c.getString(c.getColumnIndexOrThrow("title")));
        return titles;
    }

    @Test
    public void anEmptyOrTakenNameIsRefused() {
        AlertDialog empty = create("  ");
        assertTrue(empty.isShowing());
        assertEquals(context.getString(R.string.mus_name_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(playlistNames().isEmpty());
        empty.dismiss();

        assertFalse(create("Road").isShowing());
        AlertDialog taken = create("Road");
        assertTrue(taken.isShowing());
        assertEquals(context.getString(R.string.already_avail), ShadowToast.getTextOfLatestToast());
        assertEquals(1, playlistNames().size());
    }

    @Test
    public void createRenameReorderAndRemove() {
        create("Road");
        long playlistId = PlaylistUtils.getPlaylistId(context.getContentResolver(), "Road");
        assertTrue(playlistId != -1);

        // rename through the playlists screen: the dialog's callback reloads the list
        PlaylistFragment playlists = new PlaylistFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, playlists).commitNow();
        assertEquals(1, playlists.playlists.size());
        IdLabelPair road = playlists.playlists.get(0);
        playlists.rename(road);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.playlist_name)).setText("Trip");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Trip", playlists.playlists.get(0).label);

        // the playlist's tracks, reordered by a drop and one removed from its menu
        PlaylistDetailFragment detail = new PlaylistDetailFragment();
        Bundle args = new Bundle();
        args.putLong("playlistId", playlistId);
        detail.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, detail).commitNow();
        for (int i = 0; i < 50 && detail.adapter.getCursor() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertNotNull(detail.adapter.getCursor());
        assertEquals(List.of("Alpha", "Beta", "Gamma"), titles(detail.adapter.getCursor()));

        ((DragSortListView) detail.getView()).dropListener.drop(0, 2);
        assertEquals(List.of("Beta", "Gamma", "Alpha"), titles(detail.adapter.getCursor()));

        detail.adapter.selectedPosition = 1;
        detail.adapter.onMenuItemClick(new RoboMenuItem(R.id.action_remove));
        Cursor members = MusicUtils.query(context, MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[]{"audio_id"}, null, null, MusicUtils.getSortOrder(context, 107));
        assertArrayEquals(new long[]{ids[1], ids[0]}, MusicUtils.getTrackIds(members));
        members.close();
    }
}
