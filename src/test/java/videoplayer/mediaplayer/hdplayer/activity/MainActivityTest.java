/*
 * Exercises the main screen end to end under Robolectric: storage-permission gating, bottom-tab
 * restore, theme colour picks, the settings and remove-ads screens, the rating prompt, sharing,
 * network streaming, remote-config defaults and double-back exit. setUp registers the media-store
 * provider and ties all-files access to the permission grant. A test is therefore past the
 * permission screen only if it calls grant() before launching. Every activity is started through a
 * recorded controller, so tearDown can destroy whatever is still alive. idle or idleFor then runs
 * posted and delayed main-looper work before anything is asserted.
 */
package videoplayer.mediaplayer.hdplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import app.folders.FolderBrowserFragment;
import app.folders.FolderListFragment;
import app.folders.PermissionFragment;
import app.listeners.SettingsFragment;
import app.listeners.SettingsPreferencesFragment;
import app.ui.fragments.AudioFolderFragment;
import mediastore.MediaStoreProvider;
import util.ColorUtils;
import videoplayer.mediaplayer.hdplayer.MyApplication;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.video.activity.VideoPlayerActivityJTN;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private SharedPreferences prefs;
    /**
     * Every controller a test creates is kept here so tearDown can take it down; the list itself
     * is emptied only by a test that restarts the activity.
     */
    private final ArrayList<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registered before any launch, since the main screen may query the media store while it
        // starts.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        // a phone has its shared storage volume; Environment.isExternalStorageManager() reads it
        ShadowEnvironment.addExternalDir("sdcard");
        // all-files access follows the MANAGE_EXTERNAL_STORAGE grant, as on a phone
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            // isDestroyed guards against destroying twice when a test has already torn down its
            // own activities.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    /**
     * Must run before launch when a test expects the folder list rather than the permission
     * screen.
     */
    private void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    private <T extends android.app.Activity> T launch(Class<T> cls, Intent intent) {
        // A null intent makes Robolectric build the default intent for the class.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        idle();
        return c.get();
    }

    private MainActivity launchMain() {
        return launch(MainActivity.class, null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(MainActivity a) {
        // Whatever fragment currently fills container_body is what the user sees as the main
        // content.
        return a.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    private static void pressBack(MainActivity a) {
        // Both key events are sent, so the activity sees a full back press.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void firstLaunchAsksForStorageThenShowsSavedTab() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(c);
        idle();
        MainActivity a = c.get();
        // No grant() yet, so the first screen is the permission request.
        assertTrue(shown(a) instanceof PermissionFragment);

        a.findViewById(R.id.btn_grant_permission).performClick();
        // The grant button must start the all-files settings screen for a result.
        Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());

        // the user allows access in Settings and comes back
        grant();
        // Pause, then result, then resume follows the real lifecycle, where onActivityResult
        // arrives before onResume.
        c.pause();
        shadowOf(a).receiveResult(settings, android.app.Activity.RESULT_OK, null);
        c.resume();
        idle();
        assertTrue(shown(a) instanceof FolderListFragment);
        // After access is granted, the folder tab is both shown and selected in the bottom bar.
        assertEquals(R.id.navigation_folder, a.bottomNavigation.getSelectedItemId());
    }

    @Test
    public void grantButtonGoesOnWhenAccessWasAllowedMeanwhile() {
        MainActivity a = launchMain();
        assertTrue(shown(a) instanceof PermissionFragment);
        // the user allows access in the system settings, then taps the screen's button
        grant();
        a.findViewById(R.id.btn_grant_permission).performClick();
        idle();
        assertTrue(shown(a) instanceof FolderListFragment);
    }

    @Test
    public void storageDeniedOnceStillStartsTheServices() {
        MainActivity a = launchMain();
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A rationale flag of true for both permissions stands for a user who has denied them once
        // before.
        for (String p : perms) shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        a.onRequestPermissionsResult(123, perms, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        // Even with both permissions denied, the activity must reach its ready state and show the
        // folder list.
        assertTrue(a.ready);
        assertTrue(shown(a) instanceof FolderListFragment);
    }

    @Test
    public void switchedTabIsRestoredAfterRestart() {
        grant();
        MainActivity a = launchMain();
        assertTrue(shown(a) instanceof FolderListFragment);

        a.bottomNavigation.setSelectedItemId(R.id.navigation_music);
        idle();
        assertTrue(shown(a) instanceof AudioFolderFragment);
        a.bottomNavigation.setSelectedItemId(R.id.navigation_folder_browser);
        idle();
        assertTrue(shown(a) instanceof FolderBrowserFragment);

        // The first activity is fully destroyed and forgotten. The new controller gets no
        // saved-instance bundle, so the tab can only come back from storage outside the activity.
        tearDown();
        controllers.clear();
        MainActivity again = launchMain();
        assertTrue(shown(again) instanceof FolderBrowserFragment);
        assertEquals(R.id.navigation_folder_browser, again.bottomNavigation.getSelectedItemId());
    }

    @Test
    public void themePickSavesPrimaryAndSecondaryAndRethemes() {
        grant();
        MainActivity a = launchMain();
        shadowOf(a).clickMenuItem(R.id.action_theme);
        idle();

        int picked = Color.parseColor("#C62828");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> swatches = new ArrayList<>();
        // Swatches are found by content description, so the colour string must match the dialog's
        // labels exactly.
        dialog.getWindow().getDecorView().findViewsWithText(swatches, "#C62828", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        swatches.get(0).performClick();
        // 600 ms lets delayed work after the pick, such as closing the dialog and re-theming, run
        // before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        // The expected secondary is built with the same helper and factor of 0.2 per channel as
        // the app, rather than from fixed numbers.
        int secondary = Color.rgb(ColorUtils.adjustChannel(Color.red(picked), 0.2),
                ColorUtils.adjustChannel(Color.green(picked), 0.2), ColorUtils.adjustChannel(Color.blue(picked), 0.2));
        assertEquals(picked, prefs.getInt(a.getString(R.string.key_primarycolor), 0));
        assertEquals(secondary, prefs.getInt(a.getString(R.string.key_secondarycolor), 0));
        // The bottom bar's background must be repainted with the picked primary colour.
        assertEquals(picked, ((ColorDrawable) a.bottomNavigation.getBackground()).getColor());
    }

    @Test
    public void colourPreferenceInSettingsRethemesMainScreen() {
        grant();
        MainActivity a = launchMain();
        shadowOf(a).clickMenuItem(R.id.menu_settings);
        // The settings screen is launched from the intent the main screen recorded, so it gets
        // exactly what the menu sent.
        SettingsActivityJTN settings = launch(SettingsActivityJTN.class, shadowOf(a).getNextStartedActivity());
        SettingsPreferencesFragment f = (SettingsPreferencesFragment)
                settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // This preference opens the same kind of swatch dialog as the main screen's theme menu.
        f.findPreference("color_pref_circle_compat").performClick();
        idle();
        ArrayList<View> swatches = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(swatches, "#2E7D32", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        swatches.get(0).performClick();
        idle();

        int picked = Color.parseColor("#2E7D32");
        assertEquals(picked, prefs.getInt("key_primarycolor", 0));
        // The main screen stays alive behind the settings screen and must pick up the new colour
        // without a restart.
        assertEquals(picked, ((ColorDrawable) a.bottomNavigation.getBackground()).getColor());
    }

    @Test
    public void settingsMenuOpensSettingsScreen() {
        grant();
        MainActivity a = launchMain();
        shadowOf(a).clickMenuItem(R.id.menu_settings);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(SettingsActivityJTN.class.getName(), intent.getComponent().getClassName());

        SettingsActivityJTN settings = launch(SettingsActivityJTN.class, intent);
        SettingsPreferencesFragment f = (SettingsPreferencesFragment)
                settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Both purchase entries must be present in the settings list.
        assertNotNull(f.findPreference("purchase_app"));
        assertNotNull(f.findPreference("restorepurchase"));
    }

    @Test
    public void gotoSettingsExtraShowsInAppSettings() {
        grant();
        // The extra key is spelled as the activity expects it.
        MainActivity a = launch(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("gotosetings", "1"));
        // 800 ms covers any delayed switch to the settings fragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(shown(a) instanceof SettingsFragment);
        assertNotNull(((SettingsFragment) shown(a)).findPreference(a.getString(R.string.pref_show_hidenvid)));
    }

    @Test
    public void ratingDialogOnFirstBackPressWhenDue() {
        grant();
        // Ten launches in the rating file, with no remind time, make the prompt due on the first
        // back press.
        app.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit()
                .putInt("android_rate_launch_times", 10).commit();
        MainActivity a = launchMain();
        pressBack(a);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The first back press is taken by the prompt, so the activity must not finish.
        assertFalse(a.isFinishing());
        dialog.findViewById(R.id.btn_do_rating).performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The rating button opens a store page whose link ends with this app's package id.
        assertTrue(store.getDataString().endsWith("details?id=" + a.getPackageName()));
    }

    @Test
    public void noRatingDialogBeforeEnoughLaunches() {
        grant();
        MainActivity a = launchMain();
        // Fresh preferences have too few launches, so a back press shows no dialog.
        pressBack(a);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void removeAdsAttemptStaysUnpaid() {
        grant();
        MainActivity a = launchMain();
        shadowOf(a).clickMenuItem(R.id.menu_settings);
        SettingsActivityJTN settings = launch(SettingsActivityJTN.class, shadowOf(a).getNextStartedActivity());
        SettingsPreferencesFragment f = (SettingsPreferencesFragment)
                settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Calls the fragment's click handler directly rather than tapping a row in the list.
        f.onPreferenceTreeClick(f.findPreference("purchase_app"));
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(RemoveAdsActivity.class.getName(), intent.getComponent().getClassName());

        RemoveAdsActivity removeAds = launch(RemoveAdsActivity.class, intent);
        removeAds.findViewById(R.id.remove_ads_buy).performClick();
        idle();
        // Buying must leave the purchased flag false and show the not-bought status.
        assertFalse(prefs.getBoolean("key_ip", false));
        assertEquals(removeAds.getString(R.string.premium_not_bought),
                ((TextView) removeAds.findViewById(R.id.remove_ads_status)).getText().toString());
    }

    @Test
    public void shareAppSendsChooser() {
        grant();
        MainActivity a = launchMain();
        shadowOf(a).clickMenuItem(R.id.action_sendapp);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a plain SEND intent whose text carries the store link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + a.getPackageName()));
    }

    private void streamLink(MainActivity a, String link) {
        // Opens the stream dialog, types the link, confirms, and then waits 50 ms for the player
        // to be started.
        shadowOf(a).clickMenuItem(R.id.action_stream);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ntwrk_nw_name)).setText(link);
        dialog.findViewById(R.id.ntwrk_nw_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void networkStreamStartsPlayerWithLink() {
        grant();
        MainActivity a = launchMain();
        String link = "http://example.com/clip.mp4";
        streamLink(a, link);
        Intent player = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayerActivityJTN.class.getName(), player.getComponent().getClassName());
        // The link is handed to the player through MyApplication's pending list at index 0 and
        // also saved under "ntwkrlnk".
        assertEquals(link, MyApplication.instance.pendingPaths.get(0));
        assertEquals(link, prefs.getString("ntwkrlnk", ""));
    }

    @Test
    public void networkStreamWithEmptyLinkIsRefusedByPlayer() {
        grant();
        MainActivity a = launchMain();
        // A blank link still starts the player; the player must reject it on its own.
        streamLink(a, "   ");
        Intent player = shadowOf(a).getNextStartedActivity();
        VideoPlayerActivityJTN p = launch(VideoPlayerActivityJTN.class, player);
        // 500 ms gives the player time to try the link and show its toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(p.getString(R.string.vp_cannot_play), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void remoteConfigDefaultsAreCopiedIntoPrefs() {
        grant();
        launchMain();
        // 500 ms lets the remote-config defaults be copied into the default preferences.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Defaults of -1 and false make the assertions fail if a key was never written.
        assertEquals(60L, prefs.getLong("inter_delay_sec", -1));
        assertEquals(2L, prefs.getLong("appopen_count_inter", -1));
        assertTrue(prefs.getBoolean("show_interstitial", false));
    }

    @Test
    public void doubleBackExits() {
        grant();
        MainActivity a = launchMain();
        pressBack(a);
        // The first back press only arms the exit; the second, close behind it, finishes.
        assertFalse(a.isFinishing());
        pressBack(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void backPressesFarApartDoNotExit() {
        grant();
        MainActivity a = launchMain();
        pressBack(a);
        // Presses 2100 ms apart must not finish, so the exit window is shorter than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        pressBack(a);
        assertFalse(a.isFinishing());
    }
}
