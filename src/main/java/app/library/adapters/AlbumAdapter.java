/*
 * Binds album rows from a MediaStore cursor into a RecyclerView and supplies fast-scroll section
 * letters. Each bind fills the title, artist, play indicator and album art, and attaches an
 * AlbumMenuClickListener that later calls getAlbumIdAt to find the row's album. The id of the
 * album playing in the music service is read once at construction and compared with each row's id.
 */
package app.library.adapters;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import thumbnail.ThumbnailCache;
import app.library.base.CursorHolder;
import app.media.helpers.MusicUtils;
import app.musicservice.aidl.MusicServiceInterface;

import java.util.ArrayList;

import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.support.secindx.fastRecyclerView;

public class AlbumAdapter extends CursorHolder implements fastRecyclerView.SectionTitleProvider {
    /**
     * Only its presence and type matter: AlbumMenuClickListener does nothing while it is null and
     * casts it to AlbumsFragment otherwise.
     */
    public AlbumSelectionListener listener;
    /**
     * Adapter positions of selected rows, held by reference from the caller; null turns off
     * selection highlighting.
     */
    public final ArrayList<Integer> selectedPositions;
    /**
     * Stays -1 until the service reports an album; a row shows its play indicator only when its id
     * equals this value.
     */
    public long playingAlbumId = -1;

    public static class AlbumViewHolder extends RecyclerView.ViewHolder {
        public final ImageView menuButton;
        public final TextView title;
        public final TextView subtitle;
        public final TextView duration;
        public final ImageView thumb;
        public final ImageView playIndicator;

        public AlbumViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.ad_headline);
            subtitle = itemView.findViewById(R.id.txt_subtitle);
            duration = itemView.findViewById(R.id.txt_dur);
            thumb = itemView.findViewById(R.id.img_thumb);
            playIndicator = itemView.findViewById(R.id.indi_play);
            menuButton = itemView.findViewById(R.id.img_menu);
        }
    }

    public interface AlbumSelectionListener {

    }

    /**
     * Reads the playing album id from MusicUtils.service when a service is bound; any exception
     * from that call leaves the id at -1.
     */
    public AlbumAdapter(Context context, Cursor cursor, final ArrayList<Integer> selectedPositions) {
        super(null);
        this.selectedPositions = selectedPositions;
        MusicServiceInterface service = MusicUtils.service;
        if (service != null) {
            try {
                playingAlbumId = service.getAlbumId();
            } catch (Exception ignored) {}
        }
    }

    /**
     * Returns the first character of the album name as the section letter, e.g. "Abbey Road" gives
     * "A". A missing cursor, an unreachable position, an empty name or a read error gives null.
     */
    @NonNull
    @Override
    public String getSectionTitle(int position) {
        // Reads the row at the given position.
        if (cursor != null && cursor.moveToPosition(position)) {
            try {
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                if (title != null && title.length() > 0) return String.valueOf(title.charAt(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
        if (cursor != null) {
            AlbumViewHolder vh = (AlbumViewHolder) holder;
            final String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
            final long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            // A new menu listener is made on each bind so it holds this holder; it reads the
            // holder's position only when clicked.
            vh.menuButton.setOnClickListener(new AlbumMenuClickListener(this, vh));
            // When selectedPositions is null the selected state is left untouched, so a recycled
            // view keeps whatever state it had.
            if (selectedPositions != null) vh.itemView.setSelected(selectedPositions.contains(position));
            vh.title.setText(albumName);
            String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST));
            vh.subtitle.setText(artistName);
            // Cleared so a recycled view shows no leftover duration text.
            vh.duration.setText("");
            // INVISIBLE rather than GONE keeps the indicator's space, so rows stay aligned whether
            // or not the album is playing.
            if (albumId == playingAlbumId) {
                vh.playIndicator.setVisibility(View.VISIBLE);
            } else {
                vh.playIndicator.setVisibility(View.INVISIBLE);
            }
            // Album art is requested by appending the album id as the last path segment of the
            // album-art content URI, e.g. id 42 ends the URI in /42.
            ThumbnailCache.getInstance().displayImage("content://media/external/audio/albumart/" + albumId, vh.thumb);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.jtnlt_row_item_track, parent, false);
        return new AlbumViewHolder(view);
    }

    /**
     * Returns the row's _ID as a string, or null when the position can't be reached or the read
     * fails; AlbumMenuClickListener uses it as the album id query argument.
     */
    public String getAlbumIdAt(int position) {
        try {
            if (cursor != null && cursor.moveToPosition(position)) return cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
