/*
 * Runs when the billing client finishes setup and, on result code 0, asks the f_2 client for the
 * user's "inapp" purchases. The response goes to BillingManager.handlePurchases with isBuy false,
 * so existing premium purchases set the flag without another acknowledge request. On the branches
 * where the query is not sent, handlePurchases receives zzu.n() instead.
 */
package app.billing;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.p_2;
import com.android.billingclient.api.s_2;
import com.android.billingclient.api.w_2;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzu;

import java.util.List;

public class BillingSetupListener implements com.android.billingclient.api.g_2 {
		public final BillingManager manager;
		public BillingSetupListener(final BillingManager manager) {
			this.manager = manager;
		}
		@Override
		public void a(@NonNull com.android.billingclient.api.i_2 billingResult) {

			// Any other setup result leaves purchases unqueried, so the flag can then be set only
			// through the purchase-update listener in BillingManager.
			if(billingResult.a== 0) {
				// Query the user's existing in-app purchases
				com.android.billingclient.api.k_2 responseListener = new com.android.billingclient.api.k_2() {
					@Override
					public void a(@NonNull com.android.billingclient.api.i_2 billingResult, @NonNull List<com.android.billingclient.api.j_2> purchases){
						BillingManager.handlePurchases(manager,purchases,false);
					}
				};
				com.android.billingclient.api.e_2 bClient = manager.billingClient;
				com.android.billingclient.api.f_2 clientImpl = (com.android.billingclient.api.f_2) bClient;
				if (!clientImpl.c()) {
					com.android.billingclient.api.i_2 disconnectedResult = w_2.l;
					zzu emptyPurchases = zzu.n();
					BillingManager.handlePurchases(manager, emptyPurchases, false);
				} else if (TextUtils.isEmpty("inapp")) {
					int ignored = zzb.a;
					Log.isLoggable("BillingClient", 5);
					com.android.billingclient.api.i_2 emptySkuTypeResult = w_2.g;
					zzu emptyPurchases = zzu.n();
					BillingManager.handlePurchases(manager, emptyPurchases, false);
				} else if (clientImpl.h(new s_2(clientImpl, "inapp", responseListener, 0), 30000L, new p_2(responseListener, 1), clientImpl.d()) == null) {
					// When h(...) returns null, f() runs and handlePurchases is given zzu.n(), as
					// on the branch where c() is false.
					clientImpl.f();
					zzu emptyPurchases = zzu.n();
					BillingManager.handlePurchases(manager, emptyPurchases, false);
				}
			}

		}
	}
