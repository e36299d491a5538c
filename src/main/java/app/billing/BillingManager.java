/*
 * Connects an Activity to the Play Billing client and turns a purchase of the "premiumuser" item
 * into a flag stored as "key_ip" in the default shared preferences. The constructor builds the
 * client with a purchase-update listener that sends successful results to handlePurchases with
 * isBuy true. BillingSetupListener sends purchases found at setup with isBuy false.
 * handlePurchases writes the flag and, only for new buys, calls acknowledgePurchase, which hands
 * an acknowledge request to the f_2 client.
 */
package app.billing;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import analytics.Analytics;

import com.android.billingclient.api.p_2;
import com.android.billingclient.api.s_2;
import com.android.billingclient.api.w_2;
import com.google.android.gms.internal.play_billing.zzb;

import java.util.List;

import videoplayer.mediaplayer.hdplayer.R;

public class BillingManager {
		/**
		 * Starts false and is only ever set to true by handlePurchases; it is not loaded from the
		 * stored "key_ip" value.
		 */
		public boolean premiumUnlocked = false;
		public com.android.billingclient.api.e_2 billingClient;
		public Activity activity;
		public SharedPreferences prefs;

		public BillingManager(final Activity activity)
		{
			// On a finishing or destroyed activity the constructor returns early and leaves
			// activity, prefs and billingClient null, so later uses of them fail with a
			// NullPointerException.
			if (activity.isFinishing()) {
				return;
			}
			if (activity.isDestroyed()) {
				return;
			}
			this.activity = activity;
			prefs = PreferenceManager.getDefaultSharedPreferences(activity);

			// initialize Play Billing
			final com.android.billingclient.api.l_2 purchasesUpdatedListener = new com.android.billingclient.api.l_2() {
				@Override
				public void a(@NonNull com.android.billingclient.api.i_2 billingResult, @Nullable List<com.android.billingclient.api.j_2> purchases) {
					// Handle a result from querying of a user's purchases.
					if(billingResult==null) {
						return;
					}
					try {
						// Result code 0 with a list goes to handlePurchases with isBuy true, so
						// new premium purchases get acknowledged; codes other than 0, 1 and -1 are
						// ignored, and any exception is only printed.
						if(billingResult.a== 0 && purchases!=null) {
							handlePurchases(BillingManager.this, purchases,true);
						}

						else if(billingResult.a== 1){
							// Purchase flow cancelled by the user; nothing to do.

						}
						else if(billingResult.a== -1){
							// Billing service disconnected.
							Toast.makeText(activity, R.string.tryagain, Toast.LENGTH_LONG).show();
						}
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			// The client is kept in billingClient so that BillingSetupListener and
			// acknowledgePurchase can cast it to f_2.
			billingClient =  new com.android.billingclient.api.f_2(true,activity, purchasesUpdatedListener,null);
		}

		// Unlocks premium when one of the purchases contains the premium SKU
		public static void handlePurchases(BillingManager billingManager, List purchases, boolean isBuy) {
			// A null or empty list leaves state unchanged, and the flag is never cleared here, so
			// a list without premium does not revoke it.
			if(purchases==null) {
				return;
			}
			if(purchases.size()>0) {

				try {
					for (Object purchase : purchases) {
						// An element that is not a j_2 throws ClassCastException. The outer catch
						// only prints it, and the remaining purchases are skipped.
						com.android.billingclient.api.j_2 purchase2 = (com.android.billingclient.api.j_2)purchase;
						// A pending purchase (state 4) has not been paid yet
						if (purchase2.c.optInt("purchaseState", 1) == 4) {
							continue;
						}
						List<String> skuList = purchase2.a();
						for(String sku : skuList) {
							if (sku.equals("premiumuser")) {
								billingManager.premiumUnlocked = true;
								// commit() writes synchronously, so the flag is saved before the
								// analytics event and the acknowledgement run.
								billingManager.prefs.edit().putBoolean("key_ip", billingManager.premiumUnlocked).commit();
								Analytics.getInstance().logEvent("premium_purchased");
								if (isBuy) {
									billingManager.acknowledgePurchase(purchase2);
								}
								// The break leaves only the SKU loop, so each purchase that lists
								// "premiumuser" sets the flag, logs the event and gets its own
								// acknowledgePurchase call.
								break;
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

	/**
	 * Acknowledges a purchase that has not been acknowledged yet.
	 * @param purchase The purchase to acknowledge.
	 */
			public final void acknowledgePurchase(com.android.billingclient.api.j_2 purchase) {

			// A missing "acknowledged" field counts as true, so only purchases whose JSON
			// explicitly says false are acknowledged.
			if (!purchase.c.optBoolean("acknowledged", true)) {
				// Prefers the "token" field and falls back to "purchaseToken".
				String token = purchase.c.optString("token", purchase.c.optString("purchaseToken"));
				if (token == null) {
					throw new IllegalArgumentException("Purchase token must be set");
				}
				com.android.billingclient.api.a_2 aParams  = new com.android.billingclient.api.a_2();
				aParams.a=token;
				com.android.billingclient.api.b_2 listener =new com.android.billingclient.api.b_2() {};
				com.android.billingclient.api.f_2 clientImpl = (com.android.billingclient.api.f_2) billingClient;
				// Send the acknowledge request asynchronously; the result is not observed
				if (!clientImpl.c()) {
					com.android.billingclient.api.i_2 disconnectedResult = w_2.l;
				} else if (TextUtils.isEmpty(aParams.a)) {
					int ignored = zzb.a;
					Log.isLoggable("BillingClient", 5);
					com.android.billingclient.api.i_2 invalidTokenResult = w_2.i;
				} else if (!clientImpl.k) {
					com.android.billingclient.api.i_2 unsupportedResult = w_2.b;
				} else if (clientImpl.h(new s_2(clientImpl, aParams, listener, 2), 30000L, new p_2(listener, 0), clientImpl.d()) == null) {
					// Only the last branch hands the request to the client: h(...) gets an s_2
					// task, the value 30000 and a p_2 fallback, and when it returns null, f() is
					// called.
					clientImpl.f();
				}
			}
		}


	}
