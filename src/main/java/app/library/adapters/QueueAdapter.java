/*
 * Shows the playback queue from a cursor through SimpleCursorAdapter, with a holder of cached
 * views kept as each row's tag. Column indices are resolved in changeCursor and shared by bindView
 * and onMenuItemClick, so the cursor has to come in through changeCursor before rows are bound.
 * Here the row's _id serves as the audio id: it is compared with the service's current track to
 * show the playing indicator and is passed to the playback actions. A tap on a row's menu icon
 * stores that row's position, and the chosen menu item then acts on it. Removal goes straight to
 * the QueueCursor's music service and then updates the cursor's own copy of the queue.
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
import thumbnail.ThumbnailCache;
import queue.QueueCursor;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.audio.service.MusicPlayServiceJTN;

/**
 * Adapter class for queue track.
 */

public class QueueAdapter extends SimpleCursorAdapter implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Holds the selected state of rows, keyed by cursor position; a position that is not in the
     * set reads as false in bindView.
     */
    public final SparseBooleanArray selectedSet;
    /**
     * The row whose menu was opened most recently. onClick sets it and onMenuItemClick reads it,
     * so opening another row's menu replaces it.
     */
    public int selectedPosition = 0;
    public Context context;
    /**
     * The cursor last given to changeCursor. Removal casts it to QueueCursor, so that is the
     * cursor type this adapter needs for that action.
     */
    public Cursor cursor;
    public int titleColumn;
    public int durationColumn;
    public int artistColumn;
    public int idColumn;
    public int albumIdColumn;

    public QueueAdapter(Context context, Cursor cursor, String[] from, int[] to) {
        // Starts with no cursor and registers a content observer; column indices are filled
        // only through changeCursor.
        super(context, R.layout.jtnlt_row_dragdrop_item, null, from, to, FLAG_REGISTER_CONTENT_OBSERVER);
        this.context = context;
        selectedSet = new SparseBooleanArray();
    }

    /**
     * Resolves the five columns by name; getColumnIndexOrThrow throws IllegalArgumentException if
     * any is missing, and a null cursor keeps the previous indices.
     */
    public final void cacheColumnIndices(Cursor cursor) {
        if (cursor != null) {
            titleColumn = cursor.getColumnIndexOrThrow("title");
            artistColumn = cursor.getColumnIndexOrThrow("artist");
            durationColumn = cursor.getColumnIndexOrThrow("duration");
            idColumn = cursor.getColumnIndexOrThrow("_id");
            albumIdColumn = cursor.getColumnIndexOrThrow("album_id");
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        QueueViewHolder holder = (QueueViewHolder) view.getTag();

        int position = cursor.getPosition();

        if (selectedSet != null) {
            view.setSelected(selectedSet.get(position));
        }

        holder.titleView.setText(cursor.getString(titleColumn));

        int seconds = cursor.getInt(durationColumn);
        // Milliseconds become whole seconds by integer division. For example, 185900 gives 185,
        // and anything under 1000 gives 0, which shows an empty duration.
        seconds /= 1000;

        if (seconds == 0) {
            holder.durationView.setText("");
        } else {
            String duration = MusicUtils.getDuration(context, seconds);
            holder.durationView.setText(duration);
        }

        String artist = cursor.getString(artistColumn);
        // A null artist or MediaStore's "<unknown>" placeholder shows an empty artist line
        // instead.
        if (artist != null && !artist.equals("<unknown>")) {
            holder.artistView.setText(artist);
        } else {
            holder.artistView.setText("");
        }
        // Stays -1 when no service is bound or getAudioId throws; any exception is swallowed, so
        // binding continues without a playing mark.
        long currentAudioId = -1;
        MusicServiceInterface service = MusicUtils.service;
        if (service != null) {
            try {
                currentAudioId = service.getAudioId();
            } catch (Exception e) {
            }
        }

        holder.menuView.setOnClickListener(this);
        // The position rides on the icon as its tag, because this single adapter handles clicks
        // for every row.
        holder.menuView.setTag(position);

        // Builds the media store album-art URI from the row's album id; ThumbnailCache loads it
        // into the thumbnail.
        String mUri = "content://media/external/audio/albumart/" + cursor.getString(albumIdColumn);
        ThumbnailCache.getInstance().displayImage(mUri, holder.thumbView);

        if (cursor.getLong(idColumn) == currentAudioId) {
            holder.playingIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.playingIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // Identity check: handing over the same cursor again skips re-reading the indices and the
        // base adapter's reset.
        if (cursor != this.cursor) {
            cacheColumnIndices(cursor);
            this.cursor = cursor;
            super.changeCursor(cursor);
        }
    }

    @Override
    public View newView(Context context, Cursor cur, ViewGroup parent) {
        // The base class inflates the row. The holder is created once per new view and reused on
        // every later bind of that view.
        View view = super.newView(context, cur, parent);

        QueueViewHolder holder = new QueueViewHolder();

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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_menu: {
                // Unboxes the tag set in bindView to recover the row whose menu was tapped.
                selectedPosition = ((Integer) view.getTag()).intValue();
                PopupMenu menu = new PopupMenu(this.context, view);
                menu.setOnMenuItemClickListener(this);
                menu.inflate(R.menu.jtn_mnu_m_queue);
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
        // If the saved row can no longer be reached, for example after the queue shrank, the click
        // is reported as unhandled.
        if (!c.moveToPosition(selectedPosition)) {
            return false;
        }
        long mCurrentId = c.getLong(idColumn);
        long selectedId[] = {mCurrentId};
        switch (item.getItemId()) {
            case R.id.action_play:
                MusicUtils.playAll(context, selectedId, 0, false);
                break;
            case R.id.action_playnext:
                // NEXT selects play-next and LAST append-to-end, matching the menu
                // actions.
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
                MusicUtils.showDetails(context, c.getLong(idColumn));
                break;
            case R.id.action_share:
                MusicUtils.shareTracks(context, selectedId, false);
                break;
            case R.id.action_ringtone:
                MusicUtils.setRingtone(context, c.getLong(idColumn));
                break;
            case R.id.action_search:
                MusicUtils.searchTrack(context, c.getLong(idColumn), 103);
                break;
            case R.id.action_remove: {
                // Removal works from the saved position rather than from an id, because
                // removeTrackRange takes queue positions.
                int position = selectedPosition;
                int[] selectedPositions = {position};
                Cursor ca = cursor;
                if (ca != null) {
                    // The cast requires the adapter's cursor to be a QueueCursor; any other cursor
                    // type throws ClassCastException here.
                    QueueCursor qc = (QueueCursor) ca;
                    // Runs exactly once, for the single saved position in selectedPositions.
                    for (int i = 0; i < 1; i++) {
                        try {
                            int p = selectedPositions[i];
                            // Removes the one entry at p; a non-zero result counts as removed and
                            // the local copy is updated to match.
                            if (qc.service.removeTrackRange(p, p) != 0) {
                                qc.size--;
                                // Shift the remaining queue ids down over the removed entry
                                for (int pos = p; pos < qc.size; pos++) {
                                    // Example: a queue [a, b, c, d] with p = 1 and size 4 becomes
                                    // size 3 with [a, c, d] in the first three slots. The last
                                    // slot keeps its old value but lies past size.
                                    qc.queue[pos] = qc.queue[pos + 1];
                                }
                                // Passes -1 as the old position and the cursor's current position
                                // as the new one, so the cursor reacts to the shifted queue at the
                                // place where it stands.
                                qc.onMove(-1, qc.position);
                            }
                        } catch (RemoteException ex) {
                        }
                    }
                    // Refreshes the list from the adjusted cursor. It is reached even when the
                    // service call threw or removed nothing.
                    notifyDataSetChanged();
                }
                break;
            }

            // Unknown menu items return false, so they count as unhandled.
            default:
                return false;
        }
        return true;
    }

    public static class QueueViewHolder {

        public TextView titleView;
        public TextView artistView;
        public TextView durationView;
        public ImageView menuView;
        public ImageView thumbView;
        public ImageView playingIndicator;
    }

}
