/*
 * Holds one activity notification on a post (comment, reply, like, follow or share) as mapped to
 * and from Firebase Realtime Database, with the users who caused it in listUser. Public fields and
 * the empty constructor let the Firebase mapper fill the object, and members marked @Exclude are
 * skipped by that mapper and only derive values. The time sits in dateTime under the key "value",
 * written either as a number string or as a map, and is read back as a long through CommonUtils.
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
public class Notification {
    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_REPLY = 2;
    public static final int TYPE_LIKE = 3;
    public static final int TYPE_FOLLOW = 4;
    public static final int TYPE_SHARE = 5;

    public String notificationId;
    public int type;
    public String postId;
    /**
     * Each entry carries its own seen flag and, for comments and replies, a comment id.
     */
    public List<UserForNotification> listUser = new ArrayList<>();
    public boolean seen;
    public Map<String, Object> dateTime = new HashMap<>();

    /**
     * Stores the given list and map references as they are, without copying.
     */
    public Notification(String notificationId, int type, String postId, List<UserForNotification> listUser, Map<String, Object> dateTime, boolean seen) {
        this.notificationId = notificationId;
        this.type = type;
        this.postId = postId;
        this.listUser = listUser;
        this.dateTime = dateTime;
        this.seen = seen;
    }

    public Notification() {
    }

    @Exclude
    public void setDateTime(long timeValue){
        dateTime.put("value",""+ timeValue);
    }
    @Exclude
    public void setDateTime(Map<String,String> dateTimeDisplay){
        dateTime.put("value",dateTimeDisplay);
    }
    @Exclude
    public long getDateTime(){
        return CommonUtils.getLongValue(dateTime,"value");
    }
    /**
     * Builds a fresh map with the given map under "value", ready to pass to the constructor.
     */
    @Exclude
    public static Map<String, Object> getDateTime(Map<String,String> dateTimeDisplay){
        Map<String, Object> dateTime = new HashMap<>();
        dateTime.put("value", dateTimeDisplay);
        return dateTime;
    }

    @Exclude
    public List<String> getListUserId(){
        List<String> listUserId = new ArrayList<>();
        for (UserForNotification user : listUser) {
            listUserId.add(user.userId);
        }
        return listUserId;
    }
    @Exclude
    public List<String> getListUserIdNotSeen(){
        List<String> listUserId = new ArrayList<>();
        for (UserForNotification user : listUser) {
            if (! user.seen){
                listUserId.add(user.userId);
            }
        }
        return listUserId;
    }
    /**
     * Returns null rather than an empty list for any type other than comment or reply, so callers
     * must check for it; only unseen entries are kept, in list order.
     */
    @Exclude
    public List<String> getListCommentIdNotSeen(){
        if (type == TYPE_COMMENT || type == TYPE_REPLY){
            List<String> commentIdList = new ArrayList<>();
            for (UserForNotification userForNotification : listUser) {
                if (!userForNotification.seen){
                    commentIdList.add(userForNotification.commentId);
                }
            }
            return commentIdList;
        }
        return null;
    }

}
