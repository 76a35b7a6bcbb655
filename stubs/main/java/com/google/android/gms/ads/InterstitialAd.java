// Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads; no registry serves it).
// No ad is ever loaded, so show() is never reached through isLoaded().
package com.google.android.gms.ads;

public class InterstitialAd {

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
