/*
 * Holds app settings read from Firebase Realtime Database, and fallback constants for the same
 * settings. Firebase builds the object with the no-argument constructor and then fills in only the
 * keys the stored data has.
 */
package com.fennolor.art.studio.social.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields hold remotely loaded settings. The @Exclude constants are local defaults and are kept out of
 * the stored data.
 */
@IgnoreExtraProperties
public class Config {
    public long maxLengthUploadImage;
    public long maxLengthUploadGifImage;
    public boolean showAdsSocialProfile;
    public boolean showAdsSocialFeed;
    /**
     * Starts as true, so a stored config without this key keeps it enabled; fields with no
     * initializer fall back to 0, false or null instead.
     */
    public boolean showAdsSocialLeaderBoard = true;
    public int feedPagingLength;
    public int feedAdsPosition;
    public int feedAmountOfPreloadAds;
    public int feedFirstAdsPosition;
    public long notificationRemoveDuration;
    public int forceUpdateVersionCode;
    public int forceUpdateStatus;
    /**
     * Also defaults to true when the key is absent from the stored data.
     */
    public boolean leaderBoardActive = true;
    public String leaderBoardMaintenanceMessage;
    public int hashTagLimitInMain;
    public List<HashTagCategory> hashTagCategory = new ArrayList<>();
    public int helpRatingCount;
    public int notFunnyToHide;

    /**
     * Needed by Firebase to build the object from a snapshot.
     */
    public Config() {
    }

    @Exclude
    public static final int FEEDS_PAGING_LENGTH = 10;
    @Exclude
    public static final int FEED_FIRST_ADS_POSITION = 3;
    @Exclude
    public static final int FEED_AMOUNT_PRELOAD_ADS = 1;
    @Exclude
    public static final int FEED_ADS_POSITION = 8;
    @Exclude
    public static final int LOAD_MORE_THRESHOLD = 3;
    /**
     * 512 * 3072 = 1,572,864.
     */
    @Exclude
    public static final long MAX_LENGTH_UPLOAD_IMAGE = 512 * 3072;
    /**
     * 1024 * 1024 * 50 = 52,428,800, computed in int arithmetic, which it fits before widening to
     * long.
     */
    @Exclude
    public static final long MAX_LENGTH_UPLOAD_GIF_IMAGE = 1024 * 1024 * 50;
    /**
     * 1000 * 60 * 60 * 48 = 172,800,000, that is 48 hours counted in milliseconds; the int product
     * stays below 2^31 - 1, so it does not overflow.
     */
    @Exclude
    public static final long NOTIFICATION_REMOVE_DURATION = 1000 * 60 * 60 * 48;
    @Exclude
    public static final int LIMIT_HASH_TAG_IN_MAIN = 10;
    @Exclude
    public static final int HELP_RATING_COUNT = 5;
    @Exclude
    public static final int NOT_FUNNY_TO_HIDE = 5;


    /**
     * The argument order differs from the field order; for example, maxLengthUploadGifImage comes
     * after hashTagCategory. The list is stored as passed.
     */
    public Config(long maxLengthUploadImage, boolean showAdsSocialProfile,
                  boolean showAdsSocialFeed, int feedPagingLength,
                  int feedAdsPosition, int feedAmountOfPreloadAds,
                  int feedFirstAdsPosition,
                  long notificationRemoveDuration,
                  int forceUpdateVersionCode,
                  int forceUpdateStatus,
                  boolean leaderBoardActive,
                  String leaderBoardMaintenanceMessage,
                  int hashTagLimitInMain, List<HashTagCategory> hashTagCategory, long maxLengthUploadGifImage, int helpRatingCount,
                  int notFunnyToHide, boolean showAdsSocialLeaderBoard) {
        this.maxLengthUploadImage = maxLengthUploadImage;
        this.showAdsSocialProfile = showAdsSocialProfile;
        this.showAdsSocialFeed = showAdsSocialFeed;
        this.feedPagingLength = feedPagingLength;
        this.feedAdsPosition = feedAdsPosition;
        this.feedAmountOfPreloadAds = feedAmountOfPreloadAds;
        this.feedFirstAdsPosition = feedFirstAdsPosition;
        this.notificationRemoveDuration = notificationRemoveDuration;
        this.forceUpdateVersionCode = forceUpdateVersionCode;
        this.forceUpdateStatus = forceUpdateStatus;
        this.leaderBoardActive = leaderBoardActive;
        this.leaderBoardMaintenanceMessage = leaderBoardMaintenanceMessage;
        this.hashTagLimitInMain = hashTagLimitInMain;
        this.maxLengthUploadGifImage = maxLengthUploadGifImage;
        this.hashTagCategory = hashTagCategory;
        this.helpRatingCount = helpRatingCount;
        this.notFunnyToHide = notFunnyToHide;
        this.showAdsSocialLeaderBoard = showAdsSocialLeaderBoard;
    }
}
