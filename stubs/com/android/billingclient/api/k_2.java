// Stand-in for Play Billing's PurchasesResponseListener.
package com.android.billingclient.api;

import java.util.List;

public interface k_2 {
    void a(i_2 billingResult, List<j_2> purchases);
}
