// Stand-in for Firebase Auth's FirebaseAuth, which no registry serves. Signing in with a credential
// makes the credential's account the current user, with no server: a Google ID token's claims (sub,
// name, email, picture), the Facebook SDK's current access token and profile when the token is
// theirs, or the user id that leads a Twitter access token ("<id>-..."). A credential that names no
// account fails the task. The user lasts until signOut or a new app (process).
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

public class FirebaseAuth {
    private static FirebaseApp owner;
    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (owner != app) {
            owner = app;
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /**
     * The returned task is already complete, whereas Firebase's completes later, after a server
     * round trip.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<AuthResult> signIn = new TaskCompletionSource<>();
        try {
            FirebaseUser user = userOf(credential);
            synchronized (this) {
                currentUser = user;
            }
            signIn.setResult(new AuthResult() {
            });
        } catch (Exception e) {
            signIn.setException(new IllegalArgumentException(
                    "The supplied auth credential is malformed or has expired: " + e.getMessage(), e));
        }
        return signIn.getTask();
    }

    private static FirebaseUser userOf(AuthCredential credential) throws Exception {
        String token = credential.token;
        if (token == null) {
            throw new IllegalArgumentException("no token");
        }
        if (GoogleAuthProvider.PROVIDER_ID.equals(credential.provider)) {
            String[] parts = token.split("\\.");
            if (parts.length < 2) {
                throw new IllegalArgumentException("the ID token is not a JWT");
            }
            JSONObject claims = new JSONObject(new String(
                    Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), "UTF-8"));
            String picture = claims.optString("picture", null);
            return new FirebaseUser(claims.getString("sub"), claims.optString("name", null),
                    claims.optString("email", null), picture == null ? null : Uri.parse(picture), credential.provider);
        }
        if (FacebookAuthProvider.PROVIDER_ID.equals(credential.provider)) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken == null || !token.equals(accessToken.getToken())) {
                throw new IllegalArgumentException("the access token is not the Facebook SDK's current one");
            }
            Profile profile = Profile.getCurrentProfile();
            boolean own = profile != null && accessToken.getUserId().equals(profile.getId());
            return new FirebaseUser(accessToken.getUserId(), own ? profile.getName() : null, null,
                    own ? profile.getProfilePictureUri(200, 200) : null, credential.provider);
        }
        int dash = token.indexOf('-');
        if (dash <= 0 || credential.secret == null) {
            throw new IllegalArgumentException("the Twitter token names no user");
        }
        return new FirebaseUser(token.substring(0, dash), null, null, null, credential.provider);
    }
}
