/*
 * Subclasses the drag-sort-listview controller so its settings live in public fields, and each
 * touch copies them into the base controller before it handles the event, so a field changed
 * between touches takes effect from the next one.
 */
package dragsort;

import android.view.MotionEvent;
import android.view.View;

import videoplayer.mediaplayer.hdplayer.support.drag.DragSortListView;

/**
 * drag-sort-listview's controller with its settings as public fields; they take effect from the
 * next touch.
 */
public class DragSortController extends com.mobeta.android.dslv.DragSortController {
    public int dragHandleId;
    /**
     * Starts false, so the first touch turns removal off in the base controller whatever
     * removeMode the constructor was given.
     */
    public boolean removeEnabled;
    public boolean sortEnabled = true;
    public int dragInitMode;

    public DragSortController(DragSortListView listView, int dragHandleId, int dragInitMode, int removeMode, int clickRemoveId, int flingHandleId) {
        super(listView, dragHandleId, dragInitMode, removeMode, clickRemoveId, flingHandleId);
        this.dragHandleId = dragHandleId;
        this.dragInitMode = dragInitMode;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // These setters run on every touch rather than once, which is what lets plain field writes
        // reach the base controller.
        setDragHandleId(dragHandleId);
        setRemoveEnabled(removeEnabled);
        setSortEnabled(sortEnabled);
        setDragInitMode(dragInitMode);
        return super.onTouch(view, event);
    }
}
