/*
 * Draws a rotary knob and lets a finger dragged around its center change the value. The value
 * shows either as a solid arc or, in dot style, as a ring of dots, with an indicator line, two
 * center discs and a label. The constructors read XML attributes first and then build the paints
 * from those fields, and each onDraw applies the current colors and widths to the paints again.
 * progress is kept offset by 2: setProgress adds 2, drags clamp it to 2 through maxProgress + 2,
 * and drawing subtracts the offset. The listener is used as a ProgressPrefsListener: setProgress
 * and each drag call its onProgressChanged, and lifting the finger saves its three levels as JSON
 * in its preferences.
 */
package videoplayer.mediaplayer.hdplayer.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.folders.ProgressPrefsListener;
import app.model.IntTriple;
import app.media.helpers.MediaUtils;
import videoplayer.mediaplayer.hdplayer.R;

import com.google.gson.Gson;

public class RoundButton extends View {

    /**
     * Center in pixels, recomputed at the start of each onDraw and read by onTouchEvent to turn a
     * touch into an angle.
     */
    public float centerX;

    public float centerY;

    /**
     * Label text size in pixels; stays 0 unless the knobTextSize attribute, given in dp, is
     * present.
     */
    public int textSize;
    public float indicatorWidth = 7.0F;

    public boolean dotStyle = false;

    /**
     * At -1 the dot-style progress dot size is derived on every draw from maxProgress, radius and
     * sweepAngle; tickRadius works the same way for track dots.
     */
    public float dotRadius = -1;

    public float progressStrokeWidth = 25.0F;

    public float trackStrokeWidth = 10.0F;

    public int outerColor = Color.parseColor("#222222");
    public int innerColor = Color.parseColor("#000000");
    public int accentColor = Color.parseColor("#FFA036");
    public int progressColor = Color.parseColor("#FFA036");
    public int trackColor = Color.parseColor("#111111");
    public int textColor = Color.WHITE;
    /**
     * Degrees past the bottom of the knob, going clockwise, where the scale begins; dot style uses
     * 15 less.
     */
    public int startAngle = 30;
    /**
     * At -1, sweepAngle and the three radii innerRadius, outerRadius and radius are derived on the
     * first onDraw. The derived value is stored, so later draws and size changes keep it.
     */
    public int sweepAngle = -1;
    public float innerRadius = -1;
    public float outerRadius = -1;
    /**
     * Number of steps; the stored progress runs from 2 to maxProgress + 2 for a shown 0 to
     * maxProgress.
     */
    public int maxProgress = 100;
    public String label = "Label";
    public Paint textPaint;
    public Paint trackPaint;
    public RectF arcRect;
    public Paint progressPaint;
    public Paint shadowPaint;
    public Paint indicatorPaint;
    public BlurMaskFilter blurMaskFilter;
    public float radius = -1;
    public float progress = 0;
    /**
     * After a touch down this holds a slot index from 0 to maxProgress + 4, not degrees, and each
     * move compares against it.
     */
    public float touchAngle = 0;
    public float tickRadius = -1;
    /**
     * Must be a ProgressPrefsListener, since every use casts it to that type.
     */
    public ProgressListener listener;
    public boolean glowDisabled = false;

    public RoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before initPaints so the paints start with the configured colors and
        // widths.
        readAttributes(context, attrs);
        initPaints();
    }

    public RoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initPaints();
    }

    public final void initPaints() {
        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(textSize);
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);

        // Track and progress paints start filled; arc style switches them to STROKE on each draw
        // and sets the track paint back to FILL for the discs.
        trackPaint = new Paint();
        trackPaint.setColor(trackColor);
        trackPaint.setStrokeWidth(trackStrokeWidth);
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setAntiAlias(true);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(progressStrokeWidth);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setAntiAlias(true);

        shadowPaint = new Paint();
        shadowPaint.setDither(true);

        indicatorPaint = new Paint();
        indicatorPaint.setColor(accentColor);
        indicatorPaint.setStrokeWidth(indicatorWidth);
        indicatorPaint.setStrokeCap(Paint.Cap.ROUND);
        indicatorPaint.setAntiAlias(true);

        arcRect = new RectF();

        // One blur of radius 16 px, made once and reused by every glow draw.
        blurMaskFilter = new BlurMaskFilter(16, BlurMaskFilter.Blur.NORMAL);
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.RoundButton);

        int indexCount = typedArray.getIndexCount();

        // Only attributes present in the XML are visited, so the getters' defaults never apply and
        // absent attributes keep the field values.
        for (int i = 0; i < indexCount; ++i) {

            int attr = typedArray.getIndex(i);

            if (attr == R.styleable.RoundButton_knobProgress) {
                // Runs while listener is still null, so it only stores the value and asks for a
                // redraw; the XML value is taken as the shown value.
                setProgress(typedArray.getInt(attr, 1));
            } else if (attr == R.styleable.RoundButton_knobLabel) {

                label = typedArray.getString(attr);

                invalidate();
            } else if (attr == R.styleable.RoundButton_knobOuterColor) {

                outerColor = typedArray.getColor(attr, Color.parseColor("#222222"));

                invalidate();
            } else if (attr == R.styleable.RoundButton_knobInnerColor) {

                innerColor = typedArray.getColor(attr, Color.parseColor("#000000"));

                invalidate();
            } else if (attr == R.styleable.RoundButton_knobAccentColor) {

                accentColor = typedArray.getColor(attr, Color.parseColor("#FFA036"));

                invalidate();
            } else if (attr == R.styleable.RoundButton_knobProgressColor) {
                progressColor = typedArray.getColor(attr, Color.parseColor("#FFA036"));
                invalidate();
            } else if (attr == R.styleable.RoundButton_knobTrackColor) {
                trackColor = typedArray.getColor(attr, Color.parseColor("#111111"));

                invalidate();
            } else if (attr == R.styleable.RoundButton_knobTextSize) {

                textSize = MediaUtils.dpToPx(typedArray.getInteger(attr, 16));

                invalidate();
            } else if (attr == R.styleable.RoundButton_knobTextColor) {
                textColor = typedArray.getColor(attr, Color.WHITE);

                invalidate();
            } else if (attr == R.styleable.RoundButton_knobIndicatorWidth) {
                // The float is truncated to whole dp before conversion, so 2.5 dp becomes 2 dp.
                indicatorWidth =
                        MediaUtils.dpToPx((int) typedArray.getFloat(attr, 5f));

                invalidate();
            } else if (attr == R.styleable.RoundButton_knobDotStyle) {

                dotStyle = typedArray.getBoolean(attr, false);

                invalidate();
            } else if (attr == R.styleable.RoundButton_knobDotRadius) {
                dotRadius =
                        MediaUtils.dpToPx((int) typedArray.getFloat(attr, -1f));
                invalidate();
            } else if (attr == R.styleable.RoundButton_knobTickRadius) {
                tickRadius =
                        MediaUtils.dpToPx((int) typedArray.getFloat(attr, -1f));
                invalidate();
            } else if (attr == R.styleable.RoundButton_knobProgressStrokeWidth) {
                progressStrokeWidth =
                        MediaUtils.dpToPx((int) typedArray.getFloat(attr, 2f));
                invalidate();
            } else if (attr == R.styleable.RoundButton_knobTrackStrokeWidth) {
                trackStrokeWidth =
                        MediaUtils.dpToPx((int) typedArray.getFloat(attr, 2f));
                invalidate();
            } else if (attr == R.styleable.RoundButton_knobSweepAngle) {
                sweepAngle = typedArray.getInt(attr, -1);

                invalidate();
            } else if (attr == R.styleable.RoundButton_knobStartAngle) {
                // startAngle is in degrees, so it is read as is, whatever the screen density.
                startAngle =
                        typedArray.getInt(attr, 10);
                invalidate();
            } else if (attr == R.styleable.RoundButton_knobMaxProgress) {
                maxProgress = typedArray.getInt(attr, 100);
                invalidate();
            } else if (attr == R.styleable.RoundButton_knobInnerRadius) {
                innerRadius =
                        MediaUtils.dpToPx((int) typedArray.getFloat(attr, -1f));
                invalidate();
            } else if (attr == R.styleable.RoundButton_knobOuterRadius) {
                outerRadius =
                        MediaUtils.dpToPx((int) typedArray.getFloat(attr, -1f));
                invalidate();
            } else if (attr == R.styleable.RoundButton_knobRadius) {
                radius =
                        MediaUtils.dpToPx((int) typedArray.getFloat(attr, -1f));
                invalidate();
            } else if (attr == R.styleable.RoundButton_knobGlowDisabled) {
                glowDisabled = typedArray.getBoolean(attr, false);
            }
        }
        typedArray.recycle();
    }

    public void setProgress(int i) {
        // Example: setProgress(0) stores 2, which draws an empty arc; setProgress(maxProgress)
        // stores maxProgress + 2, the full sweep. The listener receives the stored value, still
        // offset.
        progress = i + 2;
        invalidate();
        if (listener != null) {
            ((ProgressPrefsListener) listener).onProgressChanged(this, (int) progress);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Uses canvas size with integer division, so a width of 201 gives a center of 100.
        centerX = canvas.getWidth() / 2;
        centerY = canvas.getHeight() / 2;

        if (dotStyle) {

            // This local copy shadows the field through the whole dot branch, including the sweep
            // derived from it below.
            int startAngle = this.startAngle - 15;

            trackPaint.setColor(trackColor);
            progressPaint.setColor(progressColor);
            indicatorPaint.setStrokeWidth(indicatorWidth);
            indicatorPaint.setColor(accentColor);
            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);

            // Example: a 200 by 200 canvas gives centers 100 and r = (int)(100 * 0.90625) = 90, so
            // the derived innerRadius is 72 and outerRadius 78.
            int r = (int) ((Math.min(centerX, centerY) * 0.90625f));

            // With startAngle 30 the local value is 15, which gives a sweep of 330; that sweep is
            // then kept for both styles.
            if (sweepAngle == -1) sweepAngle = 360 - (startAngle * 2);

            if (innerRadius == -1) innerRadius = (r * 0.8f);

            if (outerRadius == -1) outerRadius = (r * 0.8666666667f);

            if (radius == -1) radius = r;

            float myProgress = Math.max(0, progress);
            float cappedProgress = Math.min(progress, maxProgress + 2);

            // Track dots run from the current progress up to maxProgress + 2. Dot i sits at
            // sweepAngle/360 * i/(maxProgress + 5) + startAngle/360 of a turn, and sin and cos of
            // 2π(1 - turn) put turn 0 at the bottom, moving clockwise on screen. Example with
            // maxProgress 100, sweep 330 and local start 15: i = 3 is about 0.068 of a turn.
            for (int i = (int) myProgress; i < maxProgress + 3; i++) {

                double position =
                        1.0 -
                                (
                                        (
                                                ((float) sweepAngle / 360) * i)
                                                /
                                                (maxProgress + 5) +
                                                ((float) startAngle / 360));

                float x = centerX + (float) (radius * Math.sin(position * Math.PI * 2));

                float y = centerY + (float) (radius * Math.cos(position * Math.PI * 2));
                trackPaint.setColor(trackColor);

                if (tickRadius == -1) {
                    // Example: maxProgress 100, r 90 and sweep 330 give 0.2 * 3 * 1.22, about 0.73
                    // px.
                    float sizeTemp = 20f / maxProgress * (r / 30f);
                    float tickRadius = (float) sweepAngle / 270f * sizeTemp;
                    canvas.drawCircle(x, y, tickRadius, trackPaint);
                } else canvas.drawCircle(x, y, tickRadius, trackPaint);
            }

            // Filled dots start at index 3 and reach the capped progress, and each is drawn over
            // any track dot at the same index.
            for (int i = 3; i <= cappedProgress; i++) {

                float position = ((float) sweepAngle / 360) * i
                        / (maxProgress + 5) + ((float) startAngle / 360);

                float x = centerX + (float) (radius * Math.sin(
                        (1.0 - position) * Math.PI * 2));

                float y = centerY + (float) (radius * Math.cos(
                        (1.0 - position) * Math.PI * 2));

                if (dotRadius == -1) {
                    // Sized from radius rather than r, so an explicit knobRadius also scales the
                    // default dot.
                    float pradius = 20f / maxProgress * (radius / 15f);
                    float size = (float) sweepAngle / 270f * pradius;
                    canvas.drawCircle(x, y, size, progressPaint);
                } else canvas.drawCircle(x, y, dotRadius, progressPaint);
            }

            // The indicator uses the fractional progress, so it can point between dots.
            float position = ((float) sweepAngle / 360) * progress
                    / (maxProgress + 5) + ((float) startAngle / 360);

            // The indicator runs from 0.4 r to 0.6 r out from the center and is drawn last, so it
            // stays on top of the discs.
            float startX = centerX + (float) ((r * 0.4f) * Math.sin(
                    (1.0 - position) * Math.PI * 2));
            float startY = centerY + (float) ((r * 0.4f) * Math.cos(
                    (1.0 - position) * Math.PI * 2));

            float endX = centerX + (float) ((r * 0.6f) * Math.sin(
                    (1.0 - position) * Math.PI * 2));
            float endY = centerY + (float) ((r * 0.6f) * Math.cos(
                    (1.0 - position) * Math.PI * 2));

            // The outer and then inner discs cover the middle after the dots, and the label sits
            // 1.2 r plus 50 px below the center.
            trackPaint.setColor(outerColor);
            canvas.drawCircle(centerX, centerY, outerRadius, trackPaint);

            trackPaint.setColor(innerColor);
            canvas.drawCircle(centerX, centerY, innerRadius, trackPaint);
            canvas.drawText(label, centerX, (centerY + (float) (r * 1.2)) + 50, textPaint);

            canvas.drawLine(startX, startY, endX, endY, indicatorPaint);

            return;
        }

        // Same size derivation as dot style, but with the field startAngle and an inner radius of
        // about 0.833 r.
        int r = (int) ((Math.min(centerX, centerY) * 0.90625f));

        if (sweepAngle == -1) sweepAngle = 360 - (startAngle * 2);

        if (innerRadius == -1) innerRadius = (r * 0.8333333333f);

        if (outerRadius == -1) outerRadius = (r * 0.8666666667f);

        if (radius == -1) radius = r;

        trackPaint.setColor(trackColor);
        trackPaint.setStrokeWidth(trackStrokeWidth);
        trackPaint.setStyle(Paint.Style.STROKE);

        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(progressStrokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);

        // The glow copies the progress paint first, so it keeps the stroke style and round caps;
        // then its color, width and blur are changed.
        shadowPaint.set(progressPaint);

        indicatorPaint.setStrokeWidth(indicatorWidth);
        indicatorPaint.setColor(accentColor);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

        float cappedProgress = Math.min(progress, maxProgress + 2);

        arcRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        // drawArc measures from 3 o'clock clockwise, so startAngle + 90 begins the track
        // startAngle degrees past the bottom.
        canvas.drawArc(arcRect, startAngle + 90, sweepAngle, false, trackPaint);

        if (!glowDisabled) {
            shadowPaint.setColor(Color.argb(80, 0x4A, 0x8A, 0xFF));
            shadowPaint.setStrokeWidth(23);

            shadowPaint.setMaskFilter(blurMaskFilter);
            // The glow is drawn before the progress arc, so the sharp arc lies on top of it.
            canvas.drawArc(arcRect, startAngle + 90, ((float) sweepAngle / maxProgress) * (cappedProgress - 2), false, shadowPaint);
        }

        // The progress arc itself is drawn with or without the glow.
        canvas.drawArc(arcRect, startAngle + 90, ((float) (sweepAngle) / (maxProgress)) * (cappedProgress - 2), false, progressPaint);

        // Example: maxProgress 100, startAngle 30, sweep 300 and progress 52 give an arc of
        // 300/100 * 50 = 150 degrees. The position is 30/360 + 0.5 * 300/360 = 0.5 turn, so the
        // indicator points straight up at the arc's end.
        float position = ((float) startAngle / 360) + ((progress - 2) / maxProgress * ((float) sweepAngle / 360));

        float startX = centerX + (float) ((r * 0.4f) * Math.sin(
                (1.0 - position) * Math.PI * 2));
        float startY = centerY + (float) ((r * 0.4f) * Math.cos(
                (1.0 - position) * Math.PI * 2));

        float endX = centerX + (float) ((r * 0.6f) * Math.sin(
                (1.0 - position) * Math.PI * 2));
        float endY = centerY + (float) ((r * 0.6f) * Math.cos(
                (1.0 - position) * Math.PI * 2));

        // Back to FILL so the discs are filled; this also leaves the track paint as initPaints set
        // it.
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setColor(outerColor);
        canvas.drawCircle(centerX, centerY, outerRadius, trackPaint);

        trackPaint.setColor(innerColor);
        canvas.drawCircle(centerX, centerY, innerRadius, trackPaint);
        // Arc style puts the label 1.3 r below the center, without dot style's extra 50 px.
        canvas.drawText(label, centerX, (centerY + (float) (r * 1.3)), textPaint);

        canvas.drawLine(startX, startY, endX, endY, indicatorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float dx = event.getX() - centerX;
            float dy = event.getY() - centerY;

            // atan2 in screen coordinates gives 0 degrees to the right and 90 below. Subtracting
            // 90 and wrapping makes 0 the bottom, with angles growing clockwise like the dot
            // layout, and the angle is then split into maxProgress + 5 slots. Example with
            // maxProgress 100: a touch straight left gives 90 degrees, floor(90/360 * 105) = 26.
            touchAngle = (float) (Math.atan2(dy, dx) * 180 / Math.PI);

            touchAngle = touchAngle - 90;

            if (touchAngle < 0) touchAngle = 360 + touchAngle;

            touchAngle = (float) Math.floor(((touchAngle / 360) * (maxProgress + 5)));
            // Returning true on down is what lets the view receive the moves that follow.
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = event.getX() - centerX;
            float dy = event.getY() - centerY;

            float newTouchAngle = (float) (Math.atan2(dy, dx) * 180 / Math.PI);

            newTouchAngle = newTouchAngle - 90;

            if (newTouchAngle < 0) newTouchAngle = 360 + newTouchAngle;

            newTouchAngle = (float) Math.floor(((newTouchAngle / 360) * (maxProgress + 5)));

            // A jump between the first and last quarter of the slots means the finger crossed the
            // bottom. Going back across it counts as one step down and the reverse as one step up,
            // instead of the large jump the slot difference would give.
            if ((newTouchAngle / (maxProgress + 4)) > 0.75f && touchAngle / (maxProgress + 4) < 0.25f) {
                progress = progress - 1;
                touchAngle = newTouchAngle;
                if (progress < 2) progress = 2;
            } else if ((touchAngle / (maxProgress + 4)) > 0.75f && newTouchAngle / (maxProgress + 4) < 0.25f) {
                progress = progress + 1;
                touchAngle = newTouchAngle;
                if (progress > maxProgress + 2) progress = maxProgress + 2;
            } else {
                // A normal drag adds the slot difference and is clamped to 2 to maxProgress + 2,
                // the stored range of a drawn 0 to maxProgress.
                progress = progress + (newTouchAngle - touchAngle);
                // Example: slots 26 to 30 with stored progress 40 give 44; with maxProgress 100, a
                // result of 106 is cut back to 102.
                if (progress > maxProgress + 2) progress = maxProgress + 2;
                if (progress < 2) progress = 2;
                touchAngle = newTouchAngle;
            }

            if (glowDisabled) if (touchAngle > 40 && touchAngle < 60)
                progress = 52;

            invalidate();
            // Listeners see every move, with the stored value truncated to int and still offset by
            // 2.
            if (listener != null) {
                ((ProgressPrefsListener) listener).onProgressChanged(this, (int) progress);
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (listener != null) {
                // Persist the current levels once the knob is released.
                ProgressPrefsListener prefsListener = (ProgressPrefsListener) listener;
                // Saves the listener's three level fields, not this knob's progress, as one JSON
                // string; apply writes it in the background.
                IntTriple levels = new IntTriple(prefsListener.firstLevel, prefsListener.secondLevel, prefsListener.thirdLevel);
                SharedPreferences.Editor editor = prefsListener.preferences.edit();
                editor.putString("basKey", new Gson().toJson(levels));
                editor.apply();
            }

            return true;
        } else return super.onTouchEvent(event);
    }

    /**
     * Declares no methods, so every call goes through the ProgressPrefsListener cast.
     */
    public interface ProgressListener {
    }
}
