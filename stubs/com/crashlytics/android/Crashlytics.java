// Stand-in for Crashlytics 2.x (com.crashlytics.android.Crashlytics), which no registry serves: it
// reports nothing and writes its calls to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "user identifier: " + identifier);
    }
}
