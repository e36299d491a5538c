/*
 * Picks a primary colour on the live main screen, then checks the secondary colour saved with it
 * and the shades applyTheme publishes on MyApplication. The activity is first given all-files
 * access so it starts normally.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.graphics.Color;
import android.os.Looper;
import android.os.Process;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import videoplayer.mediaplayer.hdplayer.MyApplication;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.activity.MainActivity;

/** The theme colours the main screen derives from the chosen primary colour. */
@RunWith(RobolectricTestRunner.class)
public class ThemeColorTest {

    @Test
    public void theSecondarySavedWithAPickIsTheOneTheThemeDerivesAgain() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Indigo 63/81/181 is picked; the second argument is not read by this test.
        activity.onColorSelected(Color.rgb(63, 81, 181), "");
        int saved = PreferenceManager.getDefaultSharedPreferences(app).getInt(app.getString(R.string.key_secondarycolor), 0);
        // Each channel keeps 80 %: 63*0.8, 81*0.8, 181*0.8, cut to whole numbers.
        assertEquals(Color.rgb(50, 64, 144), saved);

        // applyTheme derives the colours again from the preferences, and the result must match
        // what was saved.
        activity.applyTheme();
        assertEquals(saved, MyApplication.secondaryColor);
        // The light shade moves each channel a fifth of the way to white.
        assertEquals(Color.rgb(101, 115, 195), MyApplication.whiteColor);
    }
}
