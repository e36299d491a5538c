/*
 * Opens the context menu for one album row. It looks up the row's album id through the fragment's
 * adapter and queries MediaStore for that album's track ids. It then passes those ids and the
 * fragment to an AlbumMenuItemListener on a popup anchored to the row's menu button. The query
 * runs directly inside onClick.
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
import app.ui.fragments.AlbumsFragment;

import videoplayer.mediaplayer.hdplayer.R;

public class AlbumMenuClickListener implements View.OnClickListener {
    public final AlbumAdapter adapter;
    public final AlbumAdapter.AlbumViewHolder holder;

    public AlbumMenuClickListener(AlbumAdapter adapter, AlbumAdapter.AlbumViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The listener must be an AlbumsFragment; any other type throws ClassCastException at the
        // cast below.
        if (adapter.listener != null) {

            View view = holder.itemView;
            // Read at click time: a holder that is no longer bound gives NO_POSITION (-1), so
            // moveToPosition fails, getAlbumIdAt returns null and no menu appears.
            int position = holder.getAdapterPosition();
            AlbumsFragment fragment = (AlbumsFragment) adapter.listener;
            String albumId = fragment.albumAdapter.getAlbumIdAt(position);
            if (albumId != null) {
                FragmentActivity activity = fragment.getActivity();
                String[] cols = {MediaStore.Audio.Media._ID};

                long[] result = null;
                int duration_limit = MusicUtils.getMinDuration(activity);
                StringBuilder where = new StringBuilder();
                // Drops tracks not longer than the minimum duration, e.g. a limit of 30000 gives
                // album_id=? AND duration > 30000; a limit of 0 or less keeps only the album
                // match.
                if (duration_limit > 0) {
                    where.append(MediaStore.Audio.Media.ALBUM_ID + "=? AND " + MediaStore.Audio.Media.DURATION + " > " + duration_limit);
                } else {
                    where.append(MediaStore.Audio.Media.ALBUM_ID + "=? ");
                }
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                String whereClause = where.toString();
                String[] whereArgs = new String[]{albumId};
                // Tracks are ordered by the TRACK column compared without regard to case.
                String sortOrder = MediaStore.Audio.Media.TRACK + " COLLATE NOCASE ";

                Cursor c = MusicUtils.query(activity, uri, cols, whereClause, whereArgs, sortOrder);
                if (c != null) {
                    // The array is sized from the row count and filled one row at a time; with
                    // zero rows moveToFirst fails and the array stays empty.
                    result = new long[c.getCount()];
                    if (c.moveToFirst()) {
                        int idx;
                        try {
                            idx = c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                        } catch (IllegalArgumentException ex) {
                            idx = c.getColumnIndexOrThrow(BaseColumns._ID);
                        }
                        for (int i = 0; i < result.length; i++) {
                            result[i] = c.getLong(idx);
                            c.moveToNext();
                        }
                    }
                    c.close();
                } else {
                    // A null cursor is treated as an album with no tracks.
                    result = MusicUtils.EMPTY_IDS;
                }
                if (result != null) {
                    // The menu is shown even when the id array is empty.
                    PopupMenu popup = new PopupMenu(fragment.getContext(), view.findViewById(R.id.img_menu));
                    popup.inflate(R.menu.jtn_mnu_context_music_album);
                    popup.setOnMenuItemClickListener(new AlbumMenuItemListener(fragment, result));
                    popup.show();
                }
            }
        }
    }
}
