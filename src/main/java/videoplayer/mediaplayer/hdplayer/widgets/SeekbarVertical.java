/*
 * Vertical seek bar built by swapping width and height for the standard horizontal one. onMeasure
 * measures with the specs swapped and swaps the result back, onSizeChanged passes swapped sizes to
 * the superclass, and onDraw rotates the canvas so the horizontal bar fills the tall view. Touch
 * handling works out progress from the vertical position, with the top at getMax(), and reports to
 * the listener kept by setOnSeekBarChangeListener, which must be set before any touch.
 */
package videoplayer.mediaplayer.hdplayer.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

public class SeekbarVertical extends AppCompatSeekBar {

    public int lastProgress = 0;

    public SeekBar.OnSeekBarChangeListener seekListener;

    public SeekbarVertical(Context context) {
        super(context);
    }

    public SeekbarVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekbarVertical(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas c) {
        c.rotate(-90);
        // After the -90 degree turn the bar would draw above the view, so shifting by -getHeight()
        // along the turned x axis brings it back into bounds.
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Down is not passed to super, so progress first changes on the first move.
                seekListener.onStartTrackingTouch(this);
                setPressed(true);
                setSelected(true);
                break;
            case MotionEvent.ACTION_MOVE:
                super.onTouchEvent(event);

                // Example: max 100, height 200 and a touch at y 50 give 100 - 25 = 75; touches
                // outside the view give out-of-range values, which are clamped next.
                int progress =
                        getMax() -
                                (int) (getMax() * event.getY() / getHeight());

                if (progress < 0) progress = 0;
                if (progress > getMax()) progress = getMax();
                setProgress(progress);
                // onProgressChanged fires only when the value actually changes, with fromUser
                // true.
                if (progress != lastProgress) {
                    lastProgress = progress;
                    seekListener.onProgressChanged(this, progress, true);
                }

                // Calls onSizeChanged again with the current size after each move, which passes
                // the swapped sizes to the superclass once more.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                setPressed(true);
                setSelected(true);
                break;
            case MotionEvent.ACTION_UP:
                seekListener.onStopTrackingTouch(this);
                setPressed(false);
                setSelected(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                super.onTouchEvent(event);
                seekListener.onStopTrackingTouch(this);
                setPressed(false);
                setSelected(false);
                break;
        }

        return true;
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        // Kept only here and not handed to the superclass, so the listener is called only from
        // onTouchEvent.
        this.seekListener = listener;
    }
}
