package com.fennolor.art.studio.social.data;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.socialconfig.AppState;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

/** Each test starts a new app, so a new database (the server's settings only) and storage. */
public abstract class SocialDataTest {

    @Before
    public void startFirebase() {
        // Each test starts a new app and with it a new database.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
    }

    @After
    public void clearState() {
        // Static app state outlives a test, so clearing it keeps one test's signed-in user and
        // config out of the next.
        AppState.currentUser = null;
        AppState.config = null;
    }

    public static void idle() {
        // Runs everything queued on the main looper, where the database and auth callbacks land,
        // so their results are in place when it returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stored node at path, as plain values (maps, lists, Long, String, Boolean), or null. */
    static Object read(String path) {
        return snapshot(path).getValue();
    }

    public static <T> T read(String path, Class<T> type) {
        return snapshot(path).getValue(type);
    }

    private static DataSnapshot snapshot(String path) {
        final DataSnapshot[] result = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Without this idle the listener has not fired yet and null is returned. A cancelled read
        // also leaves null.
        idle();
        return result[0];
    }

    /** A post of this image uploaded through the app's own service. */
    public static Post uploaded(File image, User author, String caption, String... tags) throws Exception {
        Thread.sleep(2); // one server millisecond per post
        final Post[] created = new Post[1];
        PostManager.uploadPost(image, author, caption, Arrays.asList(tags), false, new PostManager.PostCreateListener() {
            @Override
            public void onError() {
            }

            @Override
            public void onCreated(Post post) {
                created[0] = post;
            }
        });
        // Null if the upload reported an error instead.
        idle();
        return created[0];
    }

    /** A registered user, stored by the app's own sign-up write. */
    public static User signedUp(String uid, String name) {
        UserService.createUser(uid, name, uid + "@example.com", "", "google.com|app");
        // Read back from the database, so the result shows what the sign-up actually stored.
        return read("User/" + uid, User.class);
    }
}
