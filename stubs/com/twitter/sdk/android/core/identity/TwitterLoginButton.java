// Stand-in for Twitter Kit's TwitterLoginButton (com.twitter.sdk.android:twitter-core), which Maven Central does
// not serve. No Twitter sign-in is reachable: a click reports failure to the callback on the main looper. Only a
// test may hand it a session (setSessionForTest), which a click then reports as a successful sign-in.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {

    private static TwitterSession testSession;
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context) {
        this(context, null);
    }

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public TwitterLoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    /** For tests only: the session the next sign-ins give; null makes them fail again. */
    public static void setSessionForTest(TwitterSession session) {
        testSession = session;
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    /** No sign-in screen is started, so there is no result to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void signIn() {
        final Callback<TwitterSession> target = callback;
        final TwitterSession session = testSession;
        // A click without a callback does nothing here, while Twitter Kit throws
        // IllegalStateException.
        if (target == null) {
            return;
        }
        // No authorization screen opens here, unlike Twitter Kit; only the test session or a
        // failure is posted.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (session != null) {
                    target.success(new Result<>(session));
                } else {
                    target.failure(new TwitterException("Twitter sign-in is not available"));
                }
            }
        });
    }
}
