/*
 * Load outcome callbacks for AdManager banners and medium rectangles.
 */
package com.fennolor.art.studio.ads;

public interface BannerAdCallback {
    void onAdLoaded();
    void onAdFailed();
}
