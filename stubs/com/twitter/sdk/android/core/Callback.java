// Stand-in for Twitter Kit's Callback (com.twitter.sdk.android:twitter-core), which Maven Central does not serve:
// the outcome of a Twitter sign-in.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
