// Stand-in for Play Billing's AcknowledgePurchaseParams.
package com.android.billingclient.api;

public class a_2 {
    /** The purchase token. */
    public String a;
}
