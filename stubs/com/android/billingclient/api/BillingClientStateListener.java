// Stand-in for Play Billing 1.x's BillingClientStateListener (com.android.billingclient:billing), which Maven
// Central does not serve: told when the client's connection to the store is set up.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
