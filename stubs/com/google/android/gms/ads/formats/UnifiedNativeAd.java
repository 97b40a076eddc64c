// Stand-in for the Google Mobile Ads (AdMob) UnifiedNativeAd (com.google.android.gms:play-services-ads), which Maven
// Central does not serve: the assets of a native ad. No ad network is reached, so none is ever made.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract String getPrice();

    public abstract String getStore();

    public abstract Double getStarRating();

    public abstract String getAdvertiser();
}
