// Stand-in for Google Mobile Ads' UnifiedNativeAd: a native ad with its headline. The stand-in
// ad network never makes one.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public abstract String getHeadline();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
