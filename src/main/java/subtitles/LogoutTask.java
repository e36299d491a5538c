/*
 * Logs the subtitle dialog's client out on a background task, skipping a null client and printing
 * any failure instead of throwing; always returns null.
 */
package subtitles;

import tasks.BackgroundTask;

public class LogoutTask extends BackgroundTask {
    public final SubtitleDialog fragment;

    public LogoutTask(SubtitleDialog dialog) {
        super();
        fragment = dialog;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        try {
            if (fragment.client != null) {
                fragment.client.logout();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
