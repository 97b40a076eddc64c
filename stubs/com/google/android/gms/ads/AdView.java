// Stand-in for the Google Mobile Ads (AdMob) AdView (com.google.android.gms:play-services-ads), which Maven Central
// does not serve. It stays an empty view: a load reaches no ad network and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    /**
     * Unlike AdMob, this never throws when the ad size or unit id is unset.
     */
    public void loadAd(AdRequest request) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
