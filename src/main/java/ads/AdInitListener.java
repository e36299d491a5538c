package ads;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/** Start-up of the ads SDK. Ads are requested by each screen on its own, so nothing waits for it. */
public class AdInitListener implements OnInitializationCompleteListener {
    @Override
    public void onInitializationComplete(InitializationStatus status) {
        // Only sets the flag. No ad request is started or held back from here.
        InterstitialAdManager.initialized = true;
    }
}
