package com.fennolor.art.studio.ads;

/**
 * rewarded is always true when called from AdManager.
 */
public interface RewardVideoCallback {
    void onVideoCompleted(boolean rewarded);
}
