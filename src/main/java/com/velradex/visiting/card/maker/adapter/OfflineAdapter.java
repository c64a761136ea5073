/*
 * A GenericAdapter that mixes offline item cells with ad cells, using layout resource IDs directly
 * as view types. getItemViewType asks OfflineOptions.resolveLayout which of the two layouts a
 * position gets, and uses the item layout when no options are set. createItemViewHolder then
 * inflates that same ID and builds the matching holder, passing the context and the options.
 */
package com.velradex.visiting.card.maker.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velradex.visiting.card.maker.R;
import com.velradex.visiting.card.maker.options.OfflineOptions;
import com.velradex.visiting.card.maker.holder.AdViewHolder;
import com.velradex.visiting.card.maker.holder.ItemViewHolder;
import com.velradex.visiting.card.maker.holder.OfflineItemViewHolder;

public class OfflineAdapter extends GenericAdapter {

    private Context context;

    public OfflineAdapter(Context context, OfflineOptions options) {
        super(context, options);
        this.context = context;
    }

    // The options decide whether a position shows an item or an ad.
    @Override
    public int getItemViewType(int position) {
        if (getOptions() != null) {
            // Example: a position the options give grid_ad_view becomes an AdViewHolder; every
            // other position becomes an OfflineItemViewHolder.
            return ((OfflineOptions) getOptions()).resolveLayout(position, 
                    R.layout.offline_adapter_item, R.layout.grid_ad_view);
        } else {
            return R.layout.offline_adapter_item;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public ItemViewHolder<Object, OfflineOptions> createItemViewHolder(ViewGroup parent, int viewType) {
        // Switching on layout IDs works because the view type is itself the layout to inflate; any
        // other ID throws IllegalArgumentException.
        switch (viewType) {
            case R.layout.offline_adapter_item:
                return new OfflineItemViewHolder(context, inflateItem(viewType, parent),
                        (OfflineOptions) getOptions());
            case R.layout.grid_ad_view:
                return new AdViewHolder(context, inflateItem(viewType, parent),
                        (OfflineOptions) getOptions());
            default:
                throw new IllegalArgumentException("Unexpected view type " + viewType);
        }
    }
}
