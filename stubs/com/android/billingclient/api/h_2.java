// Stand-in for Play Billing's BillingFlowParams and its builder (a_2).
package com.android.billingclient.api;

import java.util.ArrayList;

public class h_2 {

    public static class a_2 {
        /** The products to buy. */
        public ArrayList<m_2> a;

        /** Builds the params. */
        public h_2 a() {
            if (a == null || a.isEmpty()) throw new IllegalArgumentException("SkuDetails must be provided");
            return new h_2();
        }
    }
}
