/*
 * Wraps StartApp banner, medium-rectangle, interstitial and rewarded video ads behind the app's
 * own callback interfaces, and adds lifecycle calls for the Google and Facebook ad views held in
 * fields. Callers must pair calls. initStartAppInterstitial must come before
 * showStartAppInterstitial, and setRewardVideoListener before showRewardedVideo, since each show
 * method uses the StartAppAd that its partner creates.
 */
package com.fennolor.art.studio.ads;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.ads.banner.Mrec;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.VideoListener;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class AdManager {

    private com.google.android.gms.ads.AdView googleAdView;
    private AdView facebookBannerView;
    private InterstitialAd facebookInterstitial;
    private StartAppAd startAppInterstitial;
    private StartAppAd startAppRewardedVideo;

    /**
     * pause, resume and destroy touch only views that are non-null, so they can be called
     * whichever ads were set up.
     */
    public void pause(){
        if (googleAdView != null) {
            googleAdView.pause();
        }
    }

    public void resume(){
        if (googleAdView != null) {
            googleAdView.resume();
        }
    }

    public void destroy(){
        if (facebookBannerView != null) {
            facebookBannerView.destroy();
        }

        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }

        if (googleAdView != null) {
            googleAdView.removeAllViews();
            googleAdView.destroy();
        }
    }

    public void showBanner(Context context, ViewGroup container, int type, String pid){
        this.showBannerWithCallback(context, container, type, pid, null);
    }

    /**
     * The view is added to container before it loads. callback may be null; otherwise it hears
     * onAdLoaded or onAdFailed once the SDK reports, and clicks are ignored.
     */
    public void showBannerWithCallback(Context context, ViewGroup container, int type, String pid, final BannerAdCallback callback){
        // type 2 shows an Mrec, otherwise a banner
        if(type == 2){
            container.addView(new Mrec(context, new BannerListener(){
                @Override
                public void onReceiveAd(View banner){
                    if(callback != null){
                        callback.onAdLoaded();
                    }
                }
                @Override
                public void onFailedToReceiveAd(View banner){
                    if(callback != null){
                        callback.onAdFailed();
                    }
                }

                @Override
                public void onClick(View banner){

                }
            }));
        }else{
            container.addView(new Banner(context, new BannerListener(){
                @Override
                public void onReceiveAd(View banner){
                    if(callback != null){
                        callback.onAdLoaded();
                    }
                }
                @Override
                public void onFailedToReceiveAd(View banner){
                    if(callback != null){
                        callback.onAdFailed();
                    }
                }

                @Override
                public void onClick(View banner){

                }
            }));
        }
    }

    public void initStartAppInterstitial(Context context, String pid){
        // Loading starts here so an ad may be ready by the time showStartAppInterstitial runs;
        // this instance replaces any earlier one.
        this.startAppInterstitial = new StartAppAd(context);
        this.startAppInterstitial.loadAd();
    }

    /**
     * Throws NullPointerException if initStartAppInterstitial has not run on this manager first.
     */
    public void showStartAppInterstitial(Context context, final InterstitialAdCallback callback){
        this.startAppInterstitial.showAd(new AdDisplayListener(){
            @Override
            public void adHidden(Ad ad){
                if(callback != null){
                    // The ad is closed: the caller goes on.
                    callback.onAdClosed();
                }
            }

            @Override
            public void adClicked(Ad ad){

            }

            @Override
            public void adDisplayed(Ad ad){

            }

            @Override
            public void adNotDisplayed(Ad ad){
                // No ad to show: the caller goes on as if it had been closed.
                if(callback != null){
                    callback.onAdClosed();
                }
            }
        });
    }

    /**
     * Hands the view to callback at once, before any ad is received. Its listener leaves all three
     * events empty, so the caller gets no load result.
     */
    public void loadMrec(Context context, String pid, final MrecAdCallback callback){
        Mrec mrecView = new Mrec(context, new BannerListener(){
            @Override
            public void onReceiveAd(View banner){

            }

            @Override
            public void onFailedToReceiveAd(View banner){

            }

            @Override
            public void onClick(View banner){

            }
        });

        if(callback != null){
            callback.onMrecReady(mrecView);
        }
    }


    /**
     * Creates the StartAppAd that showRewardedVideo later loads into, and reports
     * onVideoCompleted(true) once a video plays to the end.
     */
    public void setRewardVideoListener(Context context, final RewardVideoCallback callback){
        this.startAppRewardedVideo = new StartAppAd(context);
        this.startAppRewardedVideo.setVideoListener(new VideoListener(){
            @Override
            public void onVideoCompleted(){
                if(callback != null){
                    callback.onVideoCompleted(true);
                }
            }

        });
    }

    /**
     * Needs setRewardVideoListener first. Once a rewarded video arrives it is shown, and
     * onRewarded is called right after showAd; a failed load calls onRewardFailed.
     */
    public void showRewardedVideo(Context context, final RewardedAdCallback callback){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            this.startAppRewardedVideo.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdEventListener(){
                @Override
                public void onReceiveAd(Ad ad){
                    startAppRewardedVideo.showAd();
                    if(callback != null){
                        callback.onRewarded();
                    }
                }

                @Override
                public void onFailedToReceiveAd(Ad ad){
                    if(callback != null){
                        callback.onRewardFailed();
                    }
                }
            });
        }else if(callback != null){
            callback.onRewardFailed();
        }
    }


}
