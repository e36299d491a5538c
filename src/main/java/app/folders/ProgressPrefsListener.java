package app.folders;

import android.content.SharedPreferences;

import videoplayer.mediaplayer.hdplayer.widgets.RoundButton;

/**
 * Follows three knobs and keeps the level of each; the knob saves the three levels to the
 * preferences when it is released.
 */
public class ProgressPrefsListener implements RoundButton.ProgressListener {
    public final SharedPreferences preferences;
    public final RoundButton firstKnob, secondKnob, thirdKnob;
    public int firstLevel, secondLevel, thirdLevel;

    public ProgressPrefsListener(SharedPreferences preferences, RoundButton firstKnob, RoundButton secondKnob,
                                 RoundButton thirdKnob) {
        this.preferences = preferences;
        this.firstKnob = firstKnob;
        this.secondKnob = secondKnob;
        this.thirdKnob = thirdKnob;
    }

    /**
     * Knobs are matched by identity; progress from any other knob is ignored. A level stays 0
     * until its knob first reports.
     */
    public void onProgressChanged(RoundButton knob, int progress) {
        if (knob == firstKnob) firstLevel = progress;
        else if (knob == secondKnob) secondLevel = progress;
        else if (knob == thirdKnob) thirdLevel = progress;
    }
}
