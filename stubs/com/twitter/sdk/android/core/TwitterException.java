// Stand-in for Twitter Kit's TwitterException (com.twitter.sdk.android:twitter-core), which Maven Central does not
// serve.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
