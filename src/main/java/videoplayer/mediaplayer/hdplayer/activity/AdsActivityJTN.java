/*
 * Base activity that creates an InterstitialAdManager and ties its ad objects to the activity
 * lifecycle. The banner view is paused and resumed with the activity. On destroy, the banner and
 * native ad are destroyed and the interstitial reference is dropped.
 */
package videoplayer.mediaplayer.hdplayer.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.nativead.NativeAd;

import ads.InterstitialAdManager;

public class AdsActivityJTN extends AppCompatActivity {

	public InterstitialAdManager adManager;

	@Override public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adManager = new InterstitialAdManager(this);
	}


	/**
	 * Pauses the banner before the superclass pause. Each ad step catches any Throwable, so a
	 * failing ad call cannot stop the lifecycle call from finishing.
	 */
	@Override public void onPause() {
		if(adManager != null) {
			try {
				BaseAdView adView = adManager.adView;
				if(adView != null) adView.pause();
			} catch(Exception e) {
				e.printStackTrace();
			} catch(Throwable e) {
				e.printStackTrace();
			}
		}
		super.onPause();
	}

	@Override public void onResume() {
		super.onResume();
		if(adManager != null ) {
			try {
				BaseAdView adView = adManager.adView;
				if(adView != null) adView.resume();
			} catch(Exception e) {
				e.printStackTrace();
			} catch(Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override public void onDestroy() {
		if(adManager != null ) {
			try {
				BaseAdView adView = adManager.adView;
				if(adView != null) adView.destroy();
				NativeAd nativeAd = adManager.nativeAd;
				if(nativeAd != null) nativeAd.destroy();
				if(adManager.interstitialAd != null) adManager.interstitialAd = null;
			} catch(Exception e) {
				e.printStackTrace();
			} catch(Throwable e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}
}
