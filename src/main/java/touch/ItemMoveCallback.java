/*
 * Turns vertical drags in a RecyclerView into adapter moves through ItemTouchHelper, reporting
 * each step to the ItemMoveAdapter it holds.
 */
package touch;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical drag and drop for a list; rows are dragged from their handle (no long press) and
 * cannot be swiped away.
 */
public class ItemMoveCallback extends ItemTouchHelper.Callback {
    public final ItemMoveAdapter adapter;

    public ItemMoveCallback(ItemMoveAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Dragging therefore starts only when other code calls ItemTouchHelper.startDrag, for
        // example from a row's handle.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // Called once for each row crossed during a drag. Returning true tells the helper the move
        // took effect, so the next step starts from the target position.
        adapter.onRowMoved(viewHolder.getBindingAdapterPosition(), target.getBindingAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
