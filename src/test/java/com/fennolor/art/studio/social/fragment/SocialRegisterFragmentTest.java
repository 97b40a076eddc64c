/*
 * Drives the register fragment inside a bare FragmentActivity under Robolectric. It clicks the
 * fragment's Google and Twitter rows, then checks three results: the callback reports success, a
 * record is written to the Realtime Database under User/<uid>, and AppState.currentUser is set.
 * Setup initialises Firebase, starts the manifest's init provider, hosts the fragment in a
 * container with a generated id, and idles the main looper. Each test feeds in a sign-in result,
 * idles again and reads the stored record back through storedUser. Teardown clears the Firebase
 * sign-in, AppState.currentUser and the Twitter test session, because all three are static and
 * would otherwise carry into the next test.
 */
package com.fennolor.art.studio.social.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;

import cas.man.suit.photo.editor.R;
import com.fennolor.art.studio.share.FragmentNavigator;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.socialconfig.AppState;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Job 28: the sign-in screen signs in with Google or Twitter and creates User/<uid>. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocialRegisterFragmentTest {
    private FragmentActivity activity;
    /**
     * Callback outcomes in arrival order; tests compare its toString, so "[success]" means exactly
     * one success and no failure.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void openTheScreen() {
        // The FirebaseAuth and FirebaseDatabase instances used later need a default app, so this
        // must run before the fragment is shown.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        // A device starts the manifest's providers with the app (Facebook's initialises its SDK);
        // Robolectric starts one when it is first asked for.
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("cas.man.suit.photo.editor.FacebookInitProvider").release();
        activity = Robolectric.setupActivity(FragmentActivity.class);
        FrameLayout container = new FrameLayout(activity);
        // The fragment is attached by container id, so the FrameLayout needs a unique id before
        // showRegisterFragment runs.
        container.setId(View.generateViewId());
        activity.setContentView(container);
        FragmentNavigator.showRegisterFragment(activity, new SocialRegisterFragment.RegisterCallback() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFailure() {
                results.add("failure");
            }
        }, container.getId());
        // The fragment transaction is posted to the main looper; without idling, the fragment's
        // views would not exist yet for findViewById in the tests.
        idle();
    }

    @After
    public void signOut() {
        // Sign-in state is static and survives between tests, so each piece is reset here.
        FirebaseAuth.getInstance().signOut();
        AppState.currentUser = null;
        TwitterLoginButton.setSessionForTest(null);
    }

    private static void idle() {
        // Robolectric's paused looper runs posted work only when idled; this runs everything
        // queued, including database listener callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static User storedUser(String uid) {
        // A one-element array lets the anonymous listener hand its value back to this method.
        final User[] user = new User[1];
        FirebaseDatabase.getInstance().getReference("User/" + uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                user[0] = snapshot.getValue(User.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The single-value callback arrives through the main looper, so idling first is needed; if
        // no record exists, or onCancelled fires, null is returned.
        idle();
        return user[0];
    }

    /** The account Google's sign-in screen hands back, with an ID token whose claims name it. */
    private static GoogleSignInAccount googleAccount() {
        String claims = "{\"sub\":\"g-42\",\"name\":\"Ann\",\"email\":\"ann@example.com\"}";
        // The ID token is three dot-separated segments; only the middle one carries the claims,
        // base64url-encoded without padding or line breaks as in a JWT.
        String idToken = "e30." + Base64.encodeToString(claims.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".sig";
        Parcel parcel = Parcel.obtain();
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 3);
        SafeParcelWriter.writeString(parcel, 2, "g-42", false);
        SafeParcelWriter.writeString(parcel, 3, idToken, false);
        SafeParcelWriter.writeString(parcel, 4, "ann@example.com", false);
        SafeParcelWriter.writeString(parcel, 5, "Ann", false);
        SafeParcelWriter.writeTypedList(parcel, 10, new ArrayList<com.google.android.gms.common.api.Scope>(), false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        parcel.setDataPosition(0);
        // The account is built through its own Parcelable CREATOR, so the parcel must be laid out
        // as that creator reads it; rewinding to position 0 first makes reading start at the
        // object header.
        GoogleSignInAccount account = GoogleSignInAccount.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return account;
    }

    @Test
    public void googleSignInCreatesTheUser() {
        activity.findViewById(R.id.rlt_social_register_google).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // The sign-in request must be addressed to this app's own package.
        assertEquals(activity.getPackageName(), signIn.intent.getPackage());

        Intent result = new Intent().putExtra("googleSignInAccount", googleAccount())
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // Delivers RESULT_OK for the same intent the fragment started, so the result is matched to
        // that request.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, result);
        idle();

        assertEquals("[success]", results.toString());
        User user = storedUser("g-42");
        assertEquals("Ann", user.displayName);
        assertEquals("ann@example.com", user.email);
        // providerId joins the provider and the app package with "|", here "google.com|" followed
        // by the package name.
        assertEquals("google.com|" + activity.getPackageName(), user.providerId);
        assertEquals("g-42", AppState.currentUser.userId);
        // After a successful sign-in the fragment is no longer attached to the activity.
        assertNull(FragmentNavigator.getRegisterFragment(activity));
    }

    @Test
    public void twitterSignInNeedsTheTwitterAppAndCreatesTheUser() {
        activity.findViewById(R.id.rlt_social_register_twitter).performClick();
        idle();
        // With the Twitter app absent, the click yields neither a success nor a failure callback.
        assertEquals(0, results.size());

        PackageInfo twitter = new PackageInfo();
        twitter.packageName = activity.getString(R.string.twitter_package);
        // Registers a package named by the twitter_package string in the shadow PackageManager, so
        // the second click finds it installed.
        shadowOf(activity.getPackageManager()).installPackage(twitter);
        // The uid checked below, 77, is the part of this token before the dash.
        TwitterLoginButton.setSessionForTest(new TwitterSession(new TwitterAuthToken("77-token", "secret")));
        activity.findViewById(R.id.rlt_social_register_twitter).performClick();
        idle();

        assertEquals("[success]", results.toString());
        // Same providerId form as for Google, with "twitter.com" as the provider.
        assertEquals("twitter.com|" + activity.getPackageName(), storedUser("77").providerId);
        assertEquals("77", AppState.currentUser.userId);
    }
}
