/*
 * Rewarded video result: onRewarded once the ad arrives and is shown, onRewardFailed when loading
 * fails or is unsupported.
 */
package com.fennolor.art.studio.ads;

public interface RewardedAdCallback {
    void onRewarded();
    void onRewardFailed();
}
