/*
 * Preference screen inflated from R.xml.root_preferences that routes clicks by preference key and
 * listens for shared preference changes only while resumed. The purchase and restore entries both
 * open RemoveAdsActivity, the license entry shows licence.html from the assets in a WebView
 * dialog, and other keys go to default handling. When the color picker preference changes, its
 * value is copied to key_primarycolor and to MyApplication.primaryColor, and an analytics event is
 * logged.
 */
package app.listeners;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import analytics.Analytics;
import videoplayer.mediaplayer.hdplayer.MyApplication;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.activity.RemoveAdsActivity;

public class SettingsPreferencesFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // A null rootKey shows the top level of the XML; a non-null one shows that nested screen.
        setPreferencesFromResource(R.xml.root_preferences, rootKey);

        SharedPreferences sp;
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // findPreference gives null when no preference has the key "version", and the next line
        // would then throw.
        Preference versionPref = findPreference("version");
        // The summary is a fixed string, not read from the installed package.
        versionPref.setSummary("3.1.7");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so no change callbacks arrive while the
        // fragment is paused.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // A preference with a null key would make this switch throw NullPointerException.
        switch (preference.getKey()) {
            case "purchase_app":
                startActivity(new Intent(getActivity(), RemoveAdsActivity.class));
                return true;
            case "restorepurchase" :
                startActivity(new Intent(getActivity(), RemoveAdsActivity.class));
                return true;

            case "key_license":
                WebView wv = new WebView(getActivity());
                wv.loadUrl("file:///android_asset/licence.html");

                new AlertDialog.Builder(getActivity()).setTitle(R.string.license).setView(wv).setPositiveButton(android.R.string.ok, null).create().show();


                return true;


        }
        // Unmatched keys go to the default handling, which can open a preference's fragment or
        // intent.
        return super.onPreferenceTreeClick(preference);
    }


    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The write to key_primarycolor below calls this method again, but that key fails this
        // check, so the callbacks do not loop.
        if (key.equals("color_pref_circle_compat")){
            // 0 is used when no color has been stored.
            int intValue = sharedPreferences.getInt("color_pref_circle_compat", 0);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("key_primarycolor", intValue);
            // commit writes synchronously, so the new color is stored before the static copy is
            // updated.
            editor.commit();
            MyApplication.primaryColor = intValue;
            Analytics.getInstance().logEvent("thmclr");
        }
    }
}
