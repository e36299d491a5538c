// Stand-in for Play Billing's SkuDetails: a product id and its type.
package com.android.billingclient.api;

public class m_2 {
    public final String sku;
    public final String type;

    public m_2(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    /** The product id. */
    public String a() {
        return sku;
    }
}
