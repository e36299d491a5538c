/*
 * A list whose drop, remove and float-view callbacks are forwarded to public fields, so callers
 * configure drag sorting by assigning fields rather than calling setters. The constructor installs
 * one forwarding object per callback on the base drag-sort list. Each forwarder reads its field
 * only when the base list calls it, so the fields can be set or swapped at any time after
 * construction. The dragEnabled field is pushed to the base list before every touch event is
 * handled.
 */
package videoplayer.mediaplayer.hdplayer.support.drag;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The drag-sort-listview list with its settings as public fields, as the music lists set them:
 * the listeners and the float view manager are read from the fields when a drag needs them.
 */
public class DragSortListView extends com.mobeta.android.dslv.DragSortListView {
    public FloatViewManager floatViewManager;
    public DropListener dropListener;
    public RemoveListener removeListener;
    public boolean dragEnabled = true;

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    /** What makes and tracks the view dragged under the finger. */
    public interface DragViewHandler {
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each forwarder reads its field at call time, so a listener assigned after construction
        // is still used; a null field makes the callback do nothing.
        super.setDropListener(new com.mobeta.android.dslv.DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                if (dropListener != null) dropListener.drop(from, to);
            }
        });
        super.setRemoveListener(new com.mobeta.android.dslv.DragSortListView.RemoveListener() {
            @Override
            public void remove(int which) {
                if (removeListener != null) removeListener.remove(which);
            }
        });
        super.setFloatViewManager(new FloatViewManager() {
            @Override
            public View onCreateFloatView(int position) {
                // With no manager set, onCreateFloatView returns null.
                return floatViewManager != null ? floatViewManager.onCreateFloatView(position) : null;
            }

            @Override
            public void onDragFloatView(View floatView, Point location, Point touch) {
                if (floatViewManager != null) floatViewManager.onDragFloatView(floatView, location, touch);
            }

            @Override
            public void onDestroyFloatView(View floatView) {
                if (floatViewManager != null) floatViewManager.onDestroyFloatView(floatView);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Applying the field before each intercept and touch dispatch means a change to
        // dragEnabled takes effect from the next touch event, including mid-gesture.
        setDragEnabled(dragEnabled);
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        setDragEnabled(dragEnabled);
        return super.onTouchEvent(event);
    }
}
