package videoplayer.mediaplayer.hdplayer.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.SettingsPreferencesFragment;
import videoplayer.mediaplayer.hdplayer.R;

/**
 * Settings screen of the options menu: hosts the preference screen with the colour, purchase,
 * restore, licence and version entries.
 */
public class SettingsActivityJTN extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings);
        // Only on first creation; after recreation the fragment is restored, and replacing it
        // would lose its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsPreferencesFragment()).commit();
        }
    }
}
