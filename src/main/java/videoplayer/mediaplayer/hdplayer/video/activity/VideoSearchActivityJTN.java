/*
 * Search screen that picks its theme from a preference and sets up an up-enabled toolbar with an
 * empty title. It paints the action bar, status bar and root layout in the application's primary
 * color, then refreshes the ad.
 */
package videoplayer.mediaplayer.hdplayer.video.activity;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import videoplayer.mediaplayer.hdplayer.MyApplication;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.activity.AdsActivityJTN;

public class VideoSearchActivityJTN extends AdsActivityJTN {
    public RelativeLayout rootLayout;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This callback runs when the activity is kept across a configuration change rather than
        // recreated, so the ad is refreshed here.
        adManager.refreshAd();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated views use
        // it. The preference defaults to false.
        boolean isBlackTheme = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("key_blk_thme", false);
        if (isBlackTheme) {
            setTheme(R.style.BlackTheme);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.jtnlt_activity_video_search);
        rootLayout = findViewById(R.id.search_actyvty_root);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("");

        // Read once at creation, so a later change to the shared color shows only after the
        // activity is recreated.
        int mPrimaryColor = MyApplication.primaryColor;
        ColorDrawable colorDrawable = new ColorDrawable(mPrimaryColor);
        getSupportActionBar().setBackgroundDrawable(colorDrawable);
        getSupportActionBar().setElevation(0.0f);
        getWindow().setStatusBarColor(mPrimaryColor);
        rootLayout.setBackgroundColor(mPrimaryColor);
        adManager.refreshAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // Up finishes the screen; super still runs for every item.
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
