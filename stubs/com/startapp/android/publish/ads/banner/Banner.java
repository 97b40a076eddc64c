// Stand-in for the StartApp SDK 3.x Banner (com.startapp.android.publish), which Maven Central does not serve. It
// stays an empty view: no ad network is reached, and its listener is told on the main looper that no ad came.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class Banner extends FrameLayout {

    public Banner(Context context, final BannerListener listener) {
        super(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailedToReceiveAd(Banner.this);
            }
        });
    }
}
