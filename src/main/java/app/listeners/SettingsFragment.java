/*
 * Preference screen that is built from R.xml.preferences in onCreate, while onCreatePreferences
 * stays empty. It wires three click handlers: the show-hidden entry logs an analytics event and
 * lets default handling continue, the license entry shows licence.html from the app assets in a
 * WebView inside an alert dialog, and the privacy entry takes the click and does nothing else. On
 * resume it sets the action bar title to the settings string, which needs an AppCompatActivity
 * host with a support action bar.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import analytics.Analytics;
import videoplayer.mediaplayer.hdplayer.R;

public class SettingsFragment extends PreferenceFragmentCompat{
    public static final int initialValue = 0;

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean blackTheme = sp.getBoolean("key_blk_thme", false);

        addPreferencesFromResource(R.xml.preferences);
        // findPreference gives null when the key string is not in the XML, and the next line would
        // then throw NullPointerException.
        Preference showHiddenPref = findPreference(getResources().getString(R.string.pref_show_hidenvid));
        showHiddenPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Analytics.getInstance().logEvent("filedel");
                // Returning false lets the preference go on with its default click behavior after
                // the event is logged.
                return false;
            }
        });

        final Preference license = findPreference(getResources().getString(R.string.key_license));
        license.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The activity is read at click time, so the fragment must still be attached for
                // the WebView and dialog to be built.
                FragmentActivity mActivity = getActivity();
                WebView wv = new WebView(mActivity);
                wv.loadUrl("file:///android_asset/licence.html");

                // The OK button has no listener, so tapping it only closes the dialog.
                new AlertDialog.Builder(mActivity).setTitle(R.string.license).setView(wv).setPositiveButton(android.R.string.ok, null).create().show();

                return true;
            }
        });


        final Preference privacy = findPreference(getResources().getString(R.string.key_privacypolicy));
        privacy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Returning true marks the click as handled, so nothing else runs for this
                // preference.
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar()
                .setTitle(getResources().getString(R.string.settings));

    }
}
