// Stand-in for Twitter Kit's TwitterAuthToken (com.twitter.sdk.android:twitter-core), which Maven Central does not
// serve: the OAuth token and secret of a signed-in account.
package com.twitter.sdk.android.core;

public class TwitterAuthToken {

    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
