/*
 * Base view for a slider with a circular pointer. init reads the track length, thickness and two
 * pointer radii from styled attributes, falling back to dimension resources, and builds three
 * anti-aliased paints. onMeasure sizes the view to the track plus one shadow radius at each end.
 * The two animator factories move pointerRadius between its resting and shadow sizes and redraw on
 * every frame. The class is abstract, so concrete sliders extend it.
 */
package com.larswerkman.lobsterpicker;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import lib.support.common.SliderListener;
import lib.support.common.LobsterStyleable;

import videoplayer.mediaplayer.hdplayer.R;

public abstract class LobsterSlider extends View implements SliderListener {

    /**
     * Set to (length, 0) by init.
     */
    public Point position;
    public int length;

    public int thickness;
    public Paint strokePaint, fillPaint, pointerPaint;

    /**
     * pointerRadius is the radius in use now and the animators change it; defaultRadius and
     * shadowRadius are the two sizes it moves between.
     */
    public int pointerRadius;
    public int defaultRadius;
    public int shadowRadius;

    public LobsterSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs, 0);
    }

    public LobsterSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context, attrs, defStyle);
    }

    /**
     * Returns an animator that has not been started; the caller must start it. It begins at the
     * current pointerRadius, not at defaultRadius, so stopping one animation halfway and starting
     * the other does not jump. For example, 14 px easing to a shadow of 20 px.
     */
    public ValueAnimator animatePointerToShadow() {
        ValueAnimator pointerAnimator = ValueAnimator.ofInt(pointerRadius, shadowRadius);
        pointerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt yields boxed Integer values. invalidate() asks for a redraw at the new
                // radius.
                pointerRadius = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        return pointerAnimator;
    }

    public ValueAnimator animatePointerToRadius() {
        ValueAnimator pointerAnimator = ValueAnimator.ofInt(pointerRadius, defaultRadius);
        pointerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pointerRadius = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        return pointerAnimator;
    }

    /**
     * Both constructors call this. Indices 0 to 3 in LobsterStyleable.ATTRS give length, pointer
     * radius, shadow radius and thickness in that order.
     */
    public final void init(Context context, AttributeSet attrs, int defStyle) {

        final TypedArray a = context.obtainStyledAttributes(attrs,
                LobsterStyleable.ATTRS, defStyle, 0);

        Resources res = context.getResources();
        thickness = a.getDimensionPixelSize(3,
                res.getDimensionPixelSize(R.dimen.color_slider_thickness));
        length = a.getDimensionPixelSize(0,
                res.getDimensionPixelSize(R.dimen.color_slider_length));
        // Both radii start equal, so the pointer stays at its resting size until an animator runs.
        pointerRadius = defaultRadius =
                a.getDimensionPixelSize(1,
                        res.getDimensionPixelSize(R.dimen.color_slider_pointer_radius));
        shadowRadius =
                a.getDimensionPixelSize(2,
                        res.getDimensionPixelSize(R.dimen.color_slider_pointer_shadow_radius));

        // The TypedArray can't be read after recycle, so every attribute read must come before
        // this call.
        a.recycle();

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The stroke width equals thickness, so a line drawn with this paint matches the
        // configured track thickness.
        strokePaint.setStrokeWidth(thickness);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointerPaint.setStyle(Paint.Style.FILL);

        position = new Point(length, 0);
    }

    /** {@inheritDoc} */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The height fits a full shadow circle, and the width adds a shadow radius at each end.
        // For example, length 300 and shadowRadius 20 give a desired size of 340 by 40.
        int desiredHeight = shadowRadius * 2;
        int desiredWidth = length + (shadowRadius * 2);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int widthSpec, heightSpec;

        // With EXACTLY the parent's size is used, with AT_MOST the desired size is capped, and
        // otherwise the desired size is used. For example, AT_MOST 200 against a desired 340 gives
        // 200.
        if (widthMode == MeasureSpec.EXACTLY)
            widthSpec = widthSize;
        else if (widthMode == MeasureSpec.AT_MOST)
            widthSpec = Math.min(desiredWidth, widthSize);
        else
            widthSpec = desiredWidth;

        if (heightMode == MeasureSpec.EXACTLY)
            heightSpec = heightSize;
        else if (heightMode == MeasureSpec.AT_MOST)
            heightSpec = Math.min(desiredHeight, heightSize);
        else
            heightSpec = desiredHeight;

        setMeasuredDimension(widthSpec, heightSpec);
    }
}
