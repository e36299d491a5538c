/*
 * Shows genres in a RecyclerView, one row per IdLabelPair from the list given to the constructor.
 * onCreateViewHolder inflates a row and caches its four views in GenreViewHolder. onBindViewHolder
 * fills in the name and id from the pair and treats the pair's index as a track count, which
 * decides whether the count text and the menu icon are shown. A tap on the menu icon goes through
 * GenreMenuClickListener, which performs a long click on the whole row, so the row's own
 * long-click handling responds.
 */
package app.library.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.billing.IdLabelPair;
import videoplayer.mediaplayer.hdplayer.MyApplication;
import videoplayer.mediaplayer.hdplayer.R;

/**
 * Adapter class for genre model.
 */

public class GenreAdapter extends RecyclerView.Adapter {

    public final Context context;
    /**
     * Held by reference, not copied, so getItemCount always reads the caller's list as it is now.
     */
    public final ArrayList<IdLabelPair> genres;
    /**
     * The constructor replaces this with MyApplication.secondaryColor, so the initial value lasts
     * only until construction ends.
     */
    public int tintColor = 15345408;

    public GenreAdapter(Activity context, ArrayList<IdLabelPair> dataList) {
        this.context = context;
        this.genres = dataList;
        tintColor = MyApplication.secondaryColor;
    }

    @Override
    public int getItemCount() {
        return genres.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rowHolder, int position) {
        GenreViewHolder holder = (GenreViewHolder) rowHolder;
        holder.nameView.setText(genres.get(position).label);
        // Concatenating with an empty string turns the numeric id into text for setText.
        holder.idView.setText(genres.get(position).id + "");
        int trackCount = genres.get(position).index;
        // A count of zero or less hides both the count and the menu icon. For example, index 12
        // shows "12 " followed by the localized songs string.
        if (trackCount > 0) {
            holder.menuView.setVisibility(View.VISIBLE);
            holder.trackCountView.setVisibility(View.VISIBLE);
            holder.trackCountView.setText(trackCount + " " + context.getString(R.string.songs));
        } else {
            holder.menuView.setVisibility(View.GONE);
            holder.trackCountView.setVisibility(View.GONE);
        }

        // A new listener is set on every bind, so the menu acts on the holder that currently shows
        // this row.
        holder.menuView.setOnClickListener(new GenreMenuClickListener(this, holder));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.jtnlt_row_genres, parent, false);
        return new GenreViewHolder(view);
    }

    public static class GenreViewHolder extends RecyclerView.ViewHolder {

        public final TextView nameView;
        public final TextView trackCountView;
        public final TextView idView;
        public final ImageView menuView;

        public GenreViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txt_genre);
            trackCountView = itemView.findViewById(R.id.txt_trackno);
            idView = itemView.findViewById(R.id.txt_genre_id);
            menuView = itemView.findViewById(R.id.img_menu);
        }

    }
}
