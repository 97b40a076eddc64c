/*
 * Keeps one rewarded video ad object from the Google Mobile Ads SDK and requests an ad when it is
 * built. getInstance keeps the instance from its first call, so that call's context is the one
 * stored.
 */
package com.fennolor.art.studio.ads;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

public class RewardAdManager {

    private static RewardAdManager instance;

    private int loadAttempts = 0;

    //리워드 광고
    private com.google.android.gms.ads.reward.RewardedVideoAd rewardAd;


    /**
     * Held for the object's whole life because the singleton keeps it, and passed to AdKeys on
     * every loadAd.
     */
    private Context context;

    public RewardAdManager(Context context){
        this.context = context;
        //광고
        rewardAd = MobileAds.getRewardedVideoAdInstance(this.context);
        loadAd();
    }

    //인스턴스 리턴
    public static RewardAdManager getInstance(Context context){

        if(instance == null){
            instance = new RewardAdManager(context);
        }

        return instance;

    }

    //광고를 로드함
    public void loadAd(){



        //로드된 광고가 없으면 요청 보낸다
        if(!rewardAd.isLoaded()){
            rewardAd.loadAd(
                    AdKeys.getRewardAdUnitId(context), new com.google.android.gms.ads.AdRequest.Builder().build());

        }

    }


}
