/*
 * Holds one comment as stored in Firebase Realtime Database; the public fields map to child keys,
 * and stored keys with no matching field are ignored on read.
 */
package com.fennolor.art.studio.social.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields marked @Exclude are client-only, such as the resolved author and the highlight state.
 */
@IgnoreExtraProperties
public class Comment {
    public String commentId;
    public String content;
    public String authorId;
    public long dateTime;
    public List<String> userLiked = new ArrayList<>(); //whose already liked this comment
    @Exclude
    public User author;
    @Exclude
    private boolean highlight;

    /**
     * Firebase needs this no-argument constructor to build the object before filling fields from a
     * snapshot.
     */
    public Comment() {
    }

    /**
     * userLiked keeps its empty list default, so a new comment starts with no likes.
     */
    public Comment(String commentId, String content, long dateTime, String authorId) {
        this.commentId = commentId;
        this.content = content;
        this.dateTime = dateTime;
        this.authorId = authorId;
    }

    @Exclude
    public boolean isHighlight() {
        return highlight;
    }

    @Exclude
    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }
}
