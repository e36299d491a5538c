/*
 * Runnable that closes a FileAccessActivityJTN: if it is not already finishing, it logs an
 * analytics event and then finishes it.
 */
package app.listeners;

import analytics.Analytics;
import videoplayer.mediaplayer.hdplayer.activity.FileAccessActivityJTN;

public class FileAccessFinisher implements Runnable {
    public final FileAccessActivityJTN activity;

    public FileAccessFinisher(FileAccessActivityJTN activity) {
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
