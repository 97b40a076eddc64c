/*
 * Models a user profile stored in Firebase Realtime Database, with login and registration times,
 * follow lists, post counts and notifications. Public fields map to stored keys, and the string
 * constants name some of those keys for callers. Times are nested under the key "value" inside
 * lastLogin and registrationDate and are read back as longs through CommonUtils. isFollowedByUser
 * remembers its answer in a three-state int, which followByCurrentUser can overwrite after a
 * follow or unfollow.
 */
package com.fennolor.art.studio.social.model;

import com.fennolor.art.studio.social.data.CommonUtils;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@IgnoreExtraProperties
public class User {
    public static final String LAST_LOGIN_PROPERTY = "lastLogin";
    /**
     * Also serves as the inner key of registrationDate.
     */
    public static final String LAST_LOGIN_VALUE = "value";
    public static final String POST_COUNT = "postCount";
    public static final String POST_ID_LIST = "postIdList";
    public static final String SERIAL_NUMBER = "serialNumber";
    public static final String VERSION_CODE = "versionCode";
    public static final String VERSION_NAME = "versionName";

    public String userId;
    public String displayName;
    public String email;
    public String avatarUrl;
    public String avatarStorageName;
    public Map<String, Object> lastLogin = new HashMap<>();
    public String providerId;
    public int versionCode;
    public String versionName;
    public int postCount;
    public String serialNumber;

    public List<String> followingList = new ArrayList<>();
    public List<String> followerList = new ArrayList<>();
    public List<Follow> followerDateTimeList = new ArrayList<>();

    public List<Notification> notificationsList = new ArrayList<>();

    @Exclude
    private int mIsFollowByCurrentUser;

    public double totalLikes;
    public double viewer;

    @Exclude
    private boolean mIsHighLight;

    public int gender;
    public long birthday;
    public int reportStatus;

    public Map<String, Object> registrationDate = new HashMap<>();
    public Map<String, Object> postIdList = new HashMap<>();

    public User() {

    }

    /**
     * Stores the two time maps nested under "value" rather than assigning them as the fields
     * themselves.
     */
    public User(String userId, String displayName, String email, String avatarUrl, String providerId, int versionCode, String versionName, Map<String, String> lastLogin, Map<String, String> registrationDate) {
        this.userId = userId;
        this.displayName = displayName;
        this.email = email;
        this.avatarUrl = avatarUrl;
        this.providerId = providerId;
        this.versionCode = versionCode;
        this.versionName = versionName;

        setLoginTime(lastLogin);
        setRegisterDate(registrationDate);
    }

    @Exclude
    private void setRegisterDate(Map<String, String> timeValue) {
        // Puts the given map under "value", so the field becomes a map that holds a map.
        this.registrationDate.put(LAST_LOGIN_VALUE, timeValue);
    }

    @Exclude
    public long getRegisterDate() {
        return CommonUtils.getLongValue(registrationDate, LAST_LOGIN_VALUE);
    }

    @Exclude
    public void setLoginTime(Map<String, String> timeValue) {
        this.lastLogin.put(LAST_LOGIN_VALUE, timeValue);
    }

    @Exclude
    public long getLoginTime() {
        return CommonUtils.getLongValue(lastLogin, LAST_LOGIN_VALUE);
    }

    @Exclude
    public boolean isHighLight() {
        return mIsHighLight;
    }

    @Exclude
    public void setHighLight(boolean highLight) {
        mIsHighLight = highLight;
    }


    @Exclude
    public void followByCurrentUser(boolean isFollowed) {
        if (isFollowed) {
            mIsFollowByCurrentUser = 1;
        } else {
            mIsFollowByCurrentUser = 2;
        }
    }
    @Exclude
    public boolean isFollowedByUser(String currentUserId) {
        boolean isFollowed = false;
        if (mIsFollowByCurrentUser == 0) {
            for (String followerId : followerList) {
                if (followerId.equals(currentUserId)) {
                    isFollowed = true;
                    mIsFollowByCurrentUser = 1;
                    break;
                }
            }
            if (!isFollowed) {
                mIsFollowByCurrentUser = 2;
            }
        } else {
            isFollowed = (mIsFollowByCurrentUser == 1);
        }
        return isFollowed;
    }

    @Exclude
    public String getDisplayName() {
        return displayName == null ? "Anonymous" : displayName;
    }

    @Exclude
    public String getUserId() {
        return userId;
    }

    @Exclude
    public String getUserInfo() {
        StringBuilder info = new StringBuilder();
        info.append("UserId: ");
        info.append(userId);
        info.append("\n");
        info.append("Email: ");
        info.append(email);
        info.append("\n");
        info.append("Provide: ");
        info.append(providerId);
        info.append("\n");
        info.append("Gender: ");
        info.append(gender);
        info.append("\n");
        info.append("Version code: ");
        info.append(versionCode);
        info.append("\n");
        info.append("VersionName: ");
        info.append(versionName);
        info.append("\n");
        return info.toString();
    }
}
