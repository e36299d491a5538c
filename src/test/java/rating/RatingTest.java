/*
 * Drives the main screen under Robolectric to check when its rating prompt may appear and what
 * launch bookkeeping RateUtils keeps. setUp grants all-files access before each test, so the main
 * screen gets past its storage check. It also opens the same preferences file the rating code
 * reads. Each test seeds or reads that file, launches the activity, and idles the main looper so
 * posted work has run before anything is asserted.
 */
package rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import videoplayer.mediaplayer.hdplayer.activity.MainActivity;

/** When the main screen asks for a rating on the first back press. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {
    private Application app;
    private SharedPreferences ratePrefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // Seeded values must be committed before launch() so the activity reads them while it is
        // set up.
        ratePrefs = app.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() runs the activity through create, start and resume; each call counts as one more app
     * start in the rating bookkeeping.
     */
    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void aRecentReminderHoldsThePromptBackThoughEnoughLaunchesWereCounted() {
        // Ten counted launches alone do bring up the prompt, as
        // ratingDialogOnFirstBackPressWhenDue in MainActivityTest shows; here a remind time of now
        // is expected to keep it hidden.
        ratePrefs.edit().putInt("android_rate_launch_times", 10)
                .putLong("android_rate_remind_interval", System.currentTimeMillis()).commit();
        MainActivity activity = launch();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        // Null means no dialog of any kind was shown during this test.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theFirstStartRecordsTheInstallDateAndLaterStartsOnlyCount() {
        long before = System.currentTimeMillis();
        launch();
        // The first start must store a time inside the before-to-now window; the second start
        // keeps that value and only raises the count from 1 to 2.
        long installed = RateUtils.getInstallDate(app);
        assertTrue(installed >= before && installed <= System.currentTimeMillis());
        assertEquals(1, RateUtils.getLaunchCount(app));

        launch();
        assertEquals(installed, RateUtils.getInstallDate(app));
        assertEquals(2, RateUtils.getLaunchCount(app));
    }
}
