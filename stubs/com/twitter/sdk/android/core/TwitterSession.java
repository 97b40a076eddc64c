// Stand-in for Twitter Kit's TwitterSession (com.twitter.sdk.android:twitter-core), which Maven Central does not
// serve: a signed-in Twitter account's token.
package com.twitter.sdk.android.core;

public class TwitterSession {

    private final TwitterAuthToken authToken;

    public TwitterSession(TwitterAuthToken authToken) {
        this.authToken = authToken;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }
}
