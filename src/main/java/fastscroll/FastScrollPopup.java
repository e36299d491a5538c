package fastscroll;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;

/**
 * The bubble beside the fast-scroll thumb that names the section being scrolled to. The list
 * draws it; this class keeps its text, bounds and paints.
 */
public class FastScrollPopup {
    public final Resources resources;
    public final Rect bounds = new Rect();
    public final Rect localBounds = new Rect();
    public final Rect textBounds = new Rect();
    public final Path backgroundPath = new Path();
    public final RectF backgroundRect = new RectF();
    public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float cornerRadius;
    public float alpha;
    public String sectionText = "";
    public final int minSize;
    public final int padding;

    public FastScrollPopup(Resources resources, int backgroundColor) {
        this.resources = resources;
        backgroundPaint.setColor(backgroundColor);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 28, resources.getDisplayMetrics()));
        minSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 62, resources.getDisplayMetrics());
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, resources.getDisplayMetrics());
    }

    public boolean isVisible() {
        // Empty text hides the bubble even after setVisible(true).
        return alpha > 0 && sectionText != null && !sectionText.isEmpty();
    }

    public void setVisible(boolean visible) {
        // Only fully shown or fully hidden; there is no fade here.
        alpha = visible ? 1f : 0f;
    }

    /**
     * Places the bubble beside the thumb: to its left (right in RTL), its bottom at the thumb's
     * middle, kept inside the list's height.
     */
    public void update(String text, int thumbX, int thumbWidth, int thumbCenterY, int listWidth, boolean rtl) {
        // Null text becomes "", which isVisible treats as hidden.
        sectionText = text == null ? "" : text;
        textPaint.getTextBounds(sectionText, 0, sectionText.length(), textBounds);
        // The bubble is square: at least 62dp, or the text width plus 12dp on each side. For
        // example, at density 1 a 100px text gives 124px and a 30px text gives 62px.
        int size = Math.max(minSize, textBounds.width() + 2 * padding);
        // Half the side rounds the corners into a full circle.
        cornerRadius = size / 2f;
        int left = rtl ? thumbX + thumbWidth + padding : thumbX - padding - size;
        // Keeps the bubble within [0, listWidth - size]. When the list is narrower than the
        // bubble, it is pinned at 0.
        left = Math.max(0, Math.min(left, listWidth - size));
        // Near the top the bubble cannot rise above 0, so its bottom sits below the thumb's
        // middle. For example, center 40 with size 62 gives top 0.
        int top = Math.max(0, thumbCenterY - size);
        bounds.set(left, top, left + size, top + size);
    }
}
