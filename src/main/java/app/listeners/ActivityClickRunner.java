/*
 * Runnable that, while the MainActivity is not finishing, runs its settingsClick listener as if
 * that button had been clicked.
 */
package app.listeners;

import android.view.View;

import videoplayer.mediaplayer.hdplayer.activity.MainActivity;

public class ActivityClickRunner implements Runnable {
    public final MainActivity activity;

    public ActivityClickRunner(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            View.OnClickListener listener = activity.settingsClick;
            if (listener != null) {
                // The view argument is null, so the listener must not rely on it.
                listener.onClick(null);
            }
        }
    }
}
