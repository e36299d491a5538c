// Stand-in for Play Billing's SkuDetailsResponseListener.
package com.android.billingclient.api;

import java.util.List;

public interface o_2 {
    void a(i_2 billingResult, List<m_2> skuDetails);
}
