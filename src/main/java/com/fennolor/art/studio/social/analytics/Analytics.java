package com.fennolor.art.studio.social.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends the app's events to Firebase Analytics. An event's value goes in the "value" parameter.
 */
public class Analytics {

    public static void logEvent(Context context, String event) {
        logEvent(context, event, null);
    }

    public static void logEvent(Context context, String event, String value) {
        Bundle params = new Bundle();
        // With a null value the event is sent with an empty bundle.
        if (value != null) {
            params.putString("value", value);
        }
        FirebaseAnalytics.getInstance(context).logEvent(event, params);
    }

    /**
     * shown: the rating prompt was shown; rated: the user chose to rate.
     */
    public static void trackRatingPrompt(Context context, boolean shown, boolean rated) {
        Bundle params = new Bundle();
        // One event name for every combination; the two flags tell them apart.
        params.putBoolean("shown", shown);
        params.putBoolean("rated", rated);
        FirebaseAnalytics.getInstance(context).logEvent("RatingPrompt", params);
    }

    /**
     * One step of the meme funnel: the make-meme screen opened, a meme saved, or a meme posted.
     */
    public static void trackMemeFunnel(Context context, boolean opened, boolean saved, boolean posted) {
        Bundle params = new Bundle();
        // One step is normally true per call, but nothing here stops several flags being true
        // together.
        params.putBoolean("opened", opened);
        params.putBoolean("saved", saved);
        params.putBoolean("posted", posted);
        FirebaseAnalytics.getInstance(context).logEvent("MemeFunnel", params);
    }

    public static void setUser(Context context, String userId) {
        // Applies to events logged after this call.
        FirebaseAnalytics.getInstance(context).setUserId(userId);
    }
}
