package rating;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Decides when the app asks for a rating: after {@link #threshold} launches, {@link #installDays}
 * days after the install and {@link #remindIntervalDays} days after the last reminder.
 * {@link #rated} makes the prompt always due.
 */
public class RateDialogManager {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static RateDialogManager instance;

    public Context context;
    /** Days after the install before the prompt. */
    public int installDays = 10;
    /** Launches before the prompt. */
    public int threshold = 10;
    public int remindIntervalDays = 1;
    public boolean rated;

    private RateDialogManager(Context context) {
        this.context = context;
    }

    /**
     * One shared instance; each call swaps in the caller's application context, so no Activity is
     * kept.
     */
    public static synchronized RateDialogManager getInstance(Context context) {
        if (instance == null) {
            instance = new RateDialogManager(context.getApplicationContext());
        } else {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    /** Counts one launch; the first one also records the install date. */
    public void init() {
        SharedPreferences prefs = RateUtils.prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        // 0 means no install date yet, so only the first launch records one.
        if (prefs.getLong(RateUtils.KEY_INSTALL_DATE, 0L) == 0L) {
            editor.putLong(RateUtils.KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(RateUtils.KEY_LAUNCH_TIMES, prefs.getInt(RateUtils.KEY_LAUNCH_TIMES, 0) + 1);
        editor.apply();
    }

    public boolean installDateReached() {
        return isIntervalPassed(RateUtils.getInstallDate(context), installDays);
    }

    /** True when at least the given number of days have passed since storedMillis. */
    public boolean isIntervalPassed(long storedMillis, int days) {
        // With no install date stored (0), any interval has passed. 10 days is 864,000,000 ms,
        // computed in long.
        return System.currentTimeMillis() - storedMillis >= days * DAY_MILLIS;
    }
}
