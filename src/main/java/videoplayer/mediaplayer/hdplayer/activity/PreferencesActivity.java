/*
 * A settings screen built from R.xml.preferences, in two forms: PreferencesActivity loads the XML
 * itself, and the nested SettingsFragment loads the same XML. Both attach a license handler that
 * shows a dialog with a WebView of a bundled HTML asset, and a privacy-policy handler that only
 * consumes the click. The fragment also logs an analytics event when the hidden-videos preference
 * is clicked, paints its root view with the app's primary color and sets the action bar title on
 * each resume.
 */
package videoplayer.mediaplayer.hdplayer.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import analytics.Analytics;

import videoplayer.mediaplayer.hdplayer.MyApplication;
import videoplayer.mediaplayer.hdplayer.R;

public class PreferencesActivity extends PreferenceActivity {

    /*
     * SettingsFragment: Preference settings
     *
     */
    public static class SettingsFragment extends PreferenceFragment {

        /**
         * Holds the host activity's default shared preferences, assigned in onCreate.
         */
        public SharedPreferences preferences;

        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

            // Resources
            Resources r = getResources();
            preferences.getBoolean("key_blk_thme", false);

            // This must run before any findPreference call, or the lookups find nothing.
            addPreferencesFromResource(R.xml.preferences);

            // The listener calls below assume every key exists in R.xml.preferences.
            // A missing key gives null and a NullPointerException.
            Preference showHiddenPref = findPreference(r.getString(R.string.pref_show_hidenvid));
            // Logs the "filedel" event. Returning false leaves the click unconsumed, so the
            // preference's own click handling still runs.
            showHiddenPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Analytics.getInstance().logEvent("filedel");
                    return false;
                }
            });

            Preference licensePref = findPreference(r.getString(R.string.key_license));
            licensePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    createLicenseDialog(getActivity()).show();
                    // Returning true marks the click as handled.
                    return true;
                }
            });
            Preference privacyPolicyPref = findPreference(r.getString(R.string.key_privacypolicy));
            privacyPolicyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Nothing is opened for the privacy policy
                    return true;
                }
            });

        }

        @Override
        public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
            // MyApplication.primaryColor is read only when the view is created, so a later change
            // does not reach a view that already exists.
            View view = super.onCreateView(layoutInflater, viewGroup, bundle);
            view.setBackgroundColor(MyApplication.primaryColor);
            return view;
        }

        @Override
        public void onResume() {

            // Runs on every resume. The cast requires the host to be an AppCompatActivity with a
            // support action bar; otherwise the cast or the setTitle call throws.
            super.onResume();
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.settings));

        }

    }

    public static final int DEFAULT_STATE = 0;

    /**
     * Static, so the fragment and the activity share it. Each call builds a new WebView and a
     * dialog that is not yet shown, and the caller calls show(). A null listener on OK means the
     * button only dismisses the dialog.
     */
    public static AlertDialog createLicenseDialog(Context context) {
        WebView webView = new WebView(context);
        webView.loadUrl("file:///android_asset/licence.html");
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.license)
                .setView(webView)
                .setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The activity loads the same XML directly, and this must come before its findPreference
        // calls.
        addPreferencesFromResource(R.xml.preferences);

        // Resources
        Resources r = getResources();

        // These are the same keys the fragment looks up; if a key is missing from the XML, the
        // lookup returns null and the next line throws.
        Preference licensePref = findPreference(r.getString(R.string.key_license));
        licensePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                createLicenseDialog(PreferencesActivity.this).show();
                return true;
            }
        });
        Preference privacyPolicyPref = findPreference(r.getString(R.string.key_privacypolicy));
        privacyPolicyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Nothing is opened for the privacy policy
                return true;
            }
        });
    }

};
