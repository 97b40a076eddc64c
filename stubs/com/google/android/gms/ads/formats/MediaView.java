// Stand-in for the Google Mobile Ads (AdMob) MediaView (com.google.android.gms:play-services-ads), which Maven
// Central does not serve: the container a native ad's main image or video goes into.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
