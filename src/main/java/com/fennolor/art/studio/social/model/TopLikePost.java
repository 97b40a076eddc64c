/*
 * Holds one top-liked post's name, image URL and post id; the Firebase mapper uses the public
 * field names, including the m prefixes, as the stored keys.
 */
package com.fennolor.art.studio.social.model;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class TopLikePost {
    public String name;
    public String mPostImageUrl;
    public String mPostId;

    public TopLikePost() {
    }

    public TopLikePost(String name, String postImageUrl, String postId) {
        this.name = name;
        mPostImageUrl = postImageUrl;
        mPostId = postId;
    }
}
