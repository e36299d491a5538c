package styleable;

import videoplayer.mediaplayer.hdplayer.R;

/**
 * Attribute arrays of the custom views; StrokeTextView reads index 0 (stroke colour) and index 2
 * (stroke width).
 */
public class StyleableAttrs {
    public static final int[] strokeTextView = R.styleable.StrokeTextView;
}
