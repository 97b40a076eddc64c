// Stand-in for the StartApp SDK 3.x (com.startapp.android.publish), which Maven Central does not serve. No ad
// network is reached: nothing is set up, and every ad of this stand-in fails to load.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;

public class StartAppSDK {

    /**
     * Empty here, unlike StartApp, which sets up its SDK.
     */
    public static void init(Activity activity, String appId, boolean returnAds) {
    }
}
