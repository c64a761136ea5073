package com.velradex.visiting.card.maker.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.velradex.visiting.card.maker.R;
import com.velradex.visiting.card.maker.options.OfflineOptions;

/**
 * Full-width row of the card grid that shows a native ad once one has been put in its slot.
 */
public class AdViewHolder extends ItemViewHolder<Object, OfflineOptions> {

    private TextView headlineView;

    /**
     * The context is not kept; the headline view is looked up once here.
     */
    public AdViewHolder(Context context, View itemView, OfflineOptions listener) {
        super(itemView, listener);
        headlineView = itemView.findViewById(R.id.ad_headline);
    }

    /**
     * A slot still holding its placeholder shows nothing and takes no room. The grid measures a
     * row even when it is GONE, so the headline, which holds the row's margins, is hidden instead.
     */
    @Override
    public void bind(Object item, int position, int totalCount, boolean selectable) {
        if (item instanceof UnifiedNativeAd) {
            headlineView.setText(((UnifiedNativeAd) item).getHeadline());
            headlineView.setVisibility(View.VISIBLE);
        } else {
            // Clearing the text stops a recycled row from keeping an earlier ad's headline.
            headlineView.setText(null);
            headlineView.setVisibility(View.GONE);
        }
    }
}
