/*
 * Handles the overflow-menu button on an album or artist row. A click opens a popup menu, and
 * choosing an entry queries the media store for the audio track ids of that album or artist, then
 * deletes, shares, plays or queues those ids through MusicUtils. The row is found by indexing the
 * host adapter's items list with position. isAlbum decides whether that element is cast to
 * AlbumItem or ArtistItem, so the flag must match the element type at that position when the menu
 * entry is clicked.
 */
package app.library.adapters;

import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import app.media.helpers.MusicUtils;

import models.AlbumItem;
import models.ArtistItem;

import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.audio.service.MusicPlayServiceJTN;

public class ItemMenuListener implements View.OnClickListener {

    /**
     * Supplies the activity used as context and the items list that position indexes into; the
     * list is read when a menu entry is clicked, not when this listener is built.
     */
    public final TrackListHost adapter;
    /**
     * True casts the item to AlbumItem and filters tracks by album_id; false casts it to
     * ArtistItem and filters by artist_id.
     */
    public final boolean isAlbum;
    public final int position;

    public ItemMenuListener(TrackListHost adapter, boolean isAlbum, int position) {
        this.adapter = adapter;
        this.isAlbum = isAlbum;
        this.position = position;
    }

    @Override
    public void onClick(View view) {

        // The popup is anchored to the clicked view, and a new popup with a new listener is built
        // on every click.
        PopupMenu popupMenu = new PopupMenu(adapter.activity, view);
        popupMenu.inflate(R.menu.jtn_mnu_context_music_album);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                // collect the track ids of the chosen album or artist
                long[] mTrackList = null;
                Cursor cursor;
                if (isAlbum) {
                    String albumId = String.valueOf(((AlbumItem) adapter.items.get(position)).id);
                    // When the minimum duration setting is above zero it is appended to the
                    // filter, so a value of 30 gives the selection album_id=? AND duration > 30;
                    // otherwise only the album id filters.
                    int minDuration = MusicUtils.getMinDuration(adapter.activity);
                    cursor = MusicUtils.query(adapter.activity, MediaStore.Audio
                            .Media.EXTERNAL_CONTENT_URI, new String[] {"_id"}, minDuration > 0 ? "album_id" + "=? AND duration > " + minDuration :
                            "album_id" + "=? ", new String[] {albumId}, "track COLLATE NOCASE ");
                    if (cursor != null) {
                        // The array is sized to the row count first; on an empty cursor
                        // moveToFirst fails and the zero-length array is kept as the result.
                        mTrackList = new long[cursor.getCount()];
                        if (cursor.moveToFirst()) {
                            int idColumn;
                            try {
                                idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                            } catch (IllegalArgumentException ex) {
                                idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                            }
                            // One id is read per row in cursor order, which is the
                            // case-insensitive track order, and that order becomes the play and
                            // queue order below.
                            for (int ii = 0; ii < mTrackList.length; ++ii) {
                                mTrackList[ii] = cursor.getLong(idColumn);
                                cursor.moveToNext();
                            }
                        }
                        cursor.close();
                    } else {
                        // A failed query gives the shared empty id array rather than null, so the
                        // chosen action still runs, with no tracks.
                        mTrackList = MusicUtils.EMPTY_IDS;
                    }
                } else {
                    long artistId = ((ArtistItem) adapter.items.get(position)).id;
                    int minDuration = MusicUtils.getMinDuration(adapter.activity);
                    cursor = MusicUtils.query(adapter.activity, MediaStore.Audio
                            .Media.EXTERNAL_CONTENT_URI, new String[] {"_id"}, minDuration > 0 ? "artist_id=? AND duration > " + minDuration
                            : "artist_id=? ", new String[] {String.valueOf(artistId)}, "track");
                    if (cursor != null) {
                        mTrackList = new long[cursor.getCount()];
                        // The result of moveToFirst is not checked here; with zero rows the array
                        // length is 0 and the loop body never reads a row.
                        cursor.moveToFirst();
                        int idColumn;
                        try {
                            idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                        } catch (IllegalArgumentException ex) {
                            idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                        }
                        for (int ii = 0; ii < mTrackList.length; ++ii) {
                            mTrackList[ii] = cursor.getLong(idColumn);
                            cursor.moveToNext();
                        }
                        cursor.close();
                    } else {
                        mTrackList = MusicUtils.EMPTY_IDS;
                    }
                }
                if (mTrackList == null) {
                    return true;
                }
                // Every path returns true, marking the click as handled; unrecognised item ids do
                // nothing.
                switch (item.getItemId()) {
                    case R.id.action_delete: {
                        MusicUtils.deleteTracks(adapter.activity, mTrackList);
                        break;
                    }
                    case R.id.action_share: {
                        MusicUtils.shareTracks(adapter.activity, mTrackList, false);
                        break;
                    }
                    case R.id.action_play: {
                        // A final copy of the reference is needed because mTrackList is reassigned
                        // above and so cannot be captured by the anonymous Runnable.
                        final long[] ids = mTrackList;
                        // Playback is posted to the current thread's looper, so it runs after this
                        // click handler has returned rather than inside it.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                MusicUtils.playAll(adapter.activity, ids, 0, false);
                            }
                        });
                        break;
                    }
                    case R.id.action_playnext: {
                        final long[] ids = mTrackList;
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Play next and add to queue call the same method with different
                                // constants, NEXT and LAST.
                                MusicUtils.addToQueue(adapter.activity, ids, MusicPlayServiceJTN.NEXT);
                            }
                        });
                        break;
                    }
                    case R.id.action_addtoqueue: {
                        final long[] ids = mTrackList;
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                MusicUtils.addToQueue(adapter.activity, ids, MusicPlayServiceJTN.LAST);
                            }
                        });
                        break;
                    }
                    default:
                        return true;
                }
                return true;
            }
        });
        popupMenu.show();
    }
}
