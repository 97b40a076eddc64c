/*
 * Describes one user who acted on a post within a Notification, stored in Firebase Realtime
 * Database with a seen flag, an optional comment id and a time under the "value" key of dateTime.
 * The constructor nests the given time map under that key, and getDateTime reads it back as a long
 * through CommonUtils.
 */
package com.fennolor.art.studio.social.model;

import com.fennolor.art.studio.social.data.CommonUtils;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class UserForNotification {
    public String userId;
    public String avatarUrl;
    public String displayName;
    public boolean seen;
    public String commentId;
    public Map<String, Object> dateTime = new HashMap<>();

    public UserForNotification() {
    }

    public UserForNotification(String userId, String displayName, String avatarUrl, String commentId, Map<String, String> dateTimeDisplay) {
        this.userId = userId;
        this.displayName = displayName;
        this.avatarUrl = avatarUrl;
        this.commentId = commentId;
        setDateTime(dateTimeDisplay);
    }
    @Exclude
    public void setDateTime(long timeValue){
        dateTime.put("value",""+ timeValue);
    }
    @Exclude
    public void setDateTime(Map<String,String> timeValue){
        dateTime.put("value",timeValue);
    }

    @Exclude
    public long getDateTime(){
        return CommonUtils.getLongValue(dateTime,"value");
    }

    @Exclude
    public String getDisplayName() {
        return displayName == null ? "Anonymous" : displayName;
    }
    @Exclude
    public String getUserId() {
        return userId;
    }
}
