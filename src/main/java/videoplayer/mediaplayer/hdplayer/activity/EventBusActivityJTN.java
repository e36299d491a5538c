/*
 * Registers the activity with the shared Analytics instance on create, and unregisters it before
 * the ad cleanup on destroy.
 */
package videoplayer.mediaplayer.hdplayer.activity;

import android.os.Bundle;

import analytics.Analytics;

public class EventBusActivityJTN extends AdsActivityJTN{

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.getInstance().register(this);
	}

	@Override public void onDestroy() {
		Analytics.getInstance().unregister(this);
		super.onDestroy();
	}
}
