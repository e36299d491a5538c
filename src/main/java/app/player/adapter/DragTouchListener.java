/*
 * Starts dragging a queue row as soon as a finger goes down on its handle, passing the row's
 * holder to the item touch helper of the fragment behind the adapter's drag listener.
 */
package app.player.adapter;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import app.folders.VideoQueueFragment;

public class DragTouchListener implements View.OnTouchListener {
        public final QueueAdapter adapter;
        public final QueueAdapter.QueueViewHolder holder;

        public DragTouchListener(QueueAdapter adapter, QueueAdapter.QueueViewHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                ((VideoQueueFragment) adapter.dragListener).itemTouchHelper.startDrag(holder);
            }
            // Returning false leaves the touch unconsumed, so the handle's other touch handling
            // still runs.
            return false;
        }
    }
