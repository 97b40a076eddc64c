package com.fennolor.art.studio.ads;

/**
 * The flag is always true when called from AdManager.
 */
public interface RewardVideoCallback {
    void onVideoCompleted(boolean flag);
}
