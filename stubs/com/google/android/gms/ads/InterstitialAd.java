// Stand-in for Google Mobile Ads' InterstitialAd: there is no ad network here, so a load never
// completes, isLoaded() stays false and no listener is ever called.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Never shows anything here.
     */
    public void show() {
    }
}
