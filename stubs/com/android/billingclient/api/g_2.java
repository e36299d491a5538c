// Stand-in for Play Billing's BillingClientStateListener.
package com.android.billingclient.api;

public interface g_2 {
    /** The connection attempt finished with the given result. */
    void a(i_2 billingResult);
}
