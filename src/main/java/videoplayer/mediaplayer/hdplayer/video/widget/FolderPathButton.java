/*
 * Builds the breadcrumb row for FolderPath. showPath turns an absolute path into one child per
 * prefix ending at a '/', plus the last segment, and gives each child its folder as tag and a
 * FileItemClick bound to owner. Children are measured at their natural widths, and onLayout drops
 * the leading ones that do not fit, so the deepest folders stay visible. A long press switches
 * owner to its edit page.
 */
package videoplayer.mediaplayer.hdplayer.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import videoplayer.mediaplayer.hdplayer.R;

/**
 * This class handle the folder path buttons
 *
 */
class FolderPathButton extends LinearLayout implements View.OnLongClickListener {

    public FolderPath owner = null;
    
    public FolderPathButton(Context context) {
        super(context);
        init();
    }
    public FolderPathButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * iconMap is static, so each init only overwrites the same shared entry for "/".
     */
    public final void init() {
        setOrientation(HORIZONTAL);
        setOnLongClickListener(this);
        iconMap.put("/", R.drawable.jtnp_ic_home);
    }

    /**
     * For /storage/emulated the prefixes are /, /storage/ and /storage/emulated; java.io.File
     * drops the trailing slash, so the keys checked are /, /storage and /storage/emulated, giving
     * the home icon followed by text crumbs for storage and emulated.
     */
    public void showPath(File path) {
        // Clearing first also brings back any crumbs that onLayout removed for lack of room.
        removeAllViews();
        StringBuilder sb = new StringBuilder();
        String localPath = path.getAbsolutePath();
        for (int i = 0; i < localPath.length(); i++) {
            char ch = localPath.charAt(i);
            sb.append(ch);
            if (ch == '/' || i == localPath.length() - 1) {
                String folderPath = sb.toString();
                FolderPath ow = owner;
                File pathFolder = new File(folderPath);
                View pathButton;
                if (!iconMap.containsKey(pathFolder.getAbsolutePath())) {
                    TextView ptv = new TextView(ow.getContext());
                    ptv.setText(pathFolder.getName() + "  >  ");
                    ptv.setMaxLines(1);
                    ptv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    ptv.setGravity(Gravity.CENTER_VERTICAL);
                    pathButton = ptv;
                } else {
                    ImageButton ib = new ImageButton(ow.getContext());
                    ib.setImageResource(iconMap.get(pathFolder.getAbsolutePath()));
                    pathButton = ib;
                }
                pathButton.setBackground(null);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
                // Converts 0 dp, so crumbs sit edge to edge.
                llp.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, ow.getResources().getDisplayMetrics());
                pathButton.setLayoutParams(llp);
                // The tag carries the crumb's folder for the click handler.
                pathButton.setTag(pathFolder);
                pathButton.setOnClickListener(new FileItemClick(ow));

                addView(pathButton);
            }
        }
        invalidate();
    }

    @Override
    public void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        final int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width);
        final int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height);
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();

        // check if there are enough buttons to be shown. remove the first button if not
        if (getChildCount() > 0) {
            // Sums widths from the deepest crumb backward until they pass the measured width, then
            // backs off one. With widths 100, 120, 90, 80 in a 300 px row the sums are 80, 170,
            // 290, 390, so three fit and the first crumb is removed; if all fit, none is.
            int w = 0, iChild = getChildCount() - 1, nReqButtons = 0;
            while (w<=getMeasuredWidth() && (iChild >= 0)) {
                w += getChildAt(iChild--).getMeasuredWidth();
                nReqButtons++;
            }
            if (w > getMeasuredWidth()) nReqButtons--;
            for (int i=0, n=getChildCount()-nReqButtons; i<n; i++) {
                // Removed crumbs stay gone until the next showPath.
                removeViewAt(0);
            }
        }

        // height available for children; each child is centered vertically in it
        final int childSpace = getBottom() - getTop() - top - getPaddingBottom();

        final int count = getChildCount();
        int childLeft = getPaddingLeft();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child == null) {
                childLeft += 0;
            } else if (child.getVisibility() != GONE) {
                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();

                final LayoutParams lp =
                        (LayoutParams) child.getLayoutParams();

                // Example: 48 px of space and a 40 px child give an offset of 4 px below the top
                // padding, before margins shift it.
                final int childTop = (childSpace - childHeight) / 2 + top
                        + lp.topMargin - lp.bottomMargin;

                childLeft += lp.leftMargin;
                child.layout(childLeft, childTop,
                        childLeft + childWidth, childTop + childHeight);
                childLeft += childWidth + lp.rightMargin;
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Switches to the edit page without disabling the editor; returning true consumes the long
        // press.
        owner.setDisplayedChild(1);
        owner.mode = 2;
        return true;
    }

    /**
     * Maps an absolute folder path to a drawable resource; paths listed here get an image crumb
     * instead of a text label.
     */
    public static Map<String, Integer> iconMap = new HashMap<>();

}
