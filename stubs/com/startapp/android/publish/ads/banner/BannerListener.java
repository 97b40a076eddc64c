// Stand-in for the StartApp SDK 3.x BannerListener (com.startapp.android.publish), which Maven Central does not
// serve.
package com.startapp.android.publish.ads.banner;

import android.view.View;

public interface BannerListener {
    void onReceiveAd(View banner);

    void onFailedToReceiveAd(View banner);

    void onClick(View banner);
}
