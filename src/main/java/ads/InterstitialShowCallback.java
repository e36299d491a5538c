package ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import videoplayer.mediaplayer.hdplayer.MyApplication;

/**
 * An interstitial is shown once: it is dropped when dismissed or when it fails to show. The
 * delay to the next one counts from the dismissal.
 */
public class InterstitialShowCallback extends FullScreenContentCallback {
    public final InterstitialAdManager manager;

    public InterstitialShowCallback(InterstitialAdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // Cleared so the same ad is never shown twice.
        manager.interstitialAd = null;
        // Stamped at dismissal, not at show, so the time the ad was on screen does not count
        // toward the delay.
        MyApplication.instance.lastSleepTime = System.currentTimeMillis();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError error) {
        // No timestamp here, so a failed show does not start the delay.
        manager.interstitialAd = null;
    }
}
