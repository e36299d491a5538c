// Stand-in for Play Billing's Purchase: the purchase's JSON and its product ids.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class j_2 {
    public final JSONObject c;

    public j_2(String json) throws JSONException {
        c = new JSONObject(json);
    }

    /** The product ids bought in this purchase. */
    public List<String> a() {
        List<String> skus = new ArrayList<>();
        JSONArray array = c.optJSONArray("productIds");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) skus.add(array.optString(i));
        } else if (c.has("productId")) {
            skus.add(c.optString("productId"));
        }
        return skus;
    }
}
