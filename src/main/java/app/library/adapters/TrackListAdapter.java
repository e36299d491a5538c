/*
 * Binds audio tracks from a cursor into RecyclerView rows through the CursorHolder base, whose
 * bindViewHolder receives a row's cursor and position. Columns are read by fixed index: 1 is the
 * title, 2 the artist, 3 the album id for art, 4 the duration in milliseconds and 5 the album.
 * Only _id is looked up by name, so the query feeding the cursor must keep that column order. The
 * playing indicator compares each row's _id with currentTrackId, which loadCurrentTrackId fetches
 * from the music service at construction and whenever it is called again. getSectionTitle gives
 * fastRecyclerView the first character of a row's title for its index.
 */
package app.library.adapters;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.library.base.CursorHolder;
import app.media.helpers.MusicUtils;
import thumbnail.ThumbnailCache;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.support.secindx.fastRecyclerView;

/**
 * Adapter class for display list of audio track.
 */

public class TrackListAdapter extends CursorHolder implements fastRecyclerView.SectionTitleProvider {

    public final Context context;
    /**
     * The positions shown as selected, held by reference from the caller. When this is null,
     * selection is not applied at all.
     */
    public final ArrayList<Integer> selectedPositions;
    public ItemClickListener listener;
    /**
     * Stays -1 until a playing track id is read; rows whose _id equals this value show the playing
     * indicator.
     */
    public long currentTrackId = -1L;

    public TrackListAdapter(Context context, Cursor cursor, ArrayList<Integer> selectedPositions) {
        super(null);
        this.context = context;
        this.selectedPositions = selectedPositions;
        loadCurrentTrackId();
    }

    @NonNull
    @Override
    public String getSectionTitle(int position) {
        String sectionTitle = null;
        // Returns null when there is no cursor, the position cannot be reached, or the title is
        // null or empty.
        if (cursor != null && cursor.moveToPosition(position)) {
            try {
                // Reads column 1 of the row at the given position.
                String title = cursor.getString(1);
                // For example, the title "Yesterday" gives "Y"; the character is kept exactly as
                // it is, with no case change.
                if (title != null && title.length() > 0)
                    sectionTitle = String.valueOf(title.charAt(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sectionTitle;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder rowHolder, Cursor cursor, int position) {
        TrackViewHolder holder = (TrackViewHolder) rowHolder;
        if (cursor != null) {
            // Built with this adapter, the holder and the position being bound, so each bind
            // replaces the previous row's listener.
            holder.menuView.setOnClickListener(new app.library.adapters.ItemClickListener(this, holder, position));
            if (selectedPositions != null) {
                holder.itemView.setSelected(selectedPositions.contains(position));
            }

            // Builds the media store album-art URI from column 3 and passes it to ThumbnailCache
            // for the thumbnail.
            String mUri = "content://media/external/audio/albumart/" + cursor.getString(3);
            ThumbnailCache.getInstance().displayImage(mUri, holder.thumbView);


            holder.titleView.setText(cursor.getString(1));
            // Subtitle joins artist and album, each shortened to 15 characters
            String artist = cursor.getString(2);
            String album = cursor.getString(5);
            // Cases: if both are null, the text is empty; if only one is usable, that one is
            // shown. If both are non-empty, the text is "artist | album", for example "Queen |
            // Jazz", or just the album when the artist is MediaStore's unknown placeholder. A
            // non-empty artist with an empty album stays unchanged.
            if (artist == null && album == null) {
                artist = "";
            } else if (artist != null) {
                if (!(album == null)) {
                    if (artist.length() >= 1) {
                        if (album.length() >= 1) {
                            // A 20-character name keeps its first 15 characters plus "..", giving
                            // 17 in all. The unknown check runs afterwards on the shortened text.
                            if (artist.length() > 15)
                                artist = artist.substring(0, 15) + "..";
                            if (album.length() > 15)
                                album = album.substring(0, 15) + "..";
                            if (artist.equals(MediaStore.UNKNOWN_STRING))
                                artist = album;
                            else
                                artist = artist + " | " + album;
                        }
                    } else {
                        artist = album;
                    }
                }
            } else if (!(album == null)) {
                artist = album;
            }
            holder.artistView.setText(artist);

            String duration = "";
            long durationMs = cursor.getLong(4);
            // A zero or negative duration leaves the text empty; otherwise milliseconds become
            // whole seconds, for example 185000 becomes 185.
            if (durationMs >= 1L) {
                try {
                    duration = MusicUtils.getDuration(context, durationMs / 1000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            holder.durationView.setText(duration);

            // Only _id is found by name; getColumnIndex returns -1 if the column is absent.
            if (cursor.getLong(cursor.getColumnIndex("_id")) == currentTrackId) {
                holder.playingIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.playingIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Any failure, including a missing service, leaves -1. The id is read only when this runs, so
     * rows bound later still compare against the old value until it is called again.
     */
    public void loadCurrentTrackId() {
        long value;
        try {
            value = MusicUtils.service != null ? MusicUtils.service.getAudioId() : -1;
        } catch (Exception e1) {
            value = -1;
        }
        currentTrackId = value;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.jtnlt_row_item_track, parent, false);
        return new TrackViewHolder(view);
    }

    /**
     * The callback type of the listener field, taking a row view and its position.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public static class TrackViewHolder extends RecyclerView.ViewHolder {

        public final ImageView playingIndicator;
        public final TextView titleView;
        public final TextView artistView;
        public final TextView durationView;
        public final ImageView thumbView;
        public final ImageView menuView;

        public TrackViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.ad_headline);
            artistView = itemView.findViewById(R.id.txt_subtitle);
            durationView = itemView.findViewById(R.id.txt_dur);
            thumbView = itemView.findViewById(R.id.img_thumb);
            menuView = itemView.findViewById(R.id.img_menu);
            playingIndicator = itemView.findViewById(R.id.indi_play);
        }
    }
}
