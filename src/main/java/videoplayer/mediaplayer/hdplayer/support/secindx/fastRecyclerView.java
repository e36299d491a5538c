/*
 * RecyclerView that draws its own fast-scroll track, thumb and section popup over its children,
 * keeping state in a FastScroller. After inflation it registers itself as an item touch listener.
 * It forwards each down, move, up and cancel to the scroller along with the remembered down point
 * and last Y, and it intercepts while the scroller reports handling. Each dispatchDraw derives the
 * thumb's Y from the first visible row's position, top and height against the total content
 * height, assuming uniform rows. (-1, -1) hides the thumb.
 */
package videoplayer.mediaplayer.hdplayer.support.secindx;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fastscroll.FastScrollPopup;
import fastscroll.FastScroller;
import app.media.helpers.MediaUtils;

public class fastRecyclerView extends RecyclerView
        implements RecyclerView.OnItemTouchListener {
    public final FastScroller fastScroller;
    public int touchDownX;
    public int touchDownY;
    public int lastTouchY;
    public final ScrollInfo scrollInfo = new ScrollInfo();

    public fastRecyclerView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public fastRecyclerView(final Context context, final AttributeSet attrs,
                            final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fastScroller = new FastScroller(context, this, attrs);
    }

    /**
     * Required by OnItemTouchListener; requests from children to stop interception are ignored.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Empty.
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Routes touches through the two listener methods below. Because this runs on inflation,
        // only instances inflated from XML register.
        addOnItemTouchListener(this);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
        // Returning true once the scroller handles the touch claims the gesture, so later events
        // reach onTouchEvent instead of scrolling the list.
        return handleTouch(event);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent event) {
        handleTouch(event);
    }

    public final boolean handleTouch(MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = x;
                // Down resets both Y fields, so later moves are measured from this point; cancel
                // and up pass the last known values unchanged.
                lastTouchY = touchDownY = y;
                fastScroller.handleTouchEvent(event, touchDownX, touchDownY, lastTouchY);
                break;
            case MotionEvent.ACTION_MOVE:
                lastTouchY = y;
                fastScroller.handleTouchEvent(event, touchDownX, touchDownY, lastTouchY);
                break;
            case MotionEvent.ACTION_CANCEL:
                fastScroller.handleTouchEvent(event, touchDownX, touchDownY, lastTouchY);
                break;
            case MotionEvent.ACTION_UP:
                fastScroller.handleTouchEvent(event, touchDownX, touchDownY, lastTouchY);
                break;
        }
        return fastScroller.isHandlingTouch;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        final Adapter<?> adapter = getAdapter();
        if (adapter != null) {
            int itemCount = adapter.getItemCount();
            if (getLayoutManager() instanceof GridLayoutManager) {
                // Grid rows are counted rounding up: 10 items over 3 spans give ceil(3.33) = 4
                // rows.
                itemCount = (int) Math.ceil((double) itemCount /
                        ((GridLayoutManager) getLayoutManager()).getSpanCount());
            }
            if (itemCount == 0) {
                // (-1, -1) hides the thumb, since the drawing below needs both coordinates to be
                // non-negative.
                fastScroller.setThumbPosition(-1, -1);
            } else {
                updateScrollInfo(scrollInfo);
                if (scrollInfo.position < 0) {
                    fastScroller.setThumbPosition(-1, -1);
                } else {
                    int scrollRange = computeScrollRange(itemCount, scrollInfo.itemHeight, 0);
                    // Subtracting the thumb height keeps the thumb's bottom inside the view when y
                    // reaches its maximum.
                    final int scrollableHeight = getHeight() - fastScroller.thumbHeight;
                    if (scrollRange <= 0) {
                        fastScroller.setThumbPosition(-1, -1);
                    } else {
                        final int offset = getPaddingTop();
                        // Scrolled distance over scroll range gives the fraction. First visible
                        // row 20, row height 100, top -40 and padding 0 give 2040 px scrolled. 50
                        // rows in a 1000 px view give a range of 4000, so the fraction is 0.51.
                        // With a 100 px thumb, y = 900 × 0.51 = 459.
                        final int y = (int) (scrollableHeight * ((scrollInfo.position * scrollInfo.itemHeight + offset - scrollInfo.top)
                                / (float) scrollRange));
                        // The thumb sits on the left edge in right-to-left layouts and on the
                        // right edge otherwise.
                        final int x = MediaUtils.isRtlLayout(getResources()) ? 0
                                : getWidth() - fastScroller.thumbWidth;
                        fastScroller.setThumbPosition(x, y);
                    }
                }
            }
        }
        final Point thumbPosition = fastScroller.thumbPosition;
        if (thumbPosition.x >= 0 && thumbPosition.y >= 0) {
            final Point offset = fastScroller.offset;
            // Track along the full height, inset by half a thumb at both ends
            final int trackLeft = thumbPosition.x + offset.x;
            // The track's vertical extent matches the travel of the thumb's centre, and it is 5 px
            // narrower than the thumb on each side.
            canvas.drawRect(trackLeft + 5, fastScroller.thumbHeight / 2 + offset.y,
                    trackLeft + fastScroller.thumbWidth - 5,
                    fastScroller.recyclerView.getHeight() + offset.y - fastScroller.thumbHeight / 2,
                    fastScroller.trackPaint);
            // Thumb
            final int thumbLeft = thumbPosition.x + offset.x;
            final int thumbTop = thumbPosition.y + offset.y;
            canvas.drawRect(thumbLeft, thumbTop, thumbLeft + fastScroller.thumbWidth,
                    thumbTop + fastScroller.thumbHeight, fastScroller.thumbPaint);
            // Section popup; the corner next to the thumb stays square
            if (fastScroller.showPopup) {
                final FastScrollPopup popup = fastScroller.popup;
                if (popup.isVisible()) {
                    // Translating to the popup's corner lets the path and text be drawn in local
                    // coordinates; restoreToCount undoes the translation.
                    final int saveCount = canvas.save();
                    canvas.translate(popup.bounds.left, popup.bounds.top);
                    popup.localBounds.set(popup.bounds);
                    popup.localBounds.offsetTo(0, 0);
                    popup.backgroundPath.reset();
                    popup.backgroundRect.set(popup.localBounds);
                    final float radius = popup.cornerRadius;
                    final float[] radii;
                    // Radii pairs run top-left, top-right, bottom-right, bottom-left. So the
                    // bottom-left corner is square in right-to-left layouts and the bottom-right
                    // one otherwise.
                    if (MediaUtils.isRtlLayout(popup.resources)) {
                        radii = new float[]{radius, radius, radius, radius, radius, radius, 0.0F, 0.0F};
                    } else {
                        radii = new float[]{radius, radius, radius, radius, 0.0F, 0.0F, radius, radius};
                    }
                    popup.backgroundPath.addRoundRect(popup.backgroundRect, radii, Path.Direction.CW);
                    // The 0 to 1 alpha is scaled to the paint's 0 to 255 range; 0.5 gives 127.
                    popup.backgroundPaint.setAlpha((int) (popup.alpha * 255.0F));
                    popup.textPaint.setAlpha((int) (popup.alpha * 255.0F));
                    canvas.drawPath(popup.backgroundPath, popup.backgroundPaint);
                    // The text is centred horizontally, and the baseline sits half the spare
                    // height above the bottom: bounds 80 high and text 40 high put it at 60.
                    canvas.drawText(popup.sectionText,
                            (popup.bounds.width() - popup.textBounds.width()) / 2,
                            popup.bounds.height() - (popup.bounds.height() - popup.textBounds.height()) / 2,
                            popup.textPaint);
                    canvas.restoreToCount(saveCount);
                }
            }
        }
    }

    /**
     * Total content height minus view height. 50 rows of 100 px with no padding in a 1000 px view
     * give 4000. Zero or less means everything fits, and the thumb is hidden.
     */
    public final int computeScrollRange(final int itemCount, final int itemHeight, final int offset) {
        final int height = getHeight();
        int totalHeight = itemCount * itemHeight
                + (getPaddingTop() + offset)
                + getPaddingBottom();
        return totalHeight - height;
    }

    /**
     * Requires an adapter, which dispatchDraw checks first. The -1 values are what the caller sees
     * when nothing is laid out.
     */
    public final void updateScrollInfo(ScrollInfo scrollInfo) {
        // Reset
        scrollInfo.position = -1;
        scrollInfo.top = -1;
        scrollInfo.itemHeight = -1;
        if (getAdapter().getItemCount() == 0 || getChildCount() == 0) {
            return;
        }
        final View child = getChildAt(0);
        scrollInfo.position = getChildAdapterPosition(child);
        if (getLayoutManager() instanceof GridLayoutManager) {
            // Converts the first visible item to its grid row: item 7 with 3 spans is row 2.
            scrollInfo.position /= ((GridLayoutManager) getLayoutManager()).getSpanCount();
        }
        // The decorated top includes item decorations and goes negative as the first row scrolls
        // partly out of view.
        scrollInfo.top = getLayoutManager().getDecoratedTop(child);
        scrollInfo.itemHeight = child.getHeight();
    }

    public interface SectionTitleProvider {
        @NonNull
        String getSectionTitle(int position);
    }

    public static class ScrollInfo {
        public int position;
        public int top;
        public int itemHeight;
    }
}
