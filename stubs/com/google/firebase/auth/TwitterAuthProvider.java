// Stand-in for Firebase Auth's TwitterAuthProvider, which no registry serves.
package com.google.firebase.auth;

public class TwitterAuthProvider {
    static final String PROVIDER_ID = "twitter.com";

    public static AuthCredential getCredential(String token, String secret) {
        return new AuthCredential(PROVIDER_ID, token, secret);
    }
}
