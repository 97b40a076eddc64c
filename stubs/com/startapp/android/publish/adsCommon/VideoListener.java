// Stand-in for the StartApp SDK 3.x VideoListener (com.startapp.android.publish), which Maven Central does not serve.
package com.startapp.android.publish.adsCommon;

public interface VideoListener {
    void onVideoCompleted();
}
