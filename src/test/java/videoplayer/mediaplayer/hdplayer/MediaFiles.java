package videoplayer.mediaplayer.hdplayer;

import android.media.MediaMetadataRetriever;
import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import app.media.helpers.MediaUtils;

/** Media files the tests put on the phone's storage, with what the host's metadata reader and player know of them. */
public final class MediaFiles {
    private MediaFiles() {
    }

    /** A video file under Movies/ of external storage; returns its path. */
    public static String video(String name) throws Exception {
        // Files land under Movies/ of whatever external storage the host reports at call time, so
        // call this after any useAppStorageWithNoMusic().
        return write(new File(Environment.getExternalStorageDirectory(), "Movies/" + name)).getAbsolutePath();
    }

    /** A two-minute song by "Band" at a path under external storage. */
    public static void track(String path, String title, String album, String genre) throws Exception {
        // The path is taken relative to external storage. The shadow metadata and media info below
        // are keyed by the absolute path, so the app must open exactly this path to see them.
        String p = write(new File(Environment.getExternalStorageDirectory(), path)).getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_GENRE, genre);
        // The duration is in milliseconds: 120000 ms is two minutes, matching the player below.
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_DURATION, "120000");
        // The player reports the same two minutes and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(p), new ShadowMediaPlayer.MediaInfo(120000, 0));
    }

    /**
     * The app reads the storage path once per run, as a phone's never changes; the host gives each
     * test a new one. Points the host back at the app's path, with an empty Music folder.
     */
    public static void useAppStorageWithNoMusic() {
        File storage = new File(MediaUtils.externalStoragePath);
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // listFiles() gives null when Music does not exist, and then there is nothing to clear.
        // Only direct entries are deleted; a non-empty subfolder stays.
        File[] old = new File(storage, "Music").listFiles();
        if (old != null) for (File f : old) f.delete();
    }

    private static File write(File file) throws Exception {
        // Missing folders such as Movies/ are created first, or the stream would fail to open.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 256 zero bytes, so the file exists and is not empty.
            out.write(new byte[256]);
        }
        return file;
    }
}
