// Stand-in for the Google Mobile Ads (AdMob) NativeAd (com.google.android.gms:play-services-ads), which Maven
// Central does not serve: the image asset type of a native ad.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
