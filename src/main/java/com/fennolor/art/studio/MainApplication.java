package com.fennolor.art.studio;

import android.support.multidex.MultiDexApplication;

import com.fennolor.art.studio.ads.RewardAdManager;
import com.fennolor.art.studio.social.socialconfig.AppState;
import com.facebook.ads.AudienceNetworkAds;

public class MainApplication extends MultiDexApplication {

    public String adUnitId;
    public String licenseKey;
    public com.android.billingclient.api.BillingClient billingClient;

    @Override
    public void onCreate() {
        super.onCreate();
        // Resets the static AppState fields at process start so nothing from an earlier run is
        // seen before the SDKs below are initialised.
        AppState.cachedData = null;
        AppState.pendingData = null;
        // Creates the reward ad manager with the application context so it does not hold an
        // activity.
        RewardAdManager.getInstance(getApplicationContext());
        com.google.firebase.FirebaseApp.initializeApp(getApplicationContext());
        AudienceNetworkAds.initialize(this);
        init();
    }

    private void init() {
        billingClient = new com.android.billingclient.api.BillingClient();
    }
}
