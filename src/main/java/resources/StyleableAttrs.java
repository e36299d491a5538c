package resources;

import videoplayer.mediaplayer.hdplayer.R;

/**
 * Attribute array of the RoundButton knob; its indexes 0 to 21 are the ones RoundButton reads.
 */
public class StyleableAttrs {
    public static final int[] roundButton = R.styleable.RoundButton;
}
