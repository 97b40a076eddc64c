// Stand-in for the StartApp SDK 3.x AdEventListener (com.startapp.android.publish), which Maven Central does not
// serve.
package com.startapp.android.publish.adsCommon.adListeners;

import com.startapp.android.publish.adsCommon.Ad;

public interface AdEventListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
