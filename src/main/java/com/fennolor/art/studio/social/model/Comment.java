package com.fennolor.art.studio.social.model;

import com.google.firebase.database.d_2;
import com.google.firebase.database.f;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields marked d_2 are client-only, such as the resolved author and the highlight state.
 */
@f
public class Comment {
    public String commentId;
    public String content;
    public String authorId;
    public long dateTime;
    /**
     * Ids of users who liked this comment.
     */
    public List<String> userLiked = new ArrayList<>(); //whose already liked this comment
    @d_2
    public User author;
    @d_2
    private boolean highlight;

    /**
     * An empty constructor is required for getValue deserialization.
     */
    public Comment() {
    }

    public Comment(String commentId, String content, long dateTime, String authorId) {
        this.commentId = commentId;
        this.content = content;
        this.dateTime = dateTime;
        this.authorId = authorId;
    }

    @d_2
    public boolean isHighlight() {
        return highlight;
    }

    @d_2
    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }
}
