// Stand-in for the StartApp SDK 3.x StartAppAd (com.startapp.android.publish), which Maven Central does not serve.
// No ad network is reached: a load tells its listener the ad failed, a show tells its listener the ad was not
// displayed (both on the main looper), and no video ever plays.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {

    public enum AdMode {
        REWARDED_VIDEO
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    public StartAppAd(Context context) {
    }

    /** There is no splash ad to turn off. */
    public static void disableSplash() {
    }

    /** Asks for an interstitial; none comes, and there is no listener to tell. */
    public void loadAd() {
    }

    public void loadAd(AdMode mode, final AdEventListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailedToReceiveAd(StartAppAd.this);
            }
        });
    }

    /** Returns whether an ad was shown: never. */
    public boolean showAd() {
        return false;
    }

    public boolean showAd(final AdDisplayListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.adNotDisplayed(StartAppAd.this);
            }
        });
        return false;
    }

    /** No video plays, so the listener is never called. */
    public void setVideoListener(VideoListener listener) {
    }
}
