// Stand-in for Firebase Auth's AuthCredential, which no registry serves: a provider's id and the
// tokens it gave for the signed-in account.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String token;
    final String secret;

    AuthCredential(String provider, String token, String secret) {
        this.provider = provider;
        this.token = token;
        this.secret = secret;
    }
}
