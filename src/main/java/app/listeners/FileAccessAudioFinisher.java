/*
 * Runnable that closes a fayalaccessaudioJTN activity: if it is not already finishing, it logs an
 * analytics event and then finishes it.
 */
package app.listeners;

import analytics.Analytics;
import videoplayer.mediaplayer.hdplayer.activity.fayalaccessaudioJTN;

public class FileAccessAudioFinisher implements Runnable {
    public final fayalaccessaudioJTN activity;

    public FileAccessAudioFinisher(fayalaccessaudioJTN activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            // Any failure while logging, errors included, is caught and printed so the finish
            // still happens.
            try {
                Analytics.getInstance().logEvent("fileren");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            activity.finish();
        }
    }
}
