package app.library.adapters;

import android.view.View;

/**
 * Click listener for each item menu opener in adapter.
 */
public class GenreMenuClickListener implements View.OnClickListener {
    public final GenreAdapter.GenreViewHolder holder;

    public GenreMenuClickListener(GenreAdapter adapter, GenreAdapter.GenreViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        holder.itemView.performLongClick();
    }
}
