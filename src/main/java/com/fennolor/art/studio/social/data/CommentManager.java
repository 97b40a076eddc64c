/*
 * Loads comment authors and adds or removes comments on posts stored under the "Post" node of the
 * Firebase Realtime Database. Adding first asks ServerTimeHelper for the server time. It then
 * re-reads the post, appends the new comment, writes the whole post back and asks
 * NotificationHelper to notify commenters. Removing re-reads the post the same way, drops every
 * comment with the matching id, writes it back and clears the related notifications. Results come
 * back through CommentsCallback or BooleanCallback, and either may be null.
 */
package com.fennolor.art.studio.social.data;

import com.fennolor.art.studio.social.model.Comment;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.model.UserForNotification;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class CommentManager {
    /**
     * Counts author lookups that have answered, whether they succeeded or were cancelled. It is
     * shared by the whole instance and reset by each call to loadCommentAuthors, which reports
     * once the count reaches the list size.
     */
    private int answeredAuthors;

    public interface CommentsCallback{
        void onAuthorsLoaded(List<Comment> comments);
    }

    /**
     * load authors for comments
     * @param comments list of comments need to be query
     * @param callback loading callback
     */
    public void loadCommentAuthors(final List<Comment> comments, final CommentsCallback callback){
        // init
        answeredAuthors = 0;
        // An empty list reports at once, since no lookup would ever answer and raise the counter.
        if (comments.size() <= 0) {
            if (callback != null) {
                callback.onAuthorsLoaded(comments);
            }
            return;
        }
        for (final Comment comment : comments) {
            // One lookup runs per comment. The answers arrive asynchronously, and each one fills
            // in its own comment's author in place.
            UserService.listen(comment.authorId, new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The counter rises before the check below, so with three comments the
                    // callback fires on the third answer, when answeredAuthors is 3.
                    answeredAuthors++;
                    if (dataSnapshot != null) {
                        comment.author = dataSnapshot.getValue(User.class);
                    }
                    if (answeredAuthors >= comments.size()) {
                        if (callback!=null) {
                            callback.onAuthorsLoaded(comments);
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A cancelled lookup still counts as answered, so the callback is not held
                    // back. That comment keeps whatever author it already had.
                    answeredAuthors++;
                    if (answeredAuthors >= comments.size()) {
                        if (callback!=null) {
                            callback.onAuthorsLoaded(comments);
                        }
                    }
                }
            });
        }
    }

    // reference to all posts
    private static DatabaseReference postsReference() {
        // Each call builds a fresh reference to the root "Post" node, where posts sit under their
        // postId.
        return FirebaseDatabase.getInstance().getReference("Post");
    }

    /**
     * The caller's createdAt is only a fallback. The server timestamp wins when it can be fetched,
     * and an error falls back to the client-side time.
     */
    public static void addComment(final Post post, final String commentContent, final long createdAt, final User user, final BooleanCallback callback) {
        // check current server timestamp again, to make sure
        ServerTimeHelper.fetchServerTimestamp(new ServerTimeHelper.TimestampListener() {
            @Override
            public void onTimestamp(Long timestamp) {
                saveComment(post, commentContent, timestamp, user, callback);
            }

            @Override
            public void onError() {
                saveComment(post, commentContent, createdAt, user, callback);
            }
        });
    }

    /**
     * Re-reads the post from the database instead of using the caller's copy, so comments stored
     * since that copy was loaded are kept when the post is written back.
     */
    private static void saveComment(final Post post, final String commentContent, final long createdAt, final User user, final BooleanCallback callback) {
        PostManager.fetchPost(post.postId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    Post newPost = dataSnapshot.getValue(Post.class);
                    if (newPost != null) {
                        // push().getKey() generates a unique key locally without writing anything.
                        // Here it only serves as the comment id.
                        String commentId = postsReference().push().getKey();
                        final Comment comment = new Comment(commentId, commentContent, createdAt, user.userId);
                        // The author is set on the in-memory comment, so it can be shown without
                        // another lookup.
                        comment.author = user;
                        // add item to list
                        newPost.commentList.add(comment);
                        // Adding to the caller's post as well keeps its in-memory list in step
                        // with what is written, so the caller sees the new comment without a
                        // reload.
                        post.commentList.add(comment);
                        // update comment on internet
                        postsReference()
                                .child(newPost.postId)
                                .setValue(newPost);
                        // update notification
                        NotificationHelper helper = new NotificationHelper();
                        // The post write is not awaited, and notification starts right after it.
                        // ServerValue.TIMESTAMP is a placeholder that the server replaces with its
                        // own time on write. The list passed here already holds the new comment.
                        helper.notifyCommenters(
                                createdAt
                                , new UserForNotification(user.userId, user.displayName, user.avatarUrl, commentId, ServerValue.TIMESTAMP)
                                , post.postId
                                , post.authorId
                                , newPost.commentList
                                , new NotificationHelper.ResultCallback() {
                                    @Override
                                    public void onComplete(boolean result) {
                                        // Reports true whatever the notification result is,
                                        // because the comment was already queued for writing.
                                        if (callback != null) {
                                            callback.onResult(true);
                                        }
                                    }
                                });
                    } else {
                        // The post no longer exists or cannot be read as a Post, so nothing is
                        // saved.
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }

    // remove comment
    public static void removeComment(final Post post, final Comment comment, final BooleanCallback callback) {
        // Like saveComment, this works on a freshly read copy of the post and writes the whole
        // post back.
        final DatabaseReference postsRef = postsReference();
        PostManager.fetchPost(post.postId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    Post newPost = dataSnapshot.getValue(Post.class);
                    if (newPost != null && newPost.commentList != null) {
                        // The copy is taken before removal, so the notification cleanup receives
                        // the list as it was, with the removed comment still in it.
                        List<Comment> oldCommentList = new ArrayList<>(newPost.commentList);
                        boolean removed = false;
                        // remove comment from the list
                        for (int i = newPost.commentList.size() - 1; i >= 0; i--) {
                            // Walking backwards lets remove(i) run without shifting entries that
                            // are not yet checked. Every entry with this commentId is removed, not
                            // just the first.
                            if (newPost.commentList.get(i).commentId.equals(comment.commentId)) {
                                newPost.commentList.remove(i);
                                removed = true;
                            }
                        }
                        // Nothing is written when no comment matched, and the caller then gets
                        // false.
                        if (removed) {
                            postsRef
                                    .child(newPost.postId)
                                    .setValue(newPost);
                            // update notification
                            NotificationHelper helper = new NotificationHelper();
                            helper.removeCommentNotifications(
                                    newPost.postId
                                    , newPost.authorId
                                    , comment.authorId
                                    , comment.commentId
                                    , Notification.TYPE_COMMENT
                                    , oldCommentList
                                    , new NotificationHelper.ResultCallback() {
                                        @Override
                                        public void onComplete(boolean result) {
                                            if (callback != null) {
                                                callback.onResult(true);
                                            }
                                        }
                                    });
                            // Returning here keeps the success path from reaching the false
                            // callback below.
                            return;
                        }
                    }
                }
                // Reached when the snapshot is null, the post or its comment list is missing, or
                // no comment matched.
                if (callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }

    public interface BooleanCallback {
        void onResult(boolean result);
    }
}
