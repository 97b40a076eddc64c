// Stand-in for Play Billing 1.x's SkuDetailsResponseListener (com.android.billingclient:billing), which Maven
// Central does not serve: receives the details of the products asked for.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
