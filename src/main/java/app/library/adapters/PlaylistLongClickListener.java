/*
 * Turns a tap on a playlist row's menu icon into a long click on the whole row, so the row's own
 * long-click handling responds.
 */
package app.library.adapters;

import android.view.View;

/**
 * Click listener for each item menu opener in adapter.
 */
public class PlaylistLongClickListener implements View.OnClickListener {
    public final PlaylistAdapter.PlaylistViewHolder holder;

    public PlaylistLongClickListener(PlaylistAdapter adapter, PlaylistAdapter.PlaylistViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        holder.itemView.performLongClick();
    }
}
