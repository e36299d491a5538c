// Stand-in for the Play Billing client (BillingClient): connects, owns no purchase, sells nothing.
package com.android.billingclient.api;

import android.app.Activity;

import java.util.List;

public abstract class e_2 {

    /** Connects to the billing service; the listener hears the result on the main thread. */
    public abstract void startConnection(g_2 listener);

    public abstract void endConnection();

    /** Looks up the details of the given products of one type ("inapp" or "subs"). */
    public abstract void querySkuDetailsAsync(String skuType, List<String> skus, o_2 listener);

    /** Opens the purchase screen for the product in the params; the outcome reaches the purchases-updated listener. */
    public abstract i_2 launchBillingFlow(Activity activity, h_2 params);
}
