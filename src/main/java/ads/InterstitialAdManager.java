package ads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;

import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;

import videoplayer.mediaplayer.hdplayer.R;

/**
 * Holds the ads of one activity: the banner in its ad container, a native ad and the loaded
 * interstitial. No ad is requested once the user has bought premium (pref key_ip).
 */
public class InterstitialAdManager {
    /** True once the ads SDK was started in this process. */
    public static boolean initialized = false;

    static final String BANNER_UNIT = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    static final String NATIVE_UNIT = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    public Activity activity;
    /**
     * Default shared preferences, read on every isAdAvailable call, so a purchase takes effect at
     * the next refresh.
     */
    public SharedPreferences prefs;
    public BaseAdView adView;
    public NativeAd nativeAd;
    public InterstitialAd interstitialAd;

    public InterstitialAdManager(Activity activity) {
        this.activity = activity;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /** Ads are allowed: premium was not bought. */
    public boolean isAdAvailable() {
        // A missing key counts as not bought, so ads show by default.
        return !prefs.getBoolean("key_ip", false);
    }

    /**
     * Puts a new banner in the activity's ad container (R.id.linearlayout_ad). The container is
     * hidden while no ad has loaded, and emptied for premium users.
     */
    public void refreshBanner() {
        // A finishing activity gets no new banner.
        if (activity == null || activity.isFinishing()) return;
        final LinearLayout container = activity.findViewById(R.id.linearlayout_ad);
        // Activities without the ad container are skipped silently.
        if (container == null) return;
        if (adView != null) {
            // The old banner is destroyed before a new one is made, so a manager holds at most one
            // live AdView.
            adView.destroy();
            adView = null;
        }
        container.removeAllViews();
        if (!isAdAvailable()) {
            // Premium users end with an empty, hidden container.
            container.setVisibility(View.GONE);
            return;
        }
        final AdView banner = new AdView(activity);
        banner.setAdSize(AdSize.BANNER);
        banner.setAdUnitId(BANNER_UNIT);
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Shown only once a banner has loaded. A failed load hides the container again.
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                container.setVisibility(View.GONE);
            }
        });
        // Kept so the next refresh can destroy it.
        adView = banner;
        container.addView(banner);
        banner.loadAd(new AdRequest.Builder().build());
    }

    /** Requests a new native ad; the one it replaces is destroyed when the new one arrives. */
    public void refreshAd() {
        // Premium is checked only here, before the request. A purchase made while the request is
        // in flight does not stop it.
        if (activity == null || activity.isFinishing() || !isAdAvailable()) return;
        AdLoader loader = new AdLoader.Builder(activity, NATIVE_UNIT)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd ad) {
                        // The activity may be gone by the time the ad arrives. The ad is then
                        // destroyed instead of being kept.
                        if (activity == null || activity.isDestroyed()) {
                            ad.destroy();
                            return;
                        }
                        // The previous native ad is destroyed only now, so one stays available
                        // until its replacement arrives.
                        if (nativeAd != null) nativeAd.destroy();
                        nativeAd = ad;
                    }
                })
                .build();
        loader.loadAd(new AdRequest.Builder().build());
    }
}
