// Stand-in for the StartApp SDK 3.x Ad (com.startapp.android.publish), which Maven Central does not serve: the ad a
// listener is told about.
package com.startapp.android.publish.adsCommon;

public class Ad {
}
