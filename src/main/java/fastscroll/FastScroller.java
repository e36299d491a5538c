/*
 * Turns touches on a fastRecyclerView's thumb into scrolls. handleTouchEvent starts a drag only
 * when the down lands on the thumb last placed by setThumbPosition. Each move then maps the
 * finger's height to an adapter position, scrolls there and updates the shared popup with the
 * adapter's section title. Lifting or cancelling ends the drag and hides the popup, and every
 * change invalidates the list so it redraws thumb and popup.
 */
package fastscroll;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.helpers.MediaUtils;
import videoplayer.mediaplayer.hdplayer.MyApplication;
import videoplayer.mediaplayer.hdplayer.support.secindx.fastRecyclerView;

/**
 * The thumb of a fastRecyclerView: dragging it scrolls the list to the matching place and shows
 * the section title the adapter gives for it. The list draws the track, thumb and popup.
 */
public class FastScroller {
    public final RecyclerView recyclerView;
    public final FastScrollPopup popup;
    /**
     * (-1, -1) means no thumb is placed yet, and isOnThumb refuses every touch until
     * setThumbPosition gives non-negative coordinates.
     */
    public final Point thumbPosition = new Point(-1, -1);
    public final Point offset = new Point(0, 0);
    public final Paint trackPaint = new Paint();
    public final Paint thumbPaint = new Paint();
    public final int thumbWidth;
    public final int thumbHeight;
    /**
     * Widens the hit area on both horizontal sides of the thumb only; vertically a touch must fall
     * on the thumb itself.
     */
    public final int touchInset;
    public boolean showPopup = true;
    public boolean isHandlingTouch;
    /**
     * Gap between the thumb's top and the finger at the down event, subtracted in dragTo so the
     * thumb keeps its grip point instead of jumping its top under the finger.
     */
    public int touchOffset;

    public FastScroller(Context context, fastRecyclerView recyclerView, AttributeSet attrs) {
        this.recyclerView = recyclerView;
        thumbWidth = dp(context, 14);
        thumbHeight = dp(context, 48);
        touchInset = dp(context, 16);
        trackPaint.setColor(Color.argb(60, 128, 128, 128));
        thumbPaint.setColor(MyApplication.primaryColor);
        popup = new FastScrollPopup(context.getResources(), MyApplication.primaryColor);
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    public void handleTouchEvent(MotionEvent event, int downX, int downY, int lastY) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isOnThumb(downX, downY)) {
                    touchOffset = downY - thumbPosition.y;
                    isHandlingTouch = true;
                    // The drag scrolls at once on the down event, using lastY, not just on later
                    // moves.
                    dragTo(lastY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isHandlingTouch) dragTo(lastY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isHandlingTouch = false;
                popup.setVisible(false);
                recyclerView.invalidate();
                break;
        }
    }

    private boolean isOnThumb(int x, int y) {
        return thumbPosition.x >= 0 && thumbPosition.y >= 0
                && x >= thumbPosition.x - touchInset && x <= thumbPosition.x + thumbWidth + touchInset
                && y >= thumbPosition.y && y <= thumbPosition.y + thumbHeight;
    }

    /** Scrolls the list so the thumb's top follows the finger. */
    private void dragTo(int y) {
        int range = recyclerView.getHeight() - thumbHeight;
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (range <= 0 || adapter == null || adapter.getItemCount() == 0) return;
        // Example: list height 1000 and thumbHeight 100 give range 900; with y 500 and touchOffset
        // 50 the fraction is 0.5, so 101 items give position 50.
        float fraction = Math.max(0f, Math.min(1f, (y - touchOffset) / (float) range));
        int position = Math.round(fraction * (adapter.getItemCount() - 1));
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            int span = ((GridLayoutManager) manager).getSpanCount();
            // Snaps to the first item of its grid row: with span 3, position 50 becomes 48.
            position -= position % span;
        }
        // GridLayoutManager is itself a LinearLayoutManager, so grids also take this branch, which
        // puts the target row at the very top.
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        String title = adapter instanceof fastRecyclerView.SectionTitleProvider
                ? ((fastRecyclerView.SectionTitleProvider) adapter).getSectionTitle(position) : null;
        boolean rtl = MediaUtils.isRtlLayout(recyclerView.getResources());
        int thumbX = rtl ? 0 : recyclerView.getWidth() - thumbWidth;
        // fraction * range is the thumb's top, so half its height places the popup's bottom at the
        // thumb's middle.
        popup.update(title, thumbX, thumbWidth, (int) (fraction * range) + thumbHeight / 2,
                recyclerView.getWidth(), rtl);
        popup.setVisible(showPopup);
        recyclerView.invalidate();
    }

    public void setThumbPosition(int x, int y) {
        // Skips the redraw when the thumb has not moved.
        if (thumbPosition.x == x && thumbPosition.y == y) return;
        thumbPosition.set(x, y);
        recyclerView.invalidate();
    }
}
