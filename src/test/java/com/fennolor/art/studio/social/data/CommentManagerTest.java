/*
 * Checks that comments added through CommentManager are appended to the stored post, notify the
 * right users, and can be removed again along with the owner's notification. Each test writes a
 * post to Post/p1 and calls the manager with a callback that records its boolean outcome in a
 * one-element array. It then runs idle() so the asynchronous work finishes, and reads the nodes
 * back. The second test steps the main looper one task at a time so it can spoil the server time
 * between its write and its read.
 */
package com.fennolor.art.studio.social.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.fennolor.art.studio.social.model.Comment;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommentManagerTest extends SocialDataTest {
    /**
     * Stays null until the callback fires, so an assertTrue on it before then fails on unboxing
     * rather than passing silently.
     */
    private final Boolean[] result = new Boolean[1];
    private final CommentManager.BooleanCallback callback = new CommentManager.BooleanCallback() {
        @Override
        public void onResult(boolean success) {
            result[0] = success;
        }
    };

    /**
     * Every test uses the fixed id p1, so the manager's writes and the reads of Post/p1 address
     * the same node.
     */
    private static Post storedPost(String authorId) {
        Post post = new Post("p1", authorId, "hello", "file:///x.png", -1L, "/feeds/x", Post.TYPE_NORMAL);
        FirebaseDatabase.getInstance().getReference("Post/p1").setValue(post);
        return post;
    }

    @Test
    public void commentsAreAddedAndRemovedWithTheirNotifications() {
        User ann = signedUp("ann", "Ann");
        User bob = signedUp("bob", "Bob");
        Post post = storedPost("ann");
        // Taken before the call so the stored comment time can be bounded below; the 1L passed as
        // the caller's time is far below it, so passing the check shows a later time was used.
        long before = System.currentTimeMillis();

        CommentManager.addComment(post, "nice", 1L, bob, callback);
        idle();
        assertTrue(result[0]);
        // The first comment sits at index 0 of the stored list, which lets the next asserts match
        // it against the owner's notification.
        Comment comment = read("Post/p1", Post.class).commentList.get(0);
        assertEquals("nice", comment.content);
        assertEquals("bob", comment.authorId);
        assertTrue(comment.dateTime >= before);
        Notification toOwner = read("User/ann", User.class).notificationsList.get(0);
        assertEquals(Notification.TYPE_COMMENT, toOwner.type);
        // The owner's notification points back at this exact comment through the commentId of its
        // first listed user.
        assertEquals(comment.commentId, toOwner.listUser.get(0).commentId);

        // The owner's reply notifies the earlier commenters.
        CommentManager.addComment(post, "thanks", 2L, ann, callback);
        idle();
        assertEquals(2, read("Post/p1", Post.class).commentList.size());
        assertEquals(Notification.TYPE_REPLY, read("User/bob", User.class).notificationsList.get(0).type);

        // Removal is given the comment read back from the store, so its commentId matches the
        // stored entry; afterwards only the reply "thanks" remains and ann's notification list is
        // empty.
        CommentManager.removeComment(post, comment, callback);
        idle();
        assertTrue(result[0]);
        Post stored = read("Post/p1", Post.class);
        assertEquals(1, stored.commentList.size());
        assertEquals("thanks", stored.commentList.get(0).content);
        assertTrue(read("User/ann", User.class).notificationsList.isEmpty());
    }

    @Test
    public void commentTimeFallsBackToTheCallersWhenTheServerTimeCannotBeRead() {
        User bob = signedUp("bob", "Bob");
        Post post = storedPost("ann");

        // 1234L is the caller's time, expected to be kept only because the server time cannot be
        // read.
        CommentManager.addComment(post, "first", 1234L, bob, callback);
        // The server time is written; before it is read back, the node holds no number.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Replacing the node with a string between the write and the read-back means the read
        // finds no number; idle() then runs the remaining tasks.
        FirebaseDatabase.getInstance().getReference("ServerTimestamp").setValue("not a time");
        idle();

        assertTrue(result[0]);
        // Exactly the caller's 1234L, not a server time, ends up in the comment.
        assertEquals(1234L, read("Post/p1", Post.class).commentList.get(0).dateTime);
    }
}
