package app.listeners;

import videoplayer.mediaplayer.hdplayer.activity.MainActivity;

/**
 * Runnable that clears errorMessageShown so the error can be shown again, skipped once the activity is
 * finishing.
 */
public class ResetFlagRunner implements Runnable {
    public final MainActivity activity;

    public ResetFlagRunner(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.errorMessageShown = false;
        }
    }
}
