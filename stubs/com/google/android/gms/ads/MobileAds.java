// Stand-in for the Google Mobile Ads (AdMob) MobileAds (com.google.android.gms:play-services-ads), which Maven
// Central does not serve.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
