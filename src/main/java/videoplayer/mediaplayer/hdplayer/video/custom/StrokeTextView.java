/*
 * Draws outlined text by running the TextView draw twice: first a normal pass, then a second pass
 * over it with the paint in stroke style and the stroke color. While the second pass runs, the
 * drawing flag is set. This makes the padding getters return values captured before the compound
 * drawables were removed. It also swallows the invalidate, postInvalidate and requestLayout calls
 * that the temporary drawable, shadow and color changes would trigger. The outline is drawn only
 * when the strokeTextColor attribute is set.
 */
package videoplayer.mediaplayer.hdplayer.video.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import videoplayer.mediaplayer.hdplayer.R;

public class StrokeTextView extends AppCompatTextView {

	public Integer strokeColor;
	public Paint.Join strokeJoin;
	public float strokeMiter;
	public float strokeWidth;

	public boolean drawing = false;
	public int[] compoundPadding;

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs);
	}

	public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(attrs);
	}

	/**
	 * Only when strokeTextColor is present are the width (default 1px), color (default black) and
	 * MITER join set. Otherwise strokeColor stays null and onDraw skips the stroke pass.
	 * strokeMiter is not set here, so it keeps 0 unless assigned elsewhere.
	 */
	public final void applyAttributes(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray ta = getContext().obtainStyledAttributes(attrs,
					R.styleable.StrokeTextView);

			if (ta.hasValue(R.styleable.StrokeTextView_strokeTextColor)) {
				this.strokeWidth = ta.getDimensionPixelSize(
						R.styleable.StrokeTextView_strokeTextWidth, 1);
				this.strokeColor = ta.getColor(
						R.styleable.StrokeTextView_strokeTextColor, Color.BLACK);

				this.strokeJoin = Paint.Join.MITER;
			}

			ta.recycle();
		}
	}

	/**
	 * While drawing, returns the padding captured at the start of onDraw. The array order is left,
	 * right, top, bottom, so bottom is index 3.
	 */
	@Override
	public int getCompoundPaddingBottom() {
		return !drawing ? super.getCompoundPaddingBottom()
				: compoundPadding[3];
	}

	@Override
	public int getCompoundPaddingLeft() {
		return !drawing ? super.getCompoundPaddingLeft() : compoundPadding[0];
	}

	@Override
	public int getCompoundPaddingRight() {
		return !drawing ? super.getCompoundPaddingRight() : compoundPadding[1];
	}

	@Override
	public int getCompoundPaddingTop() {
		return !drawing ? super.getCompoundPaddingTop() : compoundPadding[2];
	}

	/**
	 * Suppressed while drawing, so that setTextColor and the other setters called inside onDraw do
	 * not request yet another draw on every frame.
	 */
	@Override
	public void invalidate() {
		if (!drawing)
			super.invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Captured before drawing is set, so these calls still reach the superclass with the
		// drawables attached. The stroke pass then places the text at the same offsets even though
		// the drawables have been removed.
		compoundPadding = new int[] {
				getCompoundPaddingLeft(),
				getCompoundPaddingRight(),
				getCompoundPaddingTop(),
				getCompoundPaddingBottom(), };
		drawing = true;
		final int textColor = getCurrentTextColor();

		// remove compound drawables, kept to be put back after the stroke pass
		final Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(null, null, null, null);

		// remove shadow, kept likewise, set text color
		final float shadowRadius = getShadowRadius(), shadowDx = getShadowDx(), shadowDy = getShadowDy();
		final int shadowColor = getShadowColor();
		setShadowLayer(0, 0, 0, 0);
		setTextColor(textColor);

		// draw stroke
		if (strokeColor != null) {
			// The view's own TextPaint is changed here. It is put back to FILL after the pass
			// because later draws reuse the same paint.
			TextPaint paint = getPaint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(strokeJoin);
			paint.setStrokeMiter(strokeMiter);
			setTextColor(strokeColor);
			paint.setStrokeWidth(strokeWidth);

			super.onDraw(canvas);

			paint.setStyle(Paint.Style.FILL);
			setTextColor(textColor);
		}

		// Puts the drawables and the shadow back for the next draw.
		setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
		setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
		drawing = false;
	}

	@Override
	public void postInvalidate() {
		if (!drawing)
			super.postInvalidate();
	}

	@Override
	public void requestLayout() {
		if (!drawing)
			super.requestLayout();
	}

	@Override
	public void invalidate(Rect rect) {
		if (!drawing)
			super.invalidate(rect);
	}

	@Override
	public void postInvalidate(int left, int top, int right, int bottom) {
		if (!drawing)
			super.postInvalidate(left, top, right, bottom);
	}

	@Override
	public void invalidate(int l, int t, int r, int b) {
		if (!drawing)
			super.invalidate(l, t, r, b);
	}

}
