package resources;

import videoplayer.mediaplayer.hdplayer.R;

/**
 * Attribute arrays of the custom views: the RoundButton knob reads indexes 0 to 21; StrokeTextView
 * reads index 0 (stroke colour) and index 2 (stroke width).
 */
public class StyleableAttrs {
    public static final int[] roundButton = R.styleable.RoundButton;
    public static final int[] strokeTextView = R.styleable.StrokeTextView;
}
