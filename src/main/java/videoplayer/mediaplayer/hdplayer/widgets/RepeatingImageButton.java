/*
 * Image button that, once long-pressed, reports to a RepeatListener over and over until it is let
 * go. Each report carries the time since the long press and a running count. performLongClick
 * records the start time and posts repeatRunnable, which reports and reposts itself every
 * repeatInterval ms while the button stays pressed. A touch up or cancel, or an Enter or D-pad
 * center key up, removes the runnable and sends one last report with count -1. A pressStartTime of
 * 0 means no long press is in progress.
 */
package videoplayer.mediaplayer.hdplayer.widgets;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

public class RepeatingImageButton extends AppCompatImageButton {

    public static final int NO_REPEAT_COUNT = 0;

    public long pressStartTime;

    /**
     * Next count to report; each long press resets it to 0.
     */
    public int repeatCount;

    public long repeatInterval = 500L;

    public RepeatListener repeatListener;

    public final Runnable repeatRunnable = new Runnable() {

        @Override
        public void run() {
            dispatchRepeat(false);
            // Reposts only while still pressed, so the loop also stops if the pressed state ends
            // without an up event.
            if (isPressed()) postDelayed(this, repeatInterval);
        }
    };

    public RepeatingImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public RepeatingImageButton(
            Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setFocusable(true);
        setLongClickable(true);
    }

    // Reports the elapsed press time; the final report after release passes -1 as the count.
    public final void dispatchRepeat(boolean released) {
        // Example: a long press at 1000 ms gives reports at about 1000 and 1500 ms, with durations
        // 0 and 500 and counts 0 and 1. A release at 1700 ms then reports 700 with count -1.
        long time = SystemClock.elapsedRealtime();
        if (repeatListener != null) {
            time = time - pressStartTime;
            int count;
            if (released) {
                count = -1;
            } else {
                count = repeatCount;
                repeatCount = (count + 1);
            }
            repeatListener.onRepeat(this, time, count);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            default:
                return super.onKeyDown(keyCode, event);
            // Enter and D-pad center leave the switch and reach the call below, so super still
            // runs but the key is always reported as handled.
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
        }
        super.onKeyDown(keyCode, event);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            default:
                break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                removeCallbacks(repeatRunnable);
                // Skips the final report when no long press fired, as after a short tap.
                if (pressStartTime != 0L) {
                    dispatchRepeat(true);
                    pressStartTime = 0L;
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A cancel, as when a parent takes over the gesture, ends the press like a release.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(repeatRunnable);
            if (pressStartTime != 0L) {
                dispatchRepeat(true);
                pressStartTime = 0L;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performLongClick() {
        pressStartTime = SystemClock.elapsedRealtime();
        repeatCount = NO_REPEAT_COUNT;
        // post rather than a direct call, so the first report, with count 0, comes on the next
        // pass of the message loop.
        post(repeatRunnable);
        return true;
    }

    public interface RepeatListener {

        void onRepeat(View view, long duration, int count);
    }
}
