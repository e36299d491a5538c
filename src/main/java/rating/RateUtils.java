/*
 * Reads the launch count and the install time in milliseconds kept for the rating prompt in a
 * private preference file; an unset value reads as 0.
 */
package rating;

import android.content.Context;
import android.content.SharedPreferences;

/** The stored state of the rating prompt (preference file "android_rate_pref_file"). */
public class RateUtils {
    public static final String PREF_FILE = "android_rate_pref_file";
    public static final String KEY_INSTALL_DATE = "android_rate_install_date";
    public static final String KEY_LAUNCH_TIMES = "android_rate_launch_times";

    /**
     * Package-private so RateDialogManager writes through the same file.
     */
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    public static int getLaunchCount(Context context) {
        return prefs(context).getInt(KEY_LAUNCH_TIMES, 0);
    }

    public static long getInstallDate(Context context) {
        return prefs(context).getLong(KEY_INSTALL_DATE, 0L);
    }
}
