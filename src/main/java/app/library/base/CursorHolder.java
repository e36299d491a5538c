package app.library.base;

import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter over a Cursor: each row binds with the cursor moved to its position.
 */
public abstract class CursorHolder extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Cursor cursor;

    public CursorHolder(Cursor cursor) {
        this.cursor = cursor;
    }

    public abstract void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor, int position);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A position the cursor can't reach leaves the holder unbound, so it keeps whatever it
        // showed before.
        if (cursor != null && cursor.moveToPosition(position)) bindViewHolder(holder, cursor, position);
    }

    @Override
    public int getItemCount() {
        // A closed cursor counts as empty, so the list never asks a closed cursor for rows.
        return cursor != null && !cursor.isClosed() ? cursor.getCount() : 0;
    }

    /** Shows the new cursor and closes the one it replaces. */
    public void swapCursor(Cursor newCursor) {
        // Handing in the current cursor again returns here, so the cursor on screen is never
        // closed.
        if (newCursor == cursor) return;
        Cursor old = cursor;
        // The field is replaced before the old cursor closes, so every bind from here on reads the
        // new one.
        cursor = newCursor;
        notifyDataSetChanged();
        if (old != null) old.close();
    }
}
