/*
 * Lists playlists in a RecyclerView, one row per IdLabelPair in the list passed in, and shows only
 * each pair's label. Rows are inflated in onCreateViewHolder and their views are cached in
 * PlaylistViewHolder. onBindViewHolder clears the track-count text and wires the menu icon to
 * PlaylistLongClickListener, which turns a tap into a long click on the row.
 */
package app.library.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.billing.IdLabelPair;
import videoplayer.mediaplayer.hdplayer.R;

/**
 * Adapter class for playlist model.
 */

public class PlaylistAdapter extends RecyclerView.Adapter {

    /**
     * This is the same list the caller passed in, and its current size is the item count.
     */
    public final ArrayList<IdLabelPair> playlists;

    public PlaylistAdapter(Activity context, ArrayList<IdLabelPair> dataList) {
        this.playlists = dataList;
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rowHolder, int position) {
        PlaylistViewHolder holder = (PlaylistViewHolder) rowHolder;
        holder.nameView.setText(playlists.get(position).label);
        // The count view is blanked on each bind, so a recycled row never keeps text from an
        // earlier item.
        holder.trackCountView.setText("");
        holder.menuView.setOnClickListener(new PlaylistLongClickListener(this, holder));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.jtnlt_row_playlist, parent, false);
        return new PlaylistViewHolder(view);
    }

    public static class PlaylistViewHolder extends RecyclerView.ViewHolder {

        public final TextView nameView;
        public final TextView trackCountView;
        public final ImageView menuView;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txt_playlist);
            trackCountView = itemView.findViewById(R.id.txt_trackno);
            menuView = itemView.findViewById(R.id.img_menu);
        }

    }
}
