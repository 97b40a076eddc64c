/*
 * Represents a feed post mapped to Firebase Realtime Database, with likes, comments and "not
 * funny" marks stored per user. Public fields are persisted. Members marked @Exclude hold state
 * computed on the device: whether the current user liked or flagged the post, whether a GIF was
 * loaded, and whether its category is hidden. isNotFunnyByCurrentUser caches its scan of
 * notFunnyList in a three-state int, so the map is scanned at most once until a setter changes the
 * state.
 */
package com.fennolor.art.studio.social.model;

import com.fennolor.art.studio.social.data.CommonUtils;
import com.fennolor.art.studio.social.socialconfig.DateFormatter;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@IgnoreExtraProperties
public class Post {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_GIF = 1;

    @Exclude
    public static final String DATETIME_VALUE = "dateTime";

    @Exclude
    public static final String HIDE_PROPERTY_NAME = "hide";

    @Exclude
    public static final String NOT_FUNNY_VALUE = "notFunnyList";

    public String postId;
    public String caption;
    public String authorId;
    public String imagePath;
    public long dateTime;
    public List<Like> likeDateTimeList = new ArrayList<>();
    public List<String> likedList = new ArrayList<>();
    public List<Comment> commentList = new ArrayList<>();
    public String imageStorageName;
    public int imageType ;
    /**
     * Keyed by user id; each value is read as a map holding a DATETIME_VALUE entry.
     */
    public Map<String,Object> notFunnyList = new LinkedHashMap<>();
    public boolean hide;

    @Exclude
    public User author;

    @Exclude
    private boolean mIsLikedByCurrentUser;

    /**
     * 0 means not yet checked, 1 means flagged and 2 means not flagged.
     */
    @Exclude
    private int mIsNotFunnyByCurrentUser;

    @Exclude
    private boolean mIsLoadedGif;

    @Exclude
    private boolean mHideCategory;

    public Post() {

    }

    public Post(String postId, String authorId, String caption, String imagePath, long dateTime, String imageStorageName, int imageType) {
        this.postId = postId;
        this.caption = caption;
        this.authorId = authorId;
        this.imagePath = imagePath;
        this.dateTime = dateTime;
        this.imageStorageName = imageStorageName;
        this.imageType = imageType;
    }

    @Exclude
    public String getNotFunnyValue(){
        String lastNotFunnyDate = "";
        for (Object value : notFunnyList.values()) {
            HashMap dateValue = (HashMap) value ;
            long milliseconds = CommonUtils.getLongValue(dateValue,DATETIME_VALUE);
            if (milliseconds > 0){
                lastNotFunnyDate = DateFormatter.formatDate(milliseconds);
            }
        }
        return lastNotFunnyDate;
    }

    @Exclude
    public int getNotFunnyCount(){
        // Counts the entries, one per user key.
        return notFunnyList.values().size();
    }

    @Exclude
    public boolean isLiked() {
        return mIsLikedByCurrentUser;
    }
    @Exclude
    public void setLikedByCurrentUser(boolean likedByCurrentUser) {
        mIsLikedByCurrentUser = likedByCurrentUser;
    }

    @Exclude
    public boolean isNotFunnyByCurrentUser(String currentUserId) {
        boolean isNotFunny = false;
        if (mIsNotFunnyByCurrentUser == 0){
            for (Map.Entry<String, Object> notFunnyItem : notFunnyList.entrySet()) {
                if (notFunnyItem.getKey().equals(currentUserId)){
                    isNotFunny = true;
                    mIsNotFunnyByCurrentUser = 1;
                    break;
                }
            }
            if (!isNotFunny){
                mIsNotFunnyByCurrentUser = 2;
            }
        }else {
            isNotFunny = (mIsNotFunnyByCurrentUser == 1);
        }
        return isNotFunny;
    }
    @Exclude
    public void setNotFunnyByCurrentUser(boolean notFunny) {
        if (notFunny){
            mIsNotFunnyByCurrentUser = 1;
        }else {
            mIsNotFunnyByCurrentUser = 2;
        }

    }
    @Exclude
    public boolean isIsLoadedGif() {
        return mIsLoadedGif;
    }
    @Exclude
    public void setIsLoadedGif(boolean mIsLoadedGif) {
        this.mIsLoadedGif = mIsLoadedGif;
    }
    @Exclude
    public boolean isHideCategory() {
        return mHideCategory;
    }
    @Exclude
    public void setHideCategory(boolean mHideCategory) {
        this.mHideCategory = mHideCategory;
    }
}
