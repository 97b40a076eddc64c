// Stand-in for Firebase Auth's FirebaseUser, which no registry serves: the signed-in account as
// its provider describes it.
package com.google.firebase.auth;

import android.net.Uri;

import java.util.Collections;
import java.util.List;

public class FirebaseUser {
    private final String uid;
    private final String displayName;
    private final String email;
    private final Uri photoUrl;
    private final String provider;

    FirebaseUser(String uid, String displayName, String email, Uri photoUrl, String provider) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
        this.provider = provider;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /** The ids of the providers the user signed in with, e.g. "google.com". */
    public List<String> getProviders() {
        return Collections.singletonList(provider);
    }
}
