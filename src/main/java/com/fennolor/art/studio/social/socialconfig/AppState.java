package com.fennolor.art.studio.social.socialconfig;

import com.fennolor.art.studio.social.model.Config;
import com.fennolor.art.studio.social.model.MakeMeme;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;

/**
 * Process-wide social state: the signed-in user, the remote config, the post just uploaded and
 * the meme catalogue. Each getter gives the remote config value when it is set (above 0), and
 * otherwise Config's local default.
 */
public class AppState {

    /**
     * These are plain static fields. They are shared across the process and lost when it ends.
     */
    public static User currentUser;
    public static Config config;
    /**
     * Set right after an upload; MainActivity hands it to the profile and clears it.
     */
    public static Post pendingPost;
    public static MakeMeme makeMeme;
    /**
     * Cleared by their callers; nothing reads them.
     */
    public static Object authData, cachedData, pendingData, cachedShare;

    /**
     * Zero or a negative value from the server falls back to the local default. The server cannot
     * set any of these limits to 0.
     */
    public static int getPageSize() {
        return config != null && config.feedPagingLength > 0 ? config.feedPagingLength : Config.FEEDS_PAGING_LENGTH;
    }

    /**
     * This is always the local constant; the remote config has no say here.
     */
    public static int getPrefetchDistance() {
        return Config.LOAD_MORE_THRESHOLD;
    }

    public static int getFirstAdsPosition() {
        return config != null && config.feedFirstAdsPosition > 0 ? config.feedFirstAdsPosition : Config.FEED_FIRST_ADS_POSITION;
    }

    public static int getAdsInterval() {
        return config != null && config.feedAdsPosition > 0 ? config.feedAdsPosition : Config.FEED_ADS_POSITION;
    }

    public static int getPreloadAdsAmount() {
        return config != null && config.feedAmountOfPreloadAds > 0 ? config.feedAmountOfPreloadAds : Config.FEED_AMOUNT_PRELOAD_ADS;
    }

    public static long getImageUploadLimit() {
        return config != null && config.maxLengthUploadImage > 0 ? config.maxLengthUploadImage : Config.MAX_LENGTH_UPLOAD_IMAGE;
    }

    /**
     * The limit for GIF uploads.
     */
    public static long getGifUploadLimit() {
        return config != null && config.maxLengthUploadGifImage > 0 ? config.maxLengthUploadGifImage : Config.MAX_LENGTH_UPLOAD_GIF_IMAGE;
    }

    public static long getNotificationMaxAge() {
        return config != null && config.notificationRemoveDuration > 0 ? config.notificationRemoveDuration : Config.NOTIFICATION_REMOVE_DURATION;
    }

    public static int getRatingThreshold() {
        return config != null && config.helpRatingCount > 0 ? config.helpRatingCount : Config.HELP_RATING_COUNT;
    }

    public static int getNotFunnyLimit() {
        return config != null && config.notFunnyToHide > 0 ? config.notFunnyToHide : Config.NOT_FUNNY_TO_HIDE;
    }
}
