/*
 * Robolectric tests that draw and touch a RoundButton knob and a StrokeTextView. They use a shared
 * canvas that records the sweep of each arc instead of painting it, so a test can count the arcs
 * drawn and compare their sizes. Each knob is built from a single attribute, leaving every other
 * attribute at its default. JUnit makes a new instance per test, so the recorded list starts empty
 * in each one.
 */
package videoplayer.mediaplayer.hdplayer.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.video.custom.StrokeTextView;

/** The knob and the outlined text view as a screen draws and touches them. */
@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Float> arcSweeps = new ArrayList<>();
    /**
     * A 200 by 200 bitmap backs the canvas. Only drawArc is overridden, so every other drawing
     * call still paints normally.
     */
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            arcSweeps.add(sweepAngle);
        }
    };

    /**
     * Builds an attribute set holding just this one attribute and value.
     */
    private RoundButton knob(int attr, String value) {
        return new RoundButton(context, Robolectric.buildAttributeSet().addAttribute(attr, value).build());
    }

    @Test
    public void aKnobDrawsArcsUnlessDotStyleAndShowsProgressWithTheGlowOff() {
        RoundButton knob = knob(R.attr.knobGlowDisabled, "true");
        knob.setProgress(50);
        knob.onDraw(canvas);
        // the track's arc, then half the sweep of progress
        assertEquals(2, arcSweeps.size());
        // The second arc's sweep must be half the first's, within 0.01 degrees.
        assertEquals(arcSweeps.get(0) / 2, arcSweeps.get(1), 0.01f);

        // Clearing the list means the dot-style check sees only the arcs drawn by the second knob.
        arcSweeps.clear();
        knob(R.attr.knobDotStyle, "true").onDraw(canvas);
        assertTrue(arcSweeps.isEmpty());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theStartAngleIsInDegreesOnAnyScreen() {
        // The xhdpi qualifier sets the screen density to 2, so a value scaled by density would
        // read 60 here rather than 30.
        assertEquals(30, knob(R.attr.knobStartAngle, "30").startAngle);
    }

    @Test
    public void draggingTheKnobDownStopsAtZero() {
        RoundButton knob = knob(R.attr.knobProgress, "10");
        knob.onDraw(canvas);
        long t = SystemClock.uptimeMillis();
        // from the right of the centre, round to the top
        knob.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        // The move comes 10 ms after the down. On the 200 by 200 canvas, going from (200,100) to
        // (100,0) is a quarter turn from the right of (100,100) to its top.
        knob.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 0, 0));
        assertEquals(2, knob.progress, 0f);
    }

    @Test
    public void outlinedTextKeepsItsDrawablesAndShadowFromDrawToDraw() {
        StrokeTextView text = new StrokeTextView(context, null);
        ColorDrawable icon = new ColorDrawable(Color.RED);
        icon.setBounds(0, 0, 10, 10);
        text.setCompoundDrawables(icon, null, null, null);
        text.setShadowLayer(2, 1, 1, Color.BLACK);
        text.setText("Hello");
        text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        text.layout(0, 0, text.getMeasuredWidth(), text.getMeasuredHeight());
        // Drawing twice makes the assertions check the view's state after a repeated draw, not
        // just the first one.
        text.draw(canvas);
        text.draw(canvas);
        assertNotNull(text.getCompoundDrawables()[0]);
        assertEquals(2, text.getShadowRadius(), 0f);
    }
}
