/*
 * Reads and changes MediaStore audio playlists through a ContentResolver: finding ids by name,
 * creating or emptying a playlist, listing playlists, and adding or removing members. A lookup by
 * name returns -1 for no match, and the other methods test for that value.
 */
package app.media.helpers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.util.Locale;

import videoplayer.mediaplayer.hdplayer.R;
import analytics.Analytics;

public class PlaylistUtils {

    /**
     * Has no methods; the dialog listeners cast a non-null callback to PlaylistDialogHost to reach
     * the fragment.
     */
    public static interface PlaylistCallback {
    }

    /**
     * Counts the playlist's members to get the first play_order, then inserts each song not
     * already present with play_order set to that count plus the song's index. E.g. with 5 members
     * and 3 new songs, orders 5, 6 and 7 are used; a skipped song leaves its number unused. Any
     * failure ends the loop, but earlier inserts still count in the summary toast.
     */
    public static void addSongsToPlaylist(Context context, long[] songIds, Long playlistId) {
        Cursor cursor;
        int startOrder = 0;
        int added = 0;

        try {
            ContentResolver resolver = context.getContentResolver();

            cursor = resolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), new String[]{"count(*)"}, null, null, null);
            cursor.moveToFirst();
            startOrder = cursor.getInt(0);
            cursor.close();

            for (int i = 0; i < songIds.length; i++) {
                if (isSongInPlaylist(context, songIds[i], playlistId)) {
                    // The already-available toast shows only when the first song is a duplicate,
                    // so it appears at most once per call.
                    if(i == 0) {
                    Toast.makeText(context, context.getResources().getString(R.string.already_avail), Toast.LENGTH_SHORT).show();
                        }
                } else {
                    ContentValues values = new ContentValues();
                    values.put("play_order", Integer.valueOf(startOrder + i));
                    values.put("audio_id", Long.valueOf(songIds[i]));
                    resolver.insert(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), values);
                    added++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (added != 0) {
            String text = String.format(Locale.getDefault(), context.getResources().getString(R.string.songs_add_playlist), Integer.valueOf(added));
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            Analytics.getInstance().post("playslschnged");
        }
    }

    /**
     * Queries the members for a row with this audio_id; any row means true, and a failed query
     * gives false.
     */
    public static boolean isSongInPlaylist(Context context, long songId, Long playlistId) {
        boolean inPlaylist = false;
        Cursor cursor;

        try {
            ContentResolver contentResolver = context.getContentResolver();
            String[] columnsName = {"audio_id"};
            String selectionQualifier = "audio_id=" + songId;
            cursor = contentResolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId.longValue()), columnsName, selectionQualifier, null, null);
            inPlaylist = cursor.moveToFirst();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inPlaylist;
    }


    /**
     * For an existing name, deletes all the playlist's members and returns its id. Otherwise it
     * creates the playlist and parses the new id from the last segment of the returned URI. A
     * failure inside the try leaves -1 for a new name.
     */
    public static long getOrCreatePlaylist(ContentResolver resolver, String name) {
        long playlistId = getPlaylistId(resolver, name);
        try {
            if (playlistId == -1L) {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put("name", name);
                playlistId = Long.parseLong(resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, contentValues).getLastPathSegment());
            } else {
                resolver.delete(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playlistId;
    }

    /**
     * Takes the first row whose name matches exactly; no match or a null cursor gives -1.
     */
    public static long getPlaylistId(ContentResolver resolver, String name) {
        Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "name=?", new String[]{name}, null);
        long id = -1L;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        }
        return id;
    }

    /**
     * The caller must close the returned cursor; rows are sorted by name.
     */
    public static Cursor queryPlaylists(ContentResolver resolver) {
        return resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[]{"_id", "name"}, null, null, "name");
    }

    /**
     * Deletes one row per id by appending the id to the playlist's members URI; null or empty
     * input does nothing and posts no event.
     */
    public static void removeSongsFromPlaylist(ContentResolver resolver, long[] songIds, long playlistId) {
        if (songIds != null && songIds.length > 0) {
            Uri contentUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
            for (long id: songIds) {
                resolver.delete(ContentUris.withAppendedId(contentUri, id), null, null);
            }
            Analytics.getInstance().post("playslschnged");
        }
    }
}
