/*
 * Binds artist rows from a MediaStore cursor into a RecyclerView and supplies fast-scroll section
 * letters. Each bind shows the artist name, a line with track and album counts, and a play
 * indicator. It also attaches an ArtistMenuClickListener, which calls getArtistIdAt when clicked
 * to find the row's artist.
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

import java.util.ArrayList;

import app.library.base.CursorHolder;

import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.support.secindx.fastRecyclerView;

public class ArtistAdapter extends CursorHolder implements fastRecyclerView.SectionTitleProvider {
    /**
     * Null turns off the row menu; ArtistMenuClickListener casts a non-null value to
     * ArtistsFragment.
     */
    public ArtistSelectionListener listener;

    /**
     * Starts at -1; a row shows its play indicator only when its id equals this value.
     */
    public long playingArtistId = -1;
    /**
     * Used during binding to resolve the tracks and album label strings.
     */
    public final Context context;
    /**
     * Adapter positions of selected rows, held by reference; null leaves the selection state
     * untouched.
     */
    public final ArrayList<Integer> selectedPositions;

    public interface ArtistSelectionListener {

    }

    public static class ArtistViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView trackCount;
        public final ImageView menuButton;
        public final ImageView playIndicator;

        public ArtistViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.txt_artist);
            trackCount = itemView.findViewById(R.id.txt_no_track);
            menuButton = itemView.findViewById(R.id.img_menu);
            playIndicator = itemView.findViewById(R.id.indi_play);
        }
    }

    public ArtistAdapter(Context context, Cursor cursor, final ArrayList<Integer> selectedPositions) {
        super(null);
        this.context = context;

        this.selectedPositions = selectedPositions;
    }

    /**
     * Returns the first character of the artist name, e.g. "Beatles" gives "B". A missing cursor,
     * an unreachable position, an empty name or a read error gives null.
     */
    @NonNull
    @Override
    public String getSectionTitle(int position) {
        // Reads the row at the given position.
        if (cursor != null && cursor.moveToPosition(position)) {
            try {
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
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
            ArtistViewHolder vh = (ArtistViewHolder) holder;
            // A fresh menu listener on each bind ties the click to this holder, whose position is
            // read only at click time.
            vh.menuButton.setOnClickListener(new ArtistMenuClickListener(this, vh));
            if (selectedPositions != null) vh.itemView.setSelected(selectedPositions.contains(position));
            String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
            vh.name.setText(artistName);
            // Joins the track count and label, three spaces, then the album count and label, e.g.
            // counts 12 and 3 give 12, the tracks label, the gap, 3 and the album label.
            String trackInfo = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS)) + " " + this.context.getString(R.string.tracks) + "   " +
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS)) + " " + context.getString(R.string.album);
            vh.trackCount.setText(trackInfo);
            // The Albums _ID constant names the same _id column, so this reads the artist row's
            // own id.
            long artist_Id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));
            // INVISIBLE keeps the indicator's space so rows line up whether or not the artist is
            // playing.
            if (artist_Id == playingArtistId) {
                vh.playIndicator.setVisibility(View.VISIBLE);
            } else {
                vh.playIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.jtnlt_row_artist, parent, false);
        return new ArtistViewHolder(view);
    }

    /**
     * Returns the row's _ID as a string, or null for an unreachable position or a read error;
     * ArtistMenuClickListener passes it as the artist id query argument.
     */
    public String getArtistIdAt(int position) {
        try {
            if (cursor != null && cursor.moveToPosition(position)) return cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
