/*
 * Builds and shows the context menu for an artist row. It resolves the row's artist id through the
 * fragment's adapter and collects that artist's track ids from MediaStore. It then gives the ids
 * and the fragment to an AlbumMenuItemListener on a popup built from the album menu resource, so
 * albums and artists share one menu and differ only in the id array.
 */
package app.library.adapters;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.FragmentActivity;

import app.media.helpers.MusicUtils;
import app.ui.fragments.AlbumMenuItemListener;
import app.ui.fragments.ArtistsFragment;

import videoplayer.mediaplayer.hdplayer.R;

public class ArtistMenuClickListener implements View.OnClickListener {
    public final ArtistAdapter adapter;
    public final ArtistAdapter.ArtistViewHolder holder;

    public ArtistMenuClickListener(ArtistAdapter adapter, ArtistAdapter.ArtistViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The listener must be an ArtistsFragment; any other type fails at the cast.
        if (adapter.listener != null) {
            View view = holder.itemView;
            // Read at click time: an unbound holder gives -1, so getArtistIdAt returns null and
            // nothing opens.
            int position = holder.getBindingAdapterPosition();
            ArtistsFragment fragment = (ArtistsFragment) adapter.listener;
            String artist_id = fragment.artistAdapter.getArtistIdAt(position);
            if (artist_id != null) {
                FragmentActivity activity = fragment.getActivity();
                String[] cols = new String[]{MediaStore.Audio.Media._ID};

                long[] result = null;
                int duration_limit = MusicUtils.getMinDuration(activity);
                final String whereClause;
                // Drops tracks not longer than the minimum duration, e.g. a limit of 30000 gives
                // artist_id=? AND duration > 30000; a limit of 0 or less keeps only the artist
                // match.
                if (duration_limit > 0) {
                    whereClause = MediaStore.Audio.Media.ARTIST_ID + "=? AND " + MediaStore.Audio.Media.DURATION + " > " + duration_limit;
                } else {
                    whereClause = MediaStore.Audio.Media.ARTIST_ID + "=? ";
                }
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                String[] whereArgs = new String[]{artist_id};
                // Sorted by the TRACK column as stored, without case folding.
                String sortOrder = MediaStore.Audio.Media.TRACK;

                Cursor c = MusicUtils.query(activity, uri, cols, whereClause, whereArgs, sortOrder);
                if (c != null) {
                    result = new long[c.getCount()];
                    int i = 0;
                    // The moveToFirst result is not checked; with zero rows the array is empty and
                    // the loop never reads.
                    c.moveToFirst();
                    int idx;
                    try {
                        idx = c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                    } catch (IllegalArgumentException ex) {
                        idx = c.getColumnIndexOrThrow(BaseColumns._ID);
                    }
                    // Copies one id per row, advancing the cursor after each read, until the array
                    // sized from getCount is full.
                    while (i < result.length) {
                        result[i] = c.getLong(idx);
                        c.moveToNext();
                        i++;
                    }
                    c.close();
                } else {
                    // A null cursor gives the shared empty id array.
                    result = MusicUtils.EMPTY_IDS;
                }

                if (result != null) {
                    PopupMenu popup = new PopupMenu(fragment.getContext(), view.findViewById(R.id.img_menu));
                    popup.inflate(R.menu.jtn_mnu_context_music_album);
                    popup.setOnMenuItemClickListener(new AlbumMenuItemListener(fragment, result));
                    popup.show();
                }
            }
        }
    }
}
