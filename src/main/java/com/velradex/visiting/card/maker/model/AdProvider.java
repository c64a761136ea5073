package com.velradex.visiting.card.maker.model;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Hands out the native ad that AdManager loaded.
 */
public class AdProvider {

    /**
     * Fixed at construction, so every call returns the same ad.
     */
    private final UnifiedNativeAd ad;

    public AdProvider(UnifiedNativeAd ad) {
        this.ad = ad;
    }

    public UnifiedNativeAd getAd() {
        return ad;
    }
}
