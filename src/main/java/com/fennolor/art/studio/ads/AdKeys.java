/*
 * Supplies ad SDK keys and unit ids by passing a fixed string and the context to SignatureHasher's
 * encrypt and returning its result. Several getters share one source: the mediation, banner,
 * interstitial, native and reward keys all return getDefaultKey's value.
 */
package com.fennolor.art.studio.ads;

import android.content.Context;

import com.fennolor.art.studio.security.SignatureHasher;

public class AdKeys {

    public static String getPrimaryKey(Context context) {
        // SplashActivity passes this key to StartAppSDK.init.
        return SignatureHasher.getInstance().encrypt(context, "k6nV8jXhG0VxHzrxEk9sug==");
    }

    public static String getSecondaryKey(Context context) {
        return SignatureHasher.getInstance().encrypt(context, "");
    }

    public static String getDefaultKey(Context context) {
        return SignatureHasher.getInstance().encrypt(context, "");
    }

    public static String getFallbackKey(Context context) {
        return SignatureHasher.getInstance().encrypt(context, "");
    }

    public static String getMediationKey(Context context) {
        return getDefaultKey(context);
    }

    public static String getBannerKey(Context context) {
        return getDefaultKey(context);
    }

    public static String getInterstitialKey(Context context) {
        return getDefaultKey(context);
    }

    public static String getNativeKey(Context context) {
        return getDefaultKey(context);
    }

    public static String getRewardKey(Context context) {
        return getDefaultKey(context);
    }

    public static String getRewardAdUnitId(Context context) {
        // RewardAdManager uses this as the rewarded video ad unit id in its load requests.
        return SignatureHasher.getInstance().encrypt(context, "a3bX6HFvQ5dWwC2zkz4WZQzyLN6tYrfPyG08l/vd1tO3S6EdPXqgEl0Yqx/eD5ru");
    }
}
