// Stand-in for Play Billing's internal request: queries owned purchases, or acknowledges one.
package com.android.billingclient.api;

import java.util.concurrent.Callable;

public class s_2 implements Callable<Void> {
    private final f_2 client;
    private final String skuType;
    private final k_2 purchasesListener;
    private final a_2 ackParams;
    private final b_2 ackListener;

    /** Query of the owned purchases of one type. */
    public s_2(f_2 client, String skuType, k_2 listener, int kind) {
        this.client = client;
        this.skuType = skuType;
        this.purchasesListener = listener;
        this.ackParams = null;
        this.ackListener = null;
    }

    /** Acknowledgement of a purchase. */
    public s_2(f_2 client, a_2 params, b_2 listener, int kind) {
        this.client = client;
        this.skuType = null;
        this.purchasesListener = null;
        this.ackParams = params;
        this.ackListener = listener;
    }

    @Override
    public Void call() {
        if (purchasesListener != null) {
            // Owned purchases come only from the static list, never from the Play Store as in Play
            // Billing.
            purchasesListener.a(w_2.ok, client.queryOwned(skuType));
        } else {
            boolean owned = false;
            synchronized (f_2.ownedPurchases) {
                for (j_2 purchase : f_2.ownedPurchases) {
                    String token = purchase.c.optString("purchaseToken", purchase.c.optString("token"));
                    if (token.equals(ackParams.a)) {
                        try {
                            purchase.c.put("acknowledged", true);
                        } catch (org.json.JSONException ignored) {
                        }
                        owned = true;
                    }
                }
            }
            ackListener.a(owned ? w_2.ok : w_2.i);
        }
        return null;
    }
}
