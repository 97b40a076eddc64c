/*
 * Starts the ad SDK, analytics and a background status service, and resets the shared sign-in
 * state. After a fixed delay it closes itself and opens the main screen. The delayed step is the
 * activity's own run, posted on the main looper.
 */
package com.fennolor.art.studio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.ads.AdKeys;
import com.fennolor.art.studio.data.MediaUtils;
import com.fennolor.art.studio.service.StatusService;
import com.fennolor.art.studio.social.socialconfig.AppState;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class SplashActivity extends Activity implements Runnable {

    /**
     * Splash length in milliseconds: 2000, so the main screen opens about two seconds after
     * onCreate.
     */
    private final int splashDelayMs = 2000;

    private Handler handler;
    private boolean delayElapsed;
    private boolean connectionLost;
    private boolean offlineMode;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        StartAppSDK.init(this, AdKeys.getPrimaryKey(this), false);
        StartAppAd.disableSplash();
        setContentView(R.layout.activity_splash);
        FirebaseAnalytics.getInstance(this);


        startService(new Intent(getApplicationContext(), StatusService.class));

        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(this, splashDelayMs);
        AppState.authData = null;
        AppState.currentUser = null;
        if (!MediaUtils.isNetworkAvailable(this)) {
            offlineMode = true;
            connectionLost = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending run, so a splash destroyed before the delay ends cannot open the main
        // screen.
        handler.removeCallbacks(this);
        super.onDestroy();
    }

    @Override
    public void run() {
        delayElapsed = true;
        navigateToMain();
    }

    private void navigateToMain() {
        // Finishing takes the splash off the back stack, so Back from the main screen does not
        // return here.
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }
}
