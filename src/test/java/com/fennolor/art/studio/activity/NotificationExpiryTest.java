/*
 * Checks that closing the home screen removes notifications older than AppState's maximum age from
 * the stored user. The test saves a user with one expired and one recent notification, makes the
 * stored copy the current user, builds and destroys MainActivity, and then reads the user back.
 * storedUser fetches through UserService.listen and drains the main looper, and the callback
 * writes into a one-slot array because the anonymous listener can only capture effectively final
 * locals. signOut clears the static current user after each test so later tests start signed out.
 */
package com.fennolor.art.studio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fennolor.art.studio.social.data.UserService;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.model.UserForNotification;
import com.fennolor.art.studio.social.socialconfig.AppState;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationExpiryTest {

    @After
    public void signOut() {
        AppState.currentUser = null;
    }

    private static Notification notification(String id, long time) {
        Map<String, Object> dateTime = new HashMap<>();
        dateTime.put("value", time);
        // Builds a like notification on post "p1" with no users, with its time stored under
        // "value" in the date map.
        return new Notification(id, Notification.TYPE_LIKE, "p1", new ArrayList<UserForNotification>(), dateTime, false);
    }

    private static User storedUser(String uid) {
        final User[] user = new User[1];
        UserService.listen(uid, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                user[0] = snapshot.getValue(User.class);
            }

            // A cancelled read leaves the slot null, so storedUser then returns null.
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The result is read only after the looper is drained; if no callback has arrived by then,
        // null is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return user[0];
    }

    @Test
    public void notificationsOlderThanTheMaxAgeAreDroppedWhenHomeCloses() {
        // The Firebase app is initialised before any UserService call touches the database.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        User me = UserService.createUser("me", "Me", "me@example.com", "", "google.com|app");
        // With a maximum age M, "old" is dated now − M − 60000, one minute past the limit, and
        // "new" is one minute old, so it stays as long as M is more than one minute.
        me.notificationsList.add(notification("old", now - AppState.getNotificationMaxAge() - 60000));
        me.notificationsList.add(notification("new", now - 60000));
        UserService.saveUser(me);
        // The activity works on the copy read back from the store, not on the in-memory object
        // that was built above.
        AppState.currentUser = storedUser("me");

        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        // destroy() triggers the cleanup; draining the looper lets the save finish before the user
        // is read again.
        shadowOf(Looper.getMainLooper()).idle();

        User stored = storedUser("me");
        assertEquals(1, stored.notificationsList.size());
        assertEquals("new", stored.notificationsList.get(0).notificationId);
    }
}
