// Stand-in for Play Billing's PurchasesUpdatedListener.
package com.android.billingclient.api;

import java.util.List;

public interface l_2 {
    /** A purchase flow ended; purchases is null unless something was bought. */
    void a(i_2 billingResult, List<j_2> purchases);
}
