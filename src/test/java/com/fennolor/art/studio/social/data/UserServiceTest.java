/*
 * Tests how users are stored and linked, against a new Firebase app per test that the base class
 * sets up. Sign-up through loadOrCreateUser writes a new User node, and a later load reads it
 * back. Follow and unfollow change both users' lists and the followed user's notifications, and
 * report through a callback. Batched user fetches each call back once. The database work is
 * asynchronous: each test queues its calls, idles the main looper so the callbacks run, then reads
 * the stored nodes back with the base class's read helpers.
 */
package com.fennolor.art.studio.social.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.socialconfig.AppState;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserServiceTest extends SocialDataTest {

    /**
     * Builds an ID token of three dot-separated parts, with the claims JSON as the middle part in
     * URL-safe Base64 without padding or line breaks. The "sub" claim becomes the uid, so "g-42"
     * is stored under User/g-42.
     */
    private static FirebaseUser signIn(String claims) {
        String token = "e30." + Base64.encodeToString(claims.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".sig";
        // The sign-in task is not awaited; the idle() after it runs its callbacks before the
        // current user is read.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null));
        idle();
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    /**
     * done is an array so the anonymous callback can set it. onFailure leaves it alone, so a
     * failed load shows as done[0] staying false.
     */
    private static void loadOrCreate(FirebaseUser account, final boolean[] done) {
        UserService.loadOrCreateUser("cas.man.suit.photo.editor", account, account.getUid(), new UserService.LoadUserCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure() {
            }
        });
        idle();
    }

    @Test
    public void signUpWritesTheNewUserOnceAndLaterLoginsReadIt() {
        FirebaseUser account = signIn("{\"sub\":\"g-42\",\"name\":\"Ann\",\"email\":\"ann@example.com\"}");
        boolean[] done = new boolean[1];
        // Lower bound for the register and login times stamped during the load.
        long before = System.currentTimeMillis();
        loadOrCreate(account, done);

        assertTrue(done[0]);
        // Reading the raw map checks the stored field names and value types (numbers come back as
        // Long) without going through the User mapping.
        Map<?, ?> node = (Map<?, ?>) read("User/g-42");
        assertEquals("", node.get("avatarUrl"));
        // The provider id joins the sign-in provider with the name passed to loadOrCreateUser,
        // separated by "|".
        assertEquals("google.com|cas.man.suit.photo.editor", node.get("providerId"));
        assertEquals(14L, node.get("versionCode"));
        assertEquals("2.9.0", node.get("versionName"));
        User stored = read("User/g-42", User.class);
        assertTrue(stored.getRegisterDate() >= before && stored.getLoginTime() >= before);
        assertEquals("g-42", AppState.currentUser.userId);

        // A returning user is read, not written anew.
        stored.displayName = "Ann B";
        // Changing the stored node and clearing currentUser means the next assertions pass only if
        // the second load reads the node and sets the user again. done[0] is still true from the
        // first load, so it proves nothing here.
        UserService.saveUser(stored);
        AppState.currentUser = null;
        loadOrCreate(account, done);
        assertEquals("Ann B", AppState.currentUser.displayName);
        // The edited name survives in storage, so the returning login did not write a fresh user
        // over it.
        assertEquals("Ann B", read("User/g-42/displayName"));
    }

    @Test
    public void followAndUnfollowChangeBothUsersAndTheNotification() {
        User me = signedUp("me", "Me");
        signedUp("star", "Star");
        // Holds only the latest result, because each callback overwrites it.
        final Boolean[] result = new Boolean[1];
        NotificationHelper.ResultCallback callback = new NotificationHelper.ResultCallback() {
            @Override
            public void onComplete(boolean success) {
                result[0] = success;
            }
        };

        UserService.followUser("star", me, callback);
        idle();
        assertTrue(result[0]);
        User star = read("User/star", User.class);
        assertEquals("me", star.followerList.get(0));
        // Each follower gets a dated entry naming the follower, with a positive time.
        assertEquals("me", star.followerDateTimeList.get(0).authorId);
        assertTrue(star.followerDateTimeList.get(0).getDateTime() > 0);
        assertEquals("star", read("User/me", User.class).followingList.get(0));
        // The follow notification is stored on the followed user and lists the follower.
        Notification notification = star.notificationsList.get(0);
        assertEquals(Notification.TYPE_FOLLOW, notification.type);
        assertEquals("me", notification.listUser.get(0).userId);

        // Following again adds nothing.
        UserService.followUser("star", me, callback);
        idle();
        // A repeated follow reports false, and the follower list keeps its single entry.
        assertFalse(result[0]);
        assertEquals(1, read("User/star", User.class).followerList.size());

        UserService.unfollowUser("star", me, callback);
        idle();
        assertTrue(result[0]);
        star = read("User/star", User.class);
        // Unfollow removes the follower, the dated entry and the follow notification together.
        assertTrue(star.followerList.isEmpty() && star.followerDateTimeList.isEmpty() && star.notificationsList.isEmpty());
        assertTrue(read("User/me", User.class).followingList.isEmpty());
    }

    @Test
    public void followOfAMissingUserFailsAndUnfollowGetsPastAHoleInTheNotifications() {
        User me = signedUp("me", "Me");
        signedUp("star", "Star");
        // Keeps every result in call order, since three calls are queued before one idle.
        final List<Boolean> results = new ArrayList<>();
        NotificationHelper.ResultCallback callback = new NotificationHelper.ResultCallback() {
            @Override
            public void onComplete(boolean success) {
                results.add(success);
            }
        };

        // Following and unfollowing a user with no node both report false, giving the first two
        // results.
        UserService.followUser("gone", me, callback);
        UserService.unfollowUser("gone", me, callback);
        UserService.followUser("star", me, callback);
        idle();
        // A hole in the stored list reads back as a null entry.
        DatabaseReference notifications = FirebaseDatabase.getInstance().getReference("User/star/notificationsList");
        // Moves the notification from index 0 to index 1 and then deletes 0, so the stored list
        // starts with a hole that reads back as a null entry.
        notifications.child("1").setValue(read("User/star/notificationsList/0"));
        notifications.child("0").removeValue();
        UserService.unfollowUser("star", me, callback);
        idle();
        // The fourth result is the unfollow, which succeeds despite the null entry.
        assertEquals(Arrays.asList(false, false, true, true), results);
        assertNull(read("User/gone"));
        // Once the only notification is removed, the whole notificationsList node is gone.
        assertNull(read("User/star/notificationsList"));
    }

    @Test
    public void eachLoadOnOneServiceCallsBackOnceAndNoAuthorsCallBackAtOnce() {
        signedUp("ann", "Ann");
        signedUp("bob", "Bob");
        signedUp("cid", "Cid");
        final List<String> loads = new ArrayList<>();
        UserService.UsersCallback users = new UserService.UsersCallback() {
            @Override
            public void onUsersLoaded(List<User> userList) {
                loads.add(userList.size() + " users");
            }
        };
        // One service instance runs both fetches, which overlap on "ann".
        UserService service = new UserService();

        service.fetchUsers(Arrays.asList("ann", "bob"), users);
        service.fetchUsers(Arrays.asList("cid", "ann"), users);
        // With an empty author list, the posts callback runs straight away, before the idle. That
        // is why "0 posts" comes first in the log.
        service.attachAuthors(Collections.<String>emptyList(), new ArrayList<Post>(), new UserService.PostsCallback() {
            @Override
            public void onPostsLoaded(List<Post> postList) {
                loads.add(postList.size() + " posts");
            }
        });
        idle();
        // Each fetch reports its own two users once. The shared id neither merges the two calls
        // nor repeats a callback.
        assertEquals(Arrays.asList("0 posts", "2 users", "2 users"), loads);
    }
}
