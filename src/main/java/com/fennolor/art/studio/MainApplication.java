/*
 * Sets up app-wide services when the process starts. It clears two static AppState fields, creates
 * the RewardAdManager instance, initializes Firebase and Audience Network, and then opens a
 * billing connection. Once billing connects, it asks asynchronously for two subscription SKUs and
 * stores each one's price string in a public field: adUnitId for the yearly SKU and licenseKey for
 * the monthly one. Both fields stay null until that reply arrives, and they stay null if setup or
 * the query fails, so readers must handle null.
 */
package com.fennolor.art.studio;

import android.support.multidex.MultiDexApplication;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.fennolor.art.studio.ads.RewardAdManager;
import com.fennolor.art.studio.social.socialconfig.AppState;
import com.facebook.ads.AudienceNetworkAds;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends MultiDexApplication {

    public String adUnitId;
    public String licenseKey;
    public com.android.billingclient.api.BillingClient billingClient;

    @Override
    public void onCreate() {
        super.onCreate();
        // Clearing these first means nothing held in these statics from earlier in the same
        // process carries into this start.
        AppState.cachedData = null;
        AppState.pendingData = null;
        // The return value is unused; the call is made for the instance it sets up with the
        // application context.
        RewardAdManager.getInstance(getApplicationContext());
        com.google.firebase.FirebaseApp.initializeApp(getApplicationContext());
        AudienceNetworkAds.initialize(this);
        init();
    }

    private void init() {
        billingClient = new BillingClient();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // On any non-OK setup result no SKU query is made, and both price fields keep
                // their current values.
                if (responseCode != BillingClient.BillingResponse.OK) {
                    return;
                }
                // The two subscriptions the buy screens sell; their prices become the buttons' labels.
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Arrays.asList("remove_ad_yearly_pay", "remove_ad_monthly"))
                        .setType("subs")
                        .build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        // A failed query or a null list leaves both prices as they were.
                        if (responseCode != BillingClient.BillingResponse.OK || skuDetailsList == null) {
                            return;
                        }
                        // Each entry is matched by SKU id, so the order of the list does not
                        // matter and any other SKU is ignored.
                        for (SkuDetails details : skuDetailsList) {
                            if ("remove_ad_yearly_pay".equals(details.getSku())) {
                                adUnitId = details.getPrice();
                            } else if ("remove_ad_monthly".equals(details.getSku())) {
                                licenseKey = details.getPrice();
                            }
                        }
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
}
