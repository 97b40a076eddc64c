// Stand-in for Play Billing 1.x's SkuDetails (com.android.billingclient:billing), which Maven Central does not
// serve: one product of the store, read from its JSON record (productId, type, price).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final JSONObject json;

    public SkuDetails(String originalJson) throws JSONException {
        json = new JSONObject(originalJson);
    }

    public String getSku() {
        return json.optString("productId");
    }

    /**
     * Package-private here, but public in the library.
     */
    String getType() {
        return json.optString("type");
    }

    public String getPrice() {
        return json.optString("price");
    }
}
