package mediastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The music library's album and artist queries, answered by the device's media store for files on storage. */
@RunWith(RobolectricTestRunner.class)
public class MediaStoreJobsTest {
    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        track("Music/First/b.mp3", "Two", "Band", "First", "2");
        track("Music/First/a.mp3", "One", "Band", "First", "1");
        track("Music/Second/c.mp3", "Three", "Solo", "Second", "1");
        MediaStoreProvider.scan(context);
    }

    private static void track(String path, String title, String artist, String album, String number) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        String p = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER, number + "/2");
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_DURATION, "180000");
    }

    private List<String> strings(Cursor c, String column) {
        List<String> values = new ArrayList<>();
        while (c.moveToNext()) values.add(c.getString(c.getColumnIndexOrThrow(column)));
        c.close();
        return values;
    }

    @Test
    public void albumsAndAlbumTracksAsTheLibraryAsksForThem() {
        // AlbumAdapter's list: album, artist, _id sorted by album
        Cursor albums = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST}, null, null,
                MediaStore.Audio.Albums.ALBUM);
        assertTrue(albums.moveToFirst());
        assertEquals("First", albums.getString(1));
        assertEquals("Band", albums.getString(2));
        long firstAlbum = albums.getLong(0);
        albums.close();

        // AlbumMenuClickListener's track ids: album_id=? AND duration > limit, in track order
        Cursor tracks = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE},
                MediaStore.Audio.Media.ALBUM_ID + "=? AND " + MediaStore.Audio.Media.DURATION + " > " + 30000,
                new String[]{String.valueOf(firstAlbum)}, MediaStore.Audio.Media.TRACK + " COLLATE NOCASE ");
        assertEquals(List.of("One", "Two"), strings(tracks, MediaStore.Audio.Media.TITLE));

        Cursor artists = resolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Artists.ARTIST);
        assertTrue(artists.moveToFirst());
        assertEquals("Band", artists.getString(artists.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST)));
        assertEquals(2, artists.getInt(artists.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_TRACKS)));
        assertEquals(1, artists.getInt(artists.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS)));
        artists.close();
    }
}
