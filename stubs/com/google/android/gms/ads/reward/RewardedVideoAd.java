// Stand-in for the Google Mobile Ads (AdMob) RewardedVideoAd (com.google.android.gms:play-services-ads), which Maven
// Central does not serve. A load reaches no ad network, so no video is ever loaded.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    public boolean isLoaded() {
        return false;
    }

    public void loadAd(String adUnitId, AdRequest request) {
    }
}
