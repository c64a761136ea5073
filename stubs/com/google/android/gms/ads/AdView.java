// Stand-in for Google Mobile Ads' AdView: an empty banner view; with no ad network here, a load
// shows nothing, so the banner takes no room.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest request) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs are ignored here, unlike the real view.
        setMeasuredDimension(0, 0);
    }
}
