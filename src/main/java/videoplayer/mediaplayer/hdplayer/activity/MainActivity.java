/*
 * Main screen of a media player: it hosts one fragment at a time in container_body, chosen by a
 * bottom navigation bar, and keeps a numeric fragmentCurrentIndex so the back key knows where to
 * return. Startup reads preferences, applies the theme, sets up the rating manager and checks
 * storage permission. With permission, initServices binds the music and video playback services
 * and restores the last tab saved under "svdfrag". Event bus strings trigger service rebinding,
 * theme refresh and now-playing updates. A remote config fetch copies ad settings into
 * preferences, which the interstitial helpers later read together with lastSleepTime.
 */
package videoplayer.mediaplayer.hdplayer.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.kizitonwose.colorpreference.ColorDialog;

import app.media.helpers.MediaUtils;
import app.media.helpers.MusicUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;
import permissions.PermissionUtils;

import java.util.ArrayList;

import app.listeners.FragmentReplacer;
import app.listeners.ActivityClickRunner;
import app.listeners.DialogDismisser;
import app.listeners.RateAppClickListener;
import app.listeners.ResetFlagRunner;
import app.listeners.SettingsFragment;

import app.folders.FolderBrowserFragment;
import app.folders.FolderListFragment;
import app.folders.VideoListFragment;
import app.folders.FolderVideoListFragment;
import app.folders.PermissionFragment;

import imageoptions.DisplayHelper;

import app.ui.fragments.AudioFolderFragment;
import app.ui.fragments.BaseFragment;
import app.ui.fragments.MusicDetailsFragment;
import app.ui.fragments.PlaylistFragment;

import app.browser.MediaFileUtils;

import actionmenu.ActionMenuHelper;

import app.musicservice.aidl.MusicServiceInterface;

import org.greenrobot.eventbus.ThreadMode;

import app.shapes.dispatch.ShapeType;
import app.shapes.dispatch.ContextActivityResolver;

import util.ColorUtils;

import rating.RateDialogManager;
import rating.RateUtils;

import remoteconfig.ConfigFetchTask;
import remoteconfig.ConfigSettings;
import remoteconfig.RemoteConfig;
import remoteconfig.RemoteConfigProvider;

import playback.PlaybackTracker;

import ads.InterstitialAdManager;
import ads.InterstitialLoadCallback;
import ads.InterstitialShowCallback;
import ads.AdInitListener;

import firebase.RemoteConfigHolder;

import analytics.Analytics;
import org.greenrobot.eventbus.Subscribe;

import videoplayer.mediaplayer.hdplayer.MyApplication;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.audio.activity.AudioPlayerActivityJTN;
import videoplayer.mediaplayer.hdplayer.audio.activity.AudioSearchActivityJTN;
import videoplayer.mediaplayer.hdplayer.video.activity.VideoPlayerActivityJTN;
import videoplayer.mediaplayer.hdplayer.video.activity.VideoSearchActivityJTN;

/**
 * Shares the music service binder through the static musicService field and its liveness through
 * activityAlive. Other code can read both without holding a reference to this activity. The
 * adManager, isRequesting and requestStoragePermission members come from the superclass.
 */
public class MainActivity extends PermissionActivityJTNWithEventBus implements ActionMenuHelper.ActionMenuListener, ColorDialog.OnColorSelectedListener {
    /**
     * Set by musicServiceConnection when the service connects and cleared when it disconnects;
     * onConnected and onResume test it for null before use.
     */
    public static MusicServiceInterface musicService = null;
    /**
     * True from onCreate until onDestroy, for code that needs to know whether an instance of this
     * screen exists.
     */
    public static boolean activityAlive = false;
    /**
     * Maps each navigation item to a switchFragment type code, not to a fragment index: folder
     * gives 0, music gives 1, browser gives 10. Returning true marks the item as selected; an
     * unknown id returns false and leaves the selection unchanged.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener navItemListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_folder:
                    switchFragment(0);
                    return true;
                case R.id.navigation_music:
                    switchFragment(1);
                    return true;
                case R.id.navigation_folder_browser:
                    switchFragment(10);
                    return true;
            }
            return false;
        }
    };
    // eq error message shown or not
    public boolean errorMessageShown = false;
    
    public MusicUtils.MusicServiceBinding musicConnection;
    public FrameLayout containerBody;
    public Fragment fragmentCurrent;
    public View nowPlayingView;
    public BottomNavigationView bottomNavigation;
    public Toolbar toolbar;
    
    public ActionMenuHelper actionMenuHelper;
    
    /**
     * Set true only by initServices and false when the permission check fails. While false,
     * switchFragment always shows PermissionFragment, and onKeyDown skips its custom back
     * handling.
     */
    public boolean ready;
    /**
     * Index of the visible content, which differs from the type codes passed to switchFragment. 0
     * is the folder list, 3 is settings, 7 and 11 are detail lists from openBucket, 8 is a folder
     * opened by openFolder, 12 is playlists, 13 is the folder browser, 14 is the video list, 15 is
     * audio folders and 16 is permission. -1 means nothing has been shown yet.
     */
    public int fragmentCurrentIndex = -1;

    public SharedPreferences prefs;
    /**
     * True when onCreate received a saved state; restoreFragment then treats a recovered list
     * fragment as a detail screen so back pops the stack.
     */
    public boolean restoredState = false;
    /**
     * Set 700 ms after either service connects; onResume refreshes the now-playing bar only once
     * this is true.
     */
    public boolean mainServiceConnected = false;
    public MediaFileUtils.ServiceBinding videoConnection;
    /**
     * The binder is not kept. The only effect is a delayed now-playing refresh, skipped if the
     * activity is already finishing by the time the 700 ms delay ends.
     */
    public ServiceConnection videoServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) return;
                    MusicUtils.updateNowPlaying(MainActivity.this, actionMenuHelper, nowPlayingView,null);
                    mainServiceConnected = true;
                }
            }, 700);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };
    // if exit pending
    public boolean exitPending = false;
    // if rate dialog shown or not
    public boolean ratingShown = false;

    /**
     * Converts the binder to the AIDL interface at once, so musicService is usable before the
     * delayed UI refresh runs. Losing the service finishes the whole activity.
     */
    public ServiceConnection musicServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            musicService = MusicServiceInterface.Stub.asInterface(iBinder);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) return;
                    MusicUtils.updateNowPlaying(MainActivity.this, actionMenuHelper, nowPlayingView,null);
                    mainServiceConnected = true;
                }
            }, 700);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            musicService = null;
            finish();
        }
    };
    /**
     * isReady on the application picks the screen: when true the video player opens, otherwise the
     * audio player.
     */
    public final View.OnClickListener nowPlayingClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (MyApplication.instance.isReady) {
                startActivity(new Intent(MainActivity.this, VideoPlayerActivityJTN.class));
            } else {
                startActivity(new Intent(MainActivity.this, AudioPlayerActivityJTN.class));
            }
        }
    };
    /**
     * The index check keeps repeated taps from stacking new settings fragments.
     * commitAllowingStateLoss lets the replace go through even after the state has been saved, and
     * any exception is only printed.
     */
    public final View.OnClickListener settingsClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                if (fragmentCurrentIndex != 3) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.container_body, new SettingsFragment()).commitAllowingStateLoss();
                    fragmentCurrentIndex = 3;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Forwards the action menu's terminate request to the application object.
     */
    @Override
    public void onTerminateRequested() {
        MyApplication.instance.onTerminate();
    }

    /**
     * Builds the secondary colour by running each RGB channel through ColorUtils.adjustChannel
     * with factor 0.2 while keeping the original alpha. Both colours are stored in preferences and
     * in the static fields. The analytics event is logged 500 ms later on the main looper.
     */
    @Override
    public void onColorSelected(int color, String tag) {
        try {
            int colorR = Color.red(color);
            int colorG = Color.green(color);
            int colorB = Color.blue(color);
            colorR = ColorUtils.adjustChannel(colorR, 0.2);
            colorG = ColorUtils.adjustChannel(colorG, 0.2);
            colorB = ColorUtils.adjustChannel(colorB, 0.2);
            int colorSecondary = Color.argb(Color.alpha(color), colorR, colorG, colorB);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(getString(R.string.key_primarycolor), color);
            editor.putInt(getString(R.string.key_secondarycolor), colorSecondary);
            editor.apply();
            MyApplication.primaryColor = color;
            MyApplication.secondaryColor = colorSecondary;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Analytics.getInstance().logEvent("thmclr");
                }
            }, 500);
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }
    }

    /**
     * Services start even without permission, so ready becomes true and the normal fragments load
     * in this case too.
     */
    @Override
    public void onStoragePermissionDenied() {
        initServices();
    }

    /**
     * EasyPermissions calls this again once request code 123 is granted, so the same check covers
     * both first launch and a later grant.
     */
    @AfterPermissionGranted(123)
    private void checkStoragePermission() {
        if (PermissionUtils.hasStoragePermission(this)) {
            initServices();
        } else {
            // Type 16 shows the permission screen. ready is cleared after the call, but the screen
            // appears either way, because a false ready also forces PermissionFragment.
            switchFragment(16);
            ready = false;
        }
    }

    /**
     * Takes a type code and either replaces the content fragment or runs an action. Each tab type
     * only builds a fragment when its index differs from the current one. For example,
     * switchFragment(10) from index 0 creates FolderBrowserFragment, sets index 13 and saves
     * "svdfrag" = 10. A second call at index 13 does nothing. Types 2, 3, 4, 5 and 6 open dialogs,
     * settings or another activity, or stop playback and finish, and they leave fragment null.
     */
    public void switchFragment(int fragmentType) {
        BaseFragment fragment = null;
        if (!ready) {
            fragment = new PermissionFragment();
            fragmentCurrentIndex = 16;
        } else if (fragmentType == 16) {
            if (fragmentCurrentIndex != 16) {
                fragment = new PermissionFragment();
                fragmentCurrentIndex = 16;
            }
        } else {
            switch (fragmentType) {
                case 0:
                    if (fragmentCurrentIndex != 0) {
                        fragment = new FolderListFragment();
                        fragmentCurrentIndex = 0;
                        // Only the three bottom-navigation tabs (0, 10, 1) are saved, so
                        // restoreFragment can only bring back one of those tabs.
                        prefs.edit().putInt("svdfrag", 0).apply();
                    }
                    break;
                case 10:
                    if (fragmentCurrentIndex != 13) {
                        fragment = new FolderBrowserFragment();
                        fragmentCurrentIndex = 13;
                        prefs.edit().putInt("svdfrag", 10).apply();
                    }
                    break;
                case 12:
                    if (fragmentCurrentIndex != 12) {
                        fragment = new PlaylistFragment();
                        fragmentCurrentIndex = 12;
                    }
                    break;
                case 1:
                    if (fragmentCurrentIndex != 15) {
                        fragment = new AudioFolderFragment();
                        fragmentCurrentIndex = 15;
                        prefs.edit().putInt("svdfrag", 1).apply();
                    }
                    break;
                case 11:
                    if (fragmentCurrentIndex != 14) {
                        fragment = new VideoListFragment();
                        fragmentCurrentIndex = 14;
                    }
                    break;
                case 2:
                    showNetworkStreamDialog();
                    break;
                case 5:
                    settingsClick.onClick(null);
                    break;
                case 3:
                    showThemePicker();
                    break;
                case 4:
                    startActivity(new Intent(this, RemoveAdsActivity.class));
                    break;
                case 6: {
                    MusicUtils.stopPlayback();
                    finish();
                    break;
                }
            }
        }
        // Posting defers the replacement to a later pass of the main looper, after the current
        // callback such as the navigation listener has returned.
        if (fragment != null) new Handler().post(new FragmentReplacer(MainActivity.this, fragment));
    }

    /**
     * Back on the folder list calls this. The first press arms exitPending for 2000 ms, and a
     * second press inside that window finishes the activity. The first press may also show the
     * rating dialog when a network is present.
     */
    public void handleExit() {
        if (exitPending) finish();
        else {
            boolean isInternetAvailable = true;
            System.out.println();
            ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
            // On API 23 and later the active network counts only if its capabilities report Wi-Fi,
            // cellular or Ethernet transport. Older versions test the legacy NetworkInfo type
            // instead. No active network means unavailable on both paths.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                isInternetAvailable = false;
                final Network network = cm.getActiveNetwork();
                if (network != null) {
                    final NetworkCapabilities nc = cm.getNetworkCapabilities(network);
                    if (nc != null) {
                        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                            isInternetAvailable = true;
                        }
                    }
                }
            } else {
                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni != null) {
                    int nt = ni.getType();
                    if (nt == ConnectivityManager.TYPE_WIFI || nt == ConnectivityManager.TYPE_MOBILE || nt == ConnectivityManager.TYPE_ETHERNET) {
                        isInternetAvailable = true;
                    } else {
                        isInternetAvailable = false;
                    }
                } else {
                    isInternetAvailable = false;
                }
            }
            if (isInternetAvailable && !ratingShown) {

                View view = LayoutInflater.from(this).inflate(R.layout.jtnlt_layout_rating, null);
                view.setBackgroundColor(MyApplication.primaryColor);
                
                RateDialogManager manager = RateDialogManager.getInstance(this);
                manager.init();

                RateDialogManager current = RateDialogManager.instance;
                boolean isRateReady = false;
                // An unrated install becomes ready only when all four tests pass. The agree flag
                // (default true) must be set, the launch count must reach threshold, the
                // install-date test must pass, and the remind interval must have elapsed since the
                // stored time. With threshold 3 on arm64, a launch count of 2 keeps the dialog
                // hidden.
                if (!current.rated) {
                    RateUtils.getLaunchCount(current.context);
                    current.installDateReached();
                    current.installDateReached();
                    RateUtils.getLaunchCount(current.context);
                    if (current.context.getSharedPreferences("android_rate_pref_file", MODE_PRIVATE)
                            .getBoolean("android_rate_is_agree_show_dialog", true)
                            && RateUtils.getLaunchCount(current.context) >= current.threshold
                            && current.installDateReached()
                            && current.isIntervalPassed(current.context.getSharedPreferences("android_rate_pref_file", MODE_PRIVATE)
                            .getLong("android_rate_remind_interval", 0L), current.remindIntervalDays)) {
                        isRateReady = true;
                    }
                } else {
                    isRateReady = true;
                }
                if (isRateReady) {
                    // A title-less, cancelable dialog whose root is tinted with the primary colour
                    // darkened by 0.2. The cancel button only dismisses it; the rate button gets
                    // RateAppClickListener.
                    Dialog dlg = new Dialog(this);
                    dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dlg.setCancelable(true);
                    dlg.setContentView(R.layout.jtnlt_ratingdialog);
                    int secColor = ColorUtils.darkenColor(MyApplication.primaryColor, 0.2);

                    RelativeLayout rootLayout = dlg.findViewById(R.id.rating_dialog_root);
                    rootLayout.setBackgroundColor(secColor);

                    TextView btn_no = dlg.findViewById(R.id.btn_rating_cancel);
                    btn_no.setOnClickListener(new DialogDismisser(this, dlg));
                    TextView btn_yes = dlg.findViewById(R.id.btn_do_rating);
                    btn_yes.setOnClickListener(new RateAppClickListener(this, dlg));
                    dlg.show();
                }
                // Set whether or not the dialog was shown, so this activity instance evaluates the
                // rating logic at most once.
                ratingShown = true;
            }
            exitPending = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 112: {
                break;
            }
            case 234: {
                if (resultCode == RESULT_CANCELED) {
                    if (errorMessageShown) {
                        Toast.makeText(MainActivity.this, R.string.eq_error, Toast.LENGTH_LONG).show();
                        if (prefs != null)
                            prefs.edit().putBoolean("key_systemeq", false).apply();
                    } else {
                        errorMessageShown = true;
                        new Handler().postDelayed(new ResetFlagRunner(MainActivity.this), 1200);
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The banner is refreshed after a rotation or other configuration change that this
        // activity handles itself.
        adManager.refreshBanner();
    }

    /**
     * Skips to the next track when the service is bound. Failures of the remote call are caught
     * and printed.
     */
    @Override
    public void onConnected() {
        try {
            if (musicService != null) musicService.skipToNext();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the default RemoteConfig through the holder's component map, applies empty settings on
     * the config executor, then loads XML defaults and fetches. On success the listener copies
     * five keys into preferences and may load an interstitial. The listener is tied to this
     * activity, so it is dropped if the activity stops first.
     */
    public final void fetchRemoteConfig() {
        try {
            RemoteConfigHolder holder = RemoteConfigHolder.getInstance();
            holder.ensureActive();
            final RemoteConfig remoteConfig = ((RemoteConfigProvider) holder.components.get(RemoteConfigProvider.class)).getDefault();
            ConfigSettings.ConfigSettingsBuilder builder = new ConfigSettings.ConfigSettingsBuilder();
            ConfigSettings settings = new ConfigSettings(builder, null);
            // apply the settings on the config's executor
            Tasks.call(remoteConfig.executor, new ConfigFetchTask(remoteConfig, settings, 0));
            // The defaults are set before the fetch, so the getters in the listener still have
            // values for keys the server omits.
            remoteConfig.setDefaults(R.xml.config_def);
            Task<Boolean> fetchTask = remoteConfig.fetch();
            fetchTask.addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(@NonNull Task<Boolean> task) {
                    // The editor is applied after the try, so any keys written before an exception
                    // are still saved. A failed task saves nothing new.
                    SharedPreferences.Editor editor = prefs.edit();
                    try {
                        if (task.isSuccessful()) {
                            editor.putLong("min_rate", remoteConfig.getLong("min_rate"));
                            editor.putBoolean("banner_priority", remoteConfig.getBoolean("banner_priority"));
                            editor.putBoolean("show_interstitial", remoteConfig.getBoolean("show_interstitial"));
                            editor.putLong("inter_delay_sec", remoteConfig.getLong("inter_delay_sec"));
                            long interCount = remoteConfig.getLong("appopen_count_inter");
                            editor.putLong("appopen_count_inter", interCount);
                            if (!isFinishing()) {
                                // The launch counter is read from the same preferences;
                                // maybeShowInterstitial compares it with the fetched threshold.
                                int count = prefs.getInt("app_open_count", 0);
                                maybeShowInterstitial(MainActivity.this, count, interCount);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    editor.apply();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // setTheme must run before super.onCreate and setContentView, or the views would be built
        // with the default theme.
        if (prefs.getBoolean("key_blk_thme", false)) setTheme(R.style.Theme_MaterialComponents_Translucent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jtnlt_activity_main);
        // The static flag keeps MobileAds initialisation to once per process, even when the
        // activity is recreated.
        if (!InterstitialAdManager.initialized) {
            MobileAds.initialize(this, new AdInitListener());
            InterstitialAdManager.initialized = true;
        }
        activityAlive = true;
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (Build.VERSION.SDK_INT >= 21 /*Lollipop*/) getSupportActionBar().setElevation(0);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(navItemListener);
        String[] defaultPaths = MusicUtils.defaultPaths;
        String packName = getPackageName();
        // close when the package name was changed
        if (packName.hashCode() != 1480198776) {
            finish();
        }
        nowPlayingView = findViewById(R.id.nowplaying);
        nowPlayingView.setOnClickListener(nowPlayingClick);
        containerBody = findViewById(R.id.container_body);
        // applyTheme uses bottomNavigation, containerBody, nowPlayingView and the action bar, so
        // it must come after all of them are assigned.
        applyTheme();

        if (savedInstanceState != null) {
            restoredState = true;
        }
        DisplayHelper cfg = MediaUtils.thumbnailOptions;
        // alreadyRated stays false, so the ternaries resolve to fixed values. installDays is 0 and
        // the remind interval is 2 days. The launch threshold is 3 when the most preferred ABI is
        // arm64-v8a and 5 otherwise, and rated is false.
        boolean alreadyRated = false, isARM64 = true;
        try {
            // SUPPORTED_ABIS is ordered by preference, so index 0 is the device's primary ABI. If
            // the lookup throws, isARM64 keeps its default of true.
            isARM64 = Build.SUPPORTED_ABIS[0].equals("arm64-v8a");
        } catch (Exception e) {
            e.printStackTrace();
        }
        RateDialogManager manager = RateDialogManager.getInstance(this);
        manager.installDays = alreadyRated ? 0 : 0;
        manager.threshold = alreadyRated ? 4 : isARM64 ? 3 : 5;
        manager.remindIntervalDays = alreadyRated ? 7 : 2;
        manager.rated = alreadyRated;
        manager.init();
        // Either starts the services and restores a tab, or shows the permission fragment with
        // ready false.
        checkStoragePermission();
        // The listener registered here is removed again in onDestroy.
        actionMenuHelper = ActionMenuHelper.attach(this);
        if (actionMenuHelper != null) actionMenuHelper.addListener(this);

        try {
            fetchRemoteConfig();
            // Starts the interstitial delay clock that showInterstitialIfDue measures against.
            MyApplication.instance.lastSleepTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The helper adds its items first, then the main menu is inflated into the same Menu.
        if (actionMenuHelper != null) actionMenuHelper.populateMenu(this, menu);
        getMenuInflater().inflate(R.menu.jtn_mnu_ac_main, menu);
        
        try {
            SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            // Any tap inside the search view opens a search activity instead of expanding the
            // search field. Video search is used when the visible fragment is FolderVideoListFragment
            // or FolderListFragment, and audio search otherwise. If the lookup throws, video
            // search is the fallback.
            MediaUtils.setClickListenerRecursive(searchView, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean videoListShowing = true;
                    try {
                        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container_body);
                        if (!(current instanceof FolderVideoListFragment) && !(current instanceof FolderListFragment)) {
                            videoListShowing = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (videoListShowing)
                        startActivity(new Intent(MainActivity.this, VideoSearchActivityJTN.class));
                    else {
                        Intent intent = new Intent(MainActivity.this, AudioSearchActivityJTN.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result of super decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Both connections are released and nulled, so a second unbind cannot happen. The menu
     * listener is removed before super runs.
     */
    @Override
    public void onDestroy() {
        if (musicConnection != null) {
            MusicUtils.unbindMusicService(musicConnection);
            musicConnection = null;
        }
        if (videoConnection != null) {
            MediaFileUtils.unbindPlaybackService(videoConnection);
            videoConnection = null;
        }
        activityAlive = false;
        if (actionMenuHelper != null) actionMenuHelper.listeners.remove(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back handling runs only after services have started. Indexes 7, 8 and 11 reset the index
        // and let super pop the detail fragment from the back stack. Indexes 13, 14 and 15 jump to
        // the folder list instead. Index 0 goes through the double-press exit. Any other index
        // falls through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && ready) {
            try {
                if (fragmentCurrentIndex == 7 || fragmentCurrentIndex == 8) {
                    fragmentCurrentIndex = 0;
                    return super.onKeyDown(keyCode, event);
                }
                else if (fragmentCurrentIndex == 11) {
                    fragmentCurrentIndex = 12;
                    return super.onKeyDown(keyCode, event);
                }
                else if (fragmentCurrentIndex == 14) {
                    switchFragment(0);
                    // Returning without calling super means the default back handling is not
                    // started for this press, so the activity stays open on the folder list.
                    return false;
                }
                else if (fragmentCurrentIndex == 13) {
                    switchFragment(0);
                    // Setting the selected item also calls navItemListener, but its
                    // switchFragment(0) finds index 0 already set and builds no second fragment.
                    bottomNavigation.setSelectedItemId(R.id.navigation_folder);
                    return false;
                }
                else if (fragmentCurrentIndex == 15) {
                    switchFragment(0);
                    bottomNavigation.setSelectedItemId(R.id.navigation_folder);
                    return false;
                }
                else if (fragmentCurrentIndex == 0) {
                    handleExit();
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on the main thread because it touches views. Each case is keyed by a plain string
     * posted on the bus, and a null event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        if (event != null) {
            switch (event) {
                case "reconnect_ser":
                    if (PermissionUtils.hasStoragePermission(this)) {
                        // Rebinding happens only with storage permission, and the new connection
                        // replaces the stored one.
                        musicConnection = MusicUtils.bindMusicService(this, musicServiceConnection);
                    }
                    break;
                case "thmclr":
                    applyTheme();
                    break;
                case "premium_purchased":
                    InterstitialAdManager manager = adManager;
                    try {
                        // The banner container is cleared only once the purchase flag "key_ip" is
                        // stored as true; a missing container ends the case early.
                        if (manager.prefs.getBoolean("key_ip", false)) {
                            LinearLayout linearLayout = manager.activity.findViewById(R.id.linearlayout_ad);
                            if (linearLayout == null) break;
                            linearLayout.removeAllViews();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "vidobgconcted":
                    videoConnection = MediaFileUtils.bindPlaybackService(this, videoServiceConnection);
                    break;
                // Both music broadcasts refresh the now-playing bar. A play-state change also
                // records the state with the tracker while music is playing.
                case "com.android.music.metachanged_aby":
                case "com.android.music.playstatechanged_aby":
                    if (event.equals("com.android.music.playstatechanged_aby")) {
                        if (MusicUtils.isMusicPlaying()) PlaybackTracker.updateState(this, false);
                    }
                    MusicUtils.updateNowPlaying(this, actionMenuHelper, nowPlayingView,null);
                    break;
                case "com.android.vid.playstate":
                    MusicUtils.updateNowPlaying(this, actionMenuHelper, nowPlayingView, null);
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without storage permission every item, search included, only starts a permission request
        // and then falls through to super.
        if (!PermissionUtils.hasStoragePermission(this)) {
            requestStoragePermission(true);
        } else {
            switch (item.getItemId()) {
                case R.id.action_search:
                    // Returns true without action, because taps on the search view are handled by
                    // the click listener set in onCreateOptionsMenu.
                    return true;
                case R.id.action_sendapp:
                    try {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                        // The share text is the app's share message followed by a store link built
                        // from the running package name.
                        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_sub) + " https://play.google" +
                                ".com/store/" +
                                "apps/details?id=" + getPackageName());
                        startActivity(Intent.createChooser(share, getString(R.string.shareapp)));
                    } catch (Exception ex) {
                    }
                    break;
                case R.id.action_stream:
                    showNetworkStreamDialog();
                    return true;
                case R.id.action_theme:
                    showThemePicker();
                    return true;
                case R.id.menu_settings:
                    startActivity(new Intent(this, SettingsActivityJTN.class));
                    return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The removal applies only while finishing, and only for a fragment that restoreFragment
        // found by its tag.
        if (isFinishing() && fragmentCurrent != null) {
            getSupportFragmentManager().beginTransaction().remove(fragmentCurrent).commit();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // isRequesting comes from the superclass. After the user returns from a permission
            // request, a grant starts the services here.
            if (isRequesting) {
                isRequesting = false;
                if (PermissionUtils.hasStoragePermission(this)) {
                    initServices();
                }
            }
            if (musicService != null) {
                if (mainServiceConnected)
                    MusicUtils.updateNowPlaying(this, actionMenuHelper, nowPlayingView,null);
            }
            // Called on every resume, with true rather than the false used for the play-state
            // event.
            PlaybackTracker.updateState(this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null path does nothing. The list fragment is replaced only if the visible fragment is not
     * already a FolderVideoListFragment, but index 8, the title and the interstitial check apply in
     * both cases.
     */
    public void openFolder(String folPath, String folName) {
        if (folPath != null) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment curr = fm.findFragmentById(R.id.container_body);
            if (curr == null || !(curr instanceof FolderVideoListFragment)) {
                FragmentTransaction ft = fm.beginTransaction();
                Bundle data = new Bundle();
                // The folder path travels to the fragment as the "folpath" argument. The
                // transaction goes on the back stack under "detailfrag", so back can pop it.
                data.putString("folpath", folPath);
                FolderVideoListFragment folderVideoListFragment = new FolderVideoListFragment();
                folderVideoListFragment.setArguments(data);
                // Replace whatever is in the fragment container view with this fragment,
                // and add the transaction to the back stack
                ft.replace(R.id.container_body, folderVideoListFragment, "frSub");
                ft.addToBackStack("detailfrag");
                ft.commit();
            }
            fragmentCurrentIndex = 8;
            getSupportActionBar().setTitle(folName);
            showInterstitialIfDue();
        }
    }

    /**
     * A null bucket name does nothing. If a MusicDetailsFragment is already visible it reloads its
     * cursor with the new bucket and type instead of stacking another one. Otherwise a new
     * fragment is added to the back stack. The index becomes 7 for music and 11 otherwise, which
     * back then maps to 0 or 12.
     */
    public void openBucket(String bucketName, int type, boolean music) {
        if (bucketName != null) {
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment currentFrag = fragmentManager.findFragmentById(R.id.container_body);
                if (currentFrag != null && currentFrag instanceof MusicDetailsFragment) {
                    ((MusicDetailsFragment)currentFrag).loadCursor(bucketName, type);
                } else {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    Bundle data = new Bundle();
                    data.putString("bucketname", bucketName);
                    data.putInt("type", type);
                    MusicDetailsFragment musicDetailsFragment = new MusicDetailsFragment();
                    musicDetailsFragment.setArguments(data);
                    // Replace whatever is in the fragment container view with this fragment,
                    // and add the transaction to the back stack
                    ft.replace(R.id.container_body, musicDetailsFragment, "frSub");
                    ft.addToBackStack("detailfrag");
                    ft.commit();
                }
                fragmentCurrentIndex = music ? 7 : 11;
                showInterstitialIfDue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void initServices() {
        try {
            // ready is set first so that the switchFragment call inside restoreFragment builds
            // real tabs instead of the permission screen.
            ready = true;
            musicConnection = MusicUtils.bindMusicService(this, musicServiceConnection);
            // The video service is bound only while the application reports isReady; otherwise it
            // is bound later by the "vidobgconcted" event.
            if (MyApplication.instance.isReady)
                videoConnection = MediaFileUtils.bindPlaybackService(this, videoServiceConnection);
            restoreFragment();
            if (getIntent() != null) {
                // Any non-null "gotosetings" extra schedules ActivityClickRunner 700 ms later,
                // giving the restored fragment time to attach.
                if (getIntent().getStringExtra("gotosetings") != null) {
                    new Handler().postDelayed(new ActivityClickRunner(MainActivity.this), 700);
                }
            }
            // The first-run flag is cleared one second later, and only if the activity has not
            // started finishing by then.
            if (prefs != null && prefs.getBoolean("firsttime", true)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) return;
                        prefs.edit().putBoolean("firsttime", false).apply();
                    }
                }, 1000);
            }
            adManager.refreshBanner();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showInterstitialIfDue() {
        try {
            DisplayHelper cfg = MediaUtils.thumbnailOptions;
            long deactSec = prefs.getLong("inter_delay_sec", Long.MAX_VALUE);
            // For example, an inter_delay_sec of 30 becomes 30000 ms. Values above Long.MAX_VALUE
            // / 1000 are capped instead of multiplied.
            long deactMs = deactSec > Long.MAX_VALUE / 1000 ? Long.MAX_VALUE : deactSec * 1000;
            // The ad is due only when more than inter_delay_sec seconds have passed since
            // lastSleepTime. With no stored value the default is Long.MAX_VALUE, which is kept as
            // the largest delay instead of being multiplied past the long range, so it is never due.
            boolean due = (System.currentTimeMillis() - MyApplication.instance.lastSleepTime) > deactMs;
            // Beyond the delay, the ad requires that no music is playing, that the manager reports
            // an ad available, that the application's isReady is false and that it is not muted.
            // The callback is set before show so the manager hears the dismissal.
            if (due && !MusicUtils.isMusicPlaying() && adManager.isAdAvailable()) {
                if (!MyApplication.instance.isReady && !MyApplication.instance.isMuted) {
                    try {
                        if (adManager.activity != null && adManager.isAdAvailable()) {
                            InterstitialAd interstitialAd = adManager.interstitialAd;
                            if (interstitialAd != null) {
                                interstitialAd.setFullScreenContentCallback(new InterstitialShowCallback(adManager));
                                adManager.interstitialAd.show(adManager.activity);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // loads an interstitial once the app has been opened often enough
    public static void maybeShowInterstitial(MainActivity mainActivity, int count, long interCount) {

        // Example: with appopen_count_inter = 3, two recorded opens give false and three give
        // true, provided an ad is available and "show_interstitial" is true. This only requests a
        // load; InterstitialLoadCallback receives the result.
        boolean show = (interCount <= count) && mainActivity.adManager.isAdAvailable() && mainActivity.prefs.getBoolean("show_interstitial", false);
        if (show) {
            InterstitialAdManager manager = mainActivity.adManager;
            try {
                if (manager.activity != null && manager.isAdAvailable()) {
                    AdRequest request = new AdRequest.Builder().build();
                    InterstitialAd.load(manager.activity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", request, new InterstitialLoadCallback(manager));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A fragment found under "myfragmenttag" keeps the current screen and only syncs the index.
     * With none, the saved tab type code is replayed and the matching navigation item is selected,
     * with the folder tab as the default.
     */
    public final void restoreFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("myfragmenttag");
        fragmentCurrent = fragment;
        if (fragment == null) {
            int svdFrag = prefs.getInt("svdfrag", 0);
            switchFragment(svdFrag);
            switch (svdFrag) {
                case 0:
                    bottomNavigation.setSelectedItemId(R.id.navigation_folder);
                    break;
                case 1:
                    bottomNavigation.setSelectedItemId(R.id.navigation_music);
                    break;
                case 10:
                    bottomNavigation.setSelectedItemId(R.id.navigation_folder_browser);
                    break;
                default:
                    bottomNavigation.setSelectedItemId(R.id.navigation_folder);
            }
        } else if (fragment instanceof FolderListFragment) {
            fragmentCurrentIndex = 0;
            if (restoredState) fragmentCurrentIndex = 8;
        } else if (fragment instanceof AudioFolderFragment) {
            fragmentCurrentIndex = 15;
            if (restoredState) fragmentCurrentIndex = 7;
        } else if (fragment instanceof VideoListFragment) {
            fragmentCurrentIndex = 14;
        } else if (fragment instanceof FolderBrowserFragment) {
            fragmentCurrentIndex = 13;
        } else if (fragment instanceof PlaylistFragment) {
            fragmentCurrentIndex = 12;
        } else {
            switchFragment(0);
        }
    }

    public void setToolbarTitle(String title) {
        if (toolbar != null) toolbar.setTitle(title);
    }

    /**
     * The secondary colour is recomputed here with darkenColor at 0.2, which replaces the value
     * onColorSelected stored. A lighter variant at 0.2 becomes whiteColor, and the now-playing bar
     * uses 0.5. Any exception is caught, leaving whatever colours were applied before it.
     */
    public void applyTheme() {
        try {
            int primaryColor = MyApplication.primaryColor;
            int secondaryColor = ColorUtils.darkenColor(primaryColor, 0.2);
            ColorDrawable colorDrawable = new ColorDrawable(primaryColor);
            int whiteColor = ColorUtils.lightenColor(primaryColor, 0.2);
            MyApplication.primaryColor = primaryColor;
            MyApplication.secondaryColor = secondaryColor;
            MyApplication.whiteColor = whiteColor;
            getSupportActionBar().setBackgroundDrawable(colorDrawable);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) getSupportActionBar().setElevation(0);
            bottomNavigation.setBackgroundColor(primaryColor);
            containerBody.setBackgroundColor(primaryColor);
            nowPlayingView.setBackgroundColor(ColorUtils.lightenColor(primaryColor, 0.5));
            getWindow().setStatusBarColor(primaryColor);
            getWindow().setNavigationBarColor(primaryColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showThemePicker() {
        // The dialog starts on the saved primary colour, or on app_bg when none is stored.
        int currentColor = prefs.getInt(getString(R.string.key_primarycolor), getResources().getColor(R.color.app_bg));
        int[] startingColors = com.kizitonwose.colorpreference.ColorUtils.extractColorArray(R.array.default_color_choice_values, this);
        ColorDialog colorPickerDialog = ColorDialog.newInstance(6, ShapeType.SQUARE,
                com.kizitonwose.colorpreference.ColorUtils.extractColorArray(R.array.color_choices_palette_final, this), currentColor);
        // Registering this activity routes the user's pick to onColorSelected, which stores the
        // new colours.
        colorPickerDialog.colorSelectedListener = this;
        colorPickerDialog.b();
        colorPickerDialog.show(ContextActivityResolver.resolveActivity(this).getFragmentManager(), "TAG");
    }

    /**
     * Uses the same connectivity test as handleExit. Without a network a toast is shown and no
     * dialog opens. Otherwise a themed dialog asks for a stream address.
     */
    public final void showNetworkStreamDialog() {
        boolean isInternetAvailable = true;
        System.out.println();
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            isInternetAvailable = false;
            final Network network = cm.getActiveNetwork();
            if (network != null) {
                final NetworkCapabilities nc = cm.getNetworkCapabilities(network);
                if (nc != null) {
                    if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        isInternetAvailable = true;
                    }
                }
            }
        } else {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null) {
                int nt = ni.getType();
                if (nt == ConnectivityManager.TYPE_WIFI || nt == ConnectivityManager.TYPE_MOBILE || nt == ConnectivityManager.TYPE_ETHERNET) {
                    isInternetAvailable = true;
                } else {
                    isInternetAvailable = false;
                }
            } else {
                isInternetAvailable = false;
            }
        }
        if (!isInternetAvailable) {
            Toast.makeText(this, R.string.no_connetn, Toast.LENGTH_LONG).show();
            return;
        }
        if (prefs != null) prefs.getString("ntwkrlnk", "");
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);
        View dialogView = LayoutInflater.from(MainActivity.this).inflate(R.layout.jtnlt_layout_network_stream,
                null);
        dialogView.setBackgroundColor(MyApplication.secondaryColor);
        dialogBuilder.setView(dialogView);
        final EditText edt = dialogView.findViewById(R.id.ntwrk_nw_name);
        TextView txtCancel = dialogView.findViewById(R.id.ntwrk_nw_cancel);
        TextView txtOk = dialogView.findViewById(R.id.ntwrk_nw_ok);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> names = new ArrayList<>();
                // The trimmed text is stored synchronously under "ntwkrlnk" and played as a
                // one-item list starting at index 0. An empty entry is passed through as an empty
                // string.
                names.add(edt.getText().toString().trim());
                if (prefs != null) prefs.edit().putString("ntwkrlnk",
                        edt.getText().toString().trim()).commit();
                MediaFileUtils.playVideos(MainActivity.this, names, 0);
                alertDialog.cancel();
            }
        });
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
    }
}
