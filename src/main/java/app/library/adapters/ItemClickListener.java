/*
 * Forwards a track-row click to the TrackListAdapter's listener with the row view and a stored
 * position; nothing happens while no listener is set.
 */
package app.library.adapters;

import android.view.View;

public class ItemClickListener implements View.OnClickListener {
    public final TrackListAdapter adapter;
    public final TrackListAdapter.TrackViewHolder holder;
    /**
     * Captured at construction, so it stays the position from bind time even if items later move.
     */
    public final int position;

    public ItemClickListener(TrackListAdapter adapter, TrackListAdapter.TrackViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onItemClick(holder.itemView, position);
        }
    }
}
