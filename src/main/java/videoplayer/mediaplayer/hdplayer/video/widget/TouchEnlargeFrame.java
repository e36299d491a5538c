/*
 * Adds pinch zoom to the first child: every touch goes to a ScaleGestureDetector, and each scale
 * step multiplies scale, clamps it to 0.25 to 4 and shifts the child so the point between the
 * fingers stays put. Scale and offset are applied as view properties of the child, not through
 * layout, and a configuration change restores scale 1 with no offset.
 */
package videoplayer.mediaplayer.hdplayer.video.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

public class TouchEnlargeFrame extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener {

    public float scale = 1f, lastScaleFactor = 0f;
    public float translateX = 0f, translateY = 0f;
    public ScaleGestureDetector scaleDetector;
    public TouchEnlargeFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, this);
    }

    public TouchEnlargeFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, this);
    }

    // Feeds every touch to the pinch detector; other touches still reach the children.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only child 0 is zoomed; null when the frame has no children.
     */
    public final View getContentView() {
        return getChildAt(0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (scale != 1f) {
            scale = 1f;
            translateX = translateY = 0f;
            getContentView().setScaleX(scale);
            getContentView().setScaleY(scale);
            getContentView().setTranslationX(0f);
            getContentView().setTranslationY(0f);
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float factor = detector.getScaleFactor();
        // A step whose factor sign differs from the previous nonzero factor is skipped and the
        // memory cleared, so the step after it applies again.
        if (lastScaleFactor != 0f && Math.signum(factor) != Math.signum(lastScaleFactor)) {
            lastScaleFactor = 0f;
        }
        else {
            float oldScale = scale;
            scale *= factor;
            scale = Math.max(0.25f, Math.min(scale, 4f));
            lastScaleFactor = factor;

            // translate
            float focusX = detector.getFocusX();
            float focusY = detector.getFocusY();
            // Example: scale 1 to 2, offset 0, focus 100 gives offset -100; content point 100 then
            // lands at -100 + 2 * 100 = 100, still under the fingers. At the clamp, scale /
            // oldScale is 1 and nothing moves.
            translateX += (translateX - focusX) * (scale / oldScale - 1);
            translateY += (translateY - focusY) * (scale / oldScale - 1);
            View child = getContentView();
            if (child != null) {
                // The offset above is worked out around the top-left corner.
                child.setPivotX(0f);
                child.setPivotY(0f);
                child.setScaleX(scale);
                child.setScaleY(scale);
                child.setTranslationX(translateX);
                child.setTranslationY(translateY);
            }
        }
        // Returning true marks the step as used, so the detector measures the next factor from
        // this event.
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

}
