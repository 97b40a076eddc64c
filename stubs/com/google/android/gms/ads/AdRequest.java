// Stand-in for the Google Mobile Ads (AdMob) AdRequest (com.google.android.gms:play-services-ads), which Maven
// Central does not serve: a request with no targeting.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
