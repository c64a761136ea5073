package com.velradex.visiting.card.maker.ads;

import android.content.Context;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.velradex.visiting.card.maker.R;
import com.velradex.visiting.card.maker.model.AdProvider;

/**
 * Loads native ads for the card list as soon as it is made. The last one made is the one
 * getInstance returns, so it should be made with the app context.
 */
public class AdManager {

    private static AdManager instance;
    private final Context context;
    private AdProvider adProvider;

    public AdManager(Context context) {
        this.context = context;
        // Set before loading, so getInstance returns this object even while its ad is pending;
        // each new manager replaces the last.
        instance = this;
        loadNativeAd();
    }

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * Null until a native ad has loaded.
     */
    public AdProvider getAdProvider() {
        // Loading is asynchronous, so callers must handle null after construction.
        return adProvider;
    }

    private void loadNativeAd() {
        try {
            AdLoader.Builder builder = new AdLoader.Builder(context, context.getString(R.string.recycler_native));
            builder.forUnifiedNativeAd(this::onNativeAdLoaded);
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
            // The device named by R.string.test_device is served test ads.
            builder.build().loadAd(new AdRequest.Builder().addTestDevice(context.getString(R.string.test_device)).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        try {
            // Set only when the loader delivers an ad; until then getAdProvider returns null.
            adProvider = new AdProvider(unifiedNativeAd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
