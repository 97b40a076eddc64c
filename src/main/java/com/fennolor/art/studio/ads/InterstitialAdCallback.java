/*
 * Told when an AdManager interstitial closes or cannot be shown.
 */
package com.fennolor.art.studio.ads;

public interface InterstitialAdCallback {
    void onAdClosed();
}
