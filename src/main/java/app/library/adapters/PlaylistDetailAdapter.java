/*
 * Shows the tracks of one playlist from a cursor, using SimpleCursorAdapter with a view holder
 * stored as each row's tag. Column indices are looked up in changeCursor and reused by bindView
 * and the popup-menu handler, so a cursor must arrive through changeCursor before any row is
 * bound. bindView fills in title, artist, duration and album art, and marks the row whose audio id
 * matches the track the music service reports. A tap on a row's menu icon records that row's
 * position in selectedPosition. onMenuItemClick later moves the cursor to that position to act on
 * the track, including removing it from the playlist given at construction.
 */
package app.library.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import app.musicservice.aidl.MusicServiceInterface;
import app.media.helpers.MusicUtils;
import app.media.helpers.PlaylistUtils;
import thumbnail.ThumbnailCache;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.audio.service.MusicPlayServiceJTN;

/**
 * Adapter class for playlist track.
 */

public class PlaylistDetailAdapter extends SimpleCursorAdapter implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * The playlist whose rows this adapter shows; it is used only when removing a track from it.
     */
    public final long playlistId;
    /**
     * bindView applies this to each row's selected state, keyed by cursor position; a position
     * that is not in the set reads as false.
     */
    public final SparseBooleanArray selectedSet;
    /**
     * The row whose menu was opened most recently. onClick sets it and onMenuItemClick reads it,
     * so a later tap on another row's menu replaces it.
     */
    public int selectedPosition = 0;
    public Context context;
    /**
     * The last cursor given to changeCursor, compared there so that repeat calls with the same
     * cursor are skipped.
     */
    public Cursor cursor;
    public int titleColumn;
    public int durationColumn;
    public int artistColumn;
    public int idColumn;
    /**
     * audioIdColumn holds the track's media id, while idColumn holds the playlist entry's own _id.
     * Playback actions use the audio id and removal uses the entry id.
     */
    public int audioIdColumn;
    public int albumIdColumn;
    public int tintColor = 15345408;

    public PlaylistDetailAdapter(Context context, Cursor cursor, String[] from, int[] to, long playlistId) {
        // Starts without a cursor and registers a content observer; indices come from
        // changeCursor.
        super(context, R.layout.jtnlt_row_dragdrop_item, null, from, to, FLAG_REGISTER_CONTENT_OBSERVER);
        this.playlistId = playlistId;
        this.context = context;
        selectedSet = new SparseBooleanArray();
    }

    /**
     * Resolves each column index by name; getColumnIndexOrThrow throws IllegalArgumentException if
     * any of the six columns is missing. A null cursor leaves the old indices unchanged.
     */
    public final void cacheColumnIndices(Cursor cursor) {
        if (cursor != null) {
            titleColumn = cursor.getColumnIndexOrThrow("title");
            artistColumn = cursor.getColumnIndexOrThrow("artist");
            durationColumn = cursor.getColumnIndexOrThrow("duration");
            audioIdColumn = cursor.getColumnIndexOrThrow("audio_id");
            albumIdColumn = cursor.getColumnIndexOrThrow("album_id");
            idColumn = cursor.getColumnIndexOrThrow("_id");
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        PlaylistDetailViewHolder holder = (PlaylistDetailViewHolder) view.getTag();

        int position = cursor.getPosition();

        holder.titleView.setText(cursor.getString(titleColumn));

        if (selectedSet != null) {
            view.setSelected(selectedSet.get(position));
        }

        int seconds = cursor.getInt(durationColumn);
        // Duration is stored in milliseconds and integer division drops the remainder. For
        // example, 215400 becomes 215 seconds, while anything under 1000 becomes 0 and shows as an
        // empty string.
        seconds /= 1000;

        if (seconds == 0) {
            holder.durationView.setText("");
        } else {
            String duration = MusicUtils.getDuration(context, seconds);
            holder.durationView.setText(duration);
        }

        String artist = cursor.getString(artistColumn);
        holder.artistView.setText(artist);

        // Stays -1 when no service is connected or the remote call fails.
        long currentAudioId = -1;
        MusicServiceInterface mService = MusicUtils.service;
        if (mService != null) {
            try {
                currentAudioId = mService.getAudioId();
            } catch (RemoteException e) {
            }
        }

        holder.menuView.setOnClickListener(this);
        // The row position travels with the icon as its tag, because this one adapter is the click
        // listener for every row.
        holder.menuView.setTag(position);

        // Builds the media store album-art URI from this track's album id and hands it to
        // ThumbnailCache, which fills the thumbnail.
        String mUri = "content://media/external/audio/albumart/" + cursor.getString(albumIdColumn);
        ThumbnailCache.getInstance().displayImage(mUri, holder.thumbView);

        if (cursor.getLong(audioIdColumn) == currentAudioId) {
            holder.playingIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.playingIndicator.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void changeCursor(Cursor cursor) {
        // Identity check: passing the same cursor again neither re-reads the column indices nor
        // resets the base adapter.
        if (cursor != this.cursor) {
            cacheColumnIndices(cursor);
            this.cursor = cursor;
            super.changeCursor(cursor);
        }
    }

    @Override
    public View newView(Context context, Cursor cur, ViewGroup parent) {
        // The base class inflates the row layout. The holder is built once per new view and reused
        // by every later bindView on that view.
        View view = super.newView(context, cur, parent);

        PlaylistDetailViewHolder holder = new PlaylistDetailViewHolder();
        holder.titleView = view.findViewById(androidx.media.R.id.line1);
        holder.artistView = view.findViewById(R.id.line2);
        holder.durationView = view.findViewById(R.id.duration);
        holder.playingIndicator = view.findViewById(R.id.indi_play);
        holder.menuView = view.findViewById(R.id.img_menu);
        holder.thumbView = view.findViewById(R.id.img_thumb);
        view.setTag(holder);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_menu: {
                // Unboxes the tag set in bindView to get the row whose menu was tapped.
                selectedPosition = ((Integer) v.getTag()).intValue();
                PopupMenu menu = new PopupMenu(context, v);
                menu.setOnMenuItemClickListener(this);
                menu.inflate(R.menu.jtn_mnu_context_playlst_det);
                menu.show();
                break;
            }
        }

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Cursor c = getCursor();
        if (c == null) {
            return false;
        }
        // If the cursor cannot reach the saved row, for example because the cursor has since
        // shrunk, the click is reported as unhandled.
        if (!c.moveToPosition(selectedPosition)) {
            return false;
        }
        long mCurrentId = c.getLong(audioIdColumn);
        long selectedId[] = {mCurrentId};
        switch (item.getItemId()) {
            case R.id.action_play:
                MusicUtils.playAll(context, selectedId, 0, false);
                break;
            case R.id.action_playnext:
                MusicUtils.addToQueue(context, selectedId, MusicPlayServiceJTN.NEXT);
                break;
            case R.id.action_addtoqueue:
                MusicUtils.addToQueue(context, selectedId, MusicPlayServiceJTN.LAST);
                break;
            case R.id.action_delete:
                // The cast requires the context given at construction to be an Activity.
                MusicUtils.deleteTracks((Activity) context, selectedId);
                break;
            case R.id.action_details:
                MusicUtils.showDetails(context, c.getLong(audioIdColumn));
                break;
            case R.id.action_share:
                MusicUtils.shareTracks(context, selectedId, false);
                break;
            case R.id.action_ringtone:
                MusicUtils.setRingtone(context, c.getLong(audioIdColumn));
                break;
            case R.id.action_search:
                MusicUtils.searchTrack(context, c.getLong(audioIdColumn), 103);
                break;
            case R.id.action_remove: {
                // Removal works on the playlist entry's _id, not on the track's audio id.
                long id = c.getLong(idColumn);
                PlaylistUtils.removeSongsFromPlaylist(context.getContentResolver(), new long[]{id}, playlistId);
                break;
            }
            // Unknown menu items return false, so they count as unhandled.
            default:
                return false;
        }
        return true;
    }

    public static class PlaylistDetailViewHolder {

        public TextView titleView;
        public TextView artistView;
        public TextView durationView;
        public ImageView menuView;
        public ImageView thumbView;
        public ImageView playingIndicator;
    }

}
