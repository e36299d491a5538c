/*
 * Reads player settings from the app's default shared preferences: one flag, looked up by a key
 * held in a string resource and false when unset.
 */
package app.browser;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import videoplayer.mediaplayer.hdplayer.R;

public class PlayerPreferences
{

    // ====================================================================== //
    // ====================================================================== //

    public final Context context;
    public final SharedPreferences preferences;

    // ====================================================================== //
    // ====================================================================== //

    public PlayerPreferences(Context context)
    {
        // Keeping the application context means holding this object does not keep an activity
        // alive.
        this.context = context.getApplicationContext();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    // ====================================================================== //
    // ====================================================================== //

    public boolean isMediaDataSourceEnabled()
    {
        String key = context.getString(R.string.pref_key_using_mediadatasource);
        // If a value of another type is stored under this key, getBoolean throws
        // ClassCastException.
        return preferences.getBoolean(key, false);
    }
}
