/*
 * Lazily creates one shared instance whose prefs field points at the private "localpref"
 * preferences file, which is separate from the default preferences. getInstance checks instance
 * again under a lock on the class, so only the first caller's context is used and later contexts
 * are ignored.
 */
package app.billing;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class LocalPrefs
{
    public static LocalPrefs instance = null;
    public SharedPreferences prefs;

    public LocalPrefs(Context context)
    {
        PreferenceManager.getDefaultSharedPreferences(context);
        prefs = context.getSharedPreferences("localpref", Context.MODE_PRIVATE);
    }

    public static LocalPrefs getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (LocalPrefs.class)
            {
                if (instance == null)
                {
                    instance = new LocalPrefs(context);
                }
            }
        }

        return instance;
    }
}
