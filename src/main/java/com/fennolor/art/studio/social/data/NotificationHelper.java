/*
 * Maintains grouped notifications stored in each user's notificationsList: each Notification
 * groups actors (UserForNotification entries) by post and type, or by type alone for follows.
 * notifyCommenters and removeCommentNotifications decide who a comment affects and fan out to
 * addNotification or removeNotification. Those read the target user through UserService.listen,
 * then edit and save the whole User via UserService.saveUser. Fan-outs report to the caller's
 * ResultCallback once every per-user call has answered, counted in answeredCount.
 */
package com.fennolor.art.studio.social.data;

import com.fennolor.art.studio.social.model.Comment;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.model.UserForNotification;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes and removes per-user notification entries kept inside each User record. answeredCount is
 * shared by the whole instance, so overlapping fan-out calls on the same instance mix up each
 * other's counts.
 */
public class NotificationHelper {
    /**
     * Reset to zero at the start of each fan-out and incremented by each per-author completion.
     * The caller's callback fires when it reaches the author count, and it receives only the
     * success flag of that final completion.
     */
    private int answeredCount;

    public NotificationHelper() {
    }

    private static String newNotificationId() {
        // A new push key under the posts path, used only as a unique notification id (the first
        // Notification argument); nothing is written there.
        return PostManager.postsRef().push().getKey();
    }

    /**
     * Undoes the notifications created for a comment. When the comment's author is the post owner,
     * the reply entries sent to earlier commenters are removed, with the owner as actor and
     * matched by commentId. Otherwise only commentOwnerId's entry is removed from the post owner's
     * list, under the given notificationType. Example: comments by A, B, A, then the owner's
     * comment X; removing X yields authors [A, B], so there are two removeNotification calls, and
     * callback fires after the second one answers.
     */
    public void removeCommentNotifications(final String postId, final String postOwnerId, final String commentOwnerId, final String commentId, int notificationType, List<Comment> alreadyComments, final ResultCallback callback) {
        if (postOwnerId.equals(commentOwnerId)) {
            if (alreadyComments.size() > 0) {
                final List<String> authorIds = new ArrayList<>();
                for (int i = 0; i < alreadyComments.size(); i++) {
                    Comment comment = alreadyComments.get(i);
                    // Stops at the comment being removed, so only commenters before it are
                    // considered; if commentId is absent, every comment is scanned.
                    if (comment.commentId.equals(commentId)) {
                        break;
                    }
                    // Skips the owner and keeps each author once, so nobody gets two removal
                    // calls.
                    if (!comment.authorId.equals(postOwnerId) && !authorIds.contains(comment.authorId)) {
                        authorIds.add(comment.authorId);
                    }
                }
                // No one to update: report success at once, since no asynchronous call would ever
                // complete.
                if (authorIds.size() <= 0) {
                    if (callback != null) {
                        callback.onComplete(true);
                    }
                    return;
                }
                answeredCount = 0;
                for (final String authorId : authorIds) {
                    removeNotification(postId, authorId, postOwnerId, commentId, Notification.TYPE_REPLY, new ResultCallback() {
                        @Override
                        public void onComplete(boolean success) {
                            answeredCount++;
                            if (answeredCount >= authorIds.size()) {
                                if (callback != null) {
                                    callback.onComplete(success);
                                }
                            }
                        }
                    });
                }
            } else {
                // Without comments there is nothing to remove.
                if (callback != null) {
                    callback.onComplete(true);
                }
            }
        } else {
            removeNotification(postId, postOwnerId, commentOwnerId, commentId, notificationType, callback);
        }
    }

    /**
     * Mirrors removeCommentNotifications for a new comment. A comment from anyone but the post
     * owner sends one TYPE_COMMENT entry to the owner, while the owner's own comment sends a
     * TYPE_REPLY entry to every distinct other commenter. Unlike the removal path, the whole
     * alreadyComments list is scanned, with no cut-off at a comment id.
     */
    public void notifyCommenters(final long datetime, final UserForNotification notification, final String postId, final String postOwnerId, List<Comment> alreadyComments, final ResultCallback callback) {
        if (!postOwnerId.equals(notification.userId)) {
            addNotification(datetime, notification, postId, postOwnerId, Notification.TYPE_COMMENT, callback);
        } else {
            if (alreadyComments.size() > 0) {
                final List<String> authorIds = new ArrayList<>();
                for (Comment comment : alreadyComments) {
                    if (!comment.authorId.equals(postOwnerId) && !authorIds.contains(comment.authorId)) {
                        authorIds.add(comment.authorId);
                    }
                }
                // Only the owner has commented, so nobody is notified and success is reported
                // directly.
                if (authorIds.size() <= 0) {
                    if (callback != null) {
                        callback.onComplete(true);
                    }
                    return;
                }
                answeredCount = 0;
                for (final String authorId : authorIds) {
                    addNotification(datetime, notification, postId, authorId, Notification.TYPE_REPLY, new ResultCallback() {
                        @Override
                        public void onComplete(boolean success) {
                            answeredCount++;
                            if (answeredCount >= authorIds.size()) {
                                if (callback != null) {
                                    callback.onComplete(success);
                                }
                            }
                        }
                    });
                }
            } else {
                if (callback != null) {
                    callback.onComplete(true);
                }
            }
        }
    }

    /**
     * Merges one actor into the user's in-memory list and saves the whole User. There are no
     * self-notifications: a missing user, or an actor equal to the user, ends with success and no
     * write. The callback reports true right after saveUser is called; no save result is awaited.
     */
    public void addNotificationToUserList(long datetime, UserForNotification notification, String postId, User user, int action, ResultCallback callback) {
        if (user == null || user.userId.equals(notification.userId)) {
            if (callback != null) {
                callback.onComplete(true);
            }
            return;
        }
        boolean isAdded = false;
        for (Notification n : user.notificationsList) {
            // type 4 matches regardless of the post
            boolean isSamePost = (action == Notification.TYPE_FOLLOW) ? (n != null && action == n.type) : (n != null && n.postId != null && n.postId.equals(postId) && action == n.type);
            if (isSamePost) {
                // Rebuilding the group keeps only actors not yet seen, then appends the new one;
                // for example, [A seen, B unseen] plus C becomes [B, C]. Only the first matching
                // group is updated, because of the break below.
                List<UserForNotification> newListUser = new ArrayList<>();
                for (UserForNotification usr : n.listUser) {
                    if (!usr.seen) {
                        newListUser.add(usr);
                    }
                }
                n.listUser = newListUser;
                n.listUser.add(notification);
                n.type = action;
                // ServerValue.TIMESTAMP is a placeholder that the Firebase server replaces with
                // its own time on write. Clearing seen makes the group show as new again.
                n.setDateTime(ServerValue.TIMESTAMP);
                isAdded = true;
                n.seen = false;
                break;
            }
        }
        // No existing group for this post and type, so a new unseen one is started holding just
        // this actor.
        if (!isAdded) {
            List<UserForNotification> listUser = new ArrayList<>();
            listUser.add(notification);
            Notification newNotification = new Notification(newNotificationId(), action, postId, listUser, Notification.getDateTime(ServerValue.TIMESTAMP), false);
            user.notificationsList.add(newNotification);
        }
        UserService.saveUser(user);
        if (callback != null) {
            callback.onComplete(true);
        }
    }

    /**
     * Reads the target user through UserService.listen and passes the decoded User on. getValue
     * yields null when no record exists, which addNotificationToUserList treats as nothing to do.
     * A cancelled read is the only path that reports false.
     */
    public void addNotification(final long datetime, final UserForNotification notification, final String postId, final String userId, final int action, final ResultCallback callback) {
        UserService.listen(userId, new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot != null) {
                    User user = snapshot.getValue(User.class);
                    addNotificationToUserList(datetime, notification, postId, user, action, callback);
                } else {
                    if (callback != null) {
                        callback.onComplete(true);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (callback != null) {
                    callback.onComplete(false);
                }
            }
        });
    }

    /**
     * userId is the user whose list is edited; actorId is the actor whose entry gets removed.
     */
    public void removeNotification(final String postId, final String userId, final String actorId, final String commentId, final int action, final ResultCallback callback) {
        // Reports true whenever data arrives, even if nothing matched.
        UserService.listen(userId, new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                boolean isSave = false;
                if (snapshot != null) {
                    User notifiedUser = snapshot.getValue(User.class);
                    if (notifiedUser != null && notifiedUser.notificationsList != null) {
                        // Walks backwards so removing at index i does not shift entries still to
                        // be visited; the inner loop does the same for actors.
                        for (int i = notifiedUser.notificationsList.size() - 1; i >= 0; i--) {
                            Notification n = notifiedUser.notificationsList.get(i);
                            boolean isSamePost = (action == Notification.TYPE_FOLLOW) ? (n != null && action == n.type) : (n != null && n.postId != null && n.postId.equals(postId) && action == n.type);
                            if (isSamePost) {
                                for (int j = n.listUser.size() - 1; j >= 0; j--) {
                                    UserForNotification usr = n.listUser.get(j);
                                    // types 1 and 2 also have to match the comment
                                    boolean isSameUser = (action == Notification.TYPE_COMMENT || action == Notification.TYPE_REPLY) ? (usr != null && usr.userId.equals(actorId) && commentId != null && usr.commentId.equals(commentId)) : (usr != null && usr.userId.equals(actorId));
                                    if (isSameUser) {
                                        n.listUser.remove(j);
                                        isSave = true;
                                        // At most one actor entry is removed per matching group:
                                        // the last matching one in the list.
                                        break;
                                    }
                                }
                            }
                            // Checked for every group, not only matching ones, so any group whose
                            // actor list is empty is dropped.
                            if (n != null && n.listUser.size() <= 0) {
                                notifiedUser.notificationsList.remove(i);
                                isSave = true;
                            }
                        }
                    }
                    // Writes back only when an actor or a group was removed.
                    if (isSave) {
                        UserService.saveUser(notifiedUser);
                    }
                }
                if (callback != null) {
                    callback.onComplete(true);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (callback != null) {
                    callback.onComplete(false);
                }
            }
        });
    }

    /**
     * Receives false only when a database read was cancelled.
     */
    public interface ResultCallback {
        void onComplete(boolean success);
    }
}
