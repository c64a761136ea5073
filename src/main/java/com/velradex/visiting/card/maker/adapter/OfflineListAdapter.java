/*
 * A GenericAdapter that shows only offline item cells, using the item layout's resource ID as the
 * view type. getItemViewType asks OfflineOptions.resolveFallback for a position's layout,
 * defaulting to the item layout when no options are set. Holder creation accepts just that layout.
 */
package com.velradex.visiting.card.maker.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velradex.visiting.card.maker.R;
import com.velradex.visiting.card.maker.options.OfflineOptions;
import com.velradex.visiting.card.maker.holder.ItemViewHolder;
import com.velradex.visiting.card.maker.holder.OfflineItemViewHolder;

public class OfflineListAdapter extends GenericAdapter {
    private Context context;

    public OfflineListAdapter(Context context, OfflineOptions options) {
        super(context, options);
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        if (getOptions() != null) {
            // The item layout is passed as the value resolveFallback can fall back to.
            return ((OfflineOptions) getOptions())
                    .resolveFallback(position, R.layout.offline_adapter_item);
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
        // If resolveFallback returns any ID other than the item layout, holder creation throws
        // IllegalArgumentException.
        switch (viewType) {
            case R.layout.offline_adapter_item:
                return new OfflineItemViewHolder(context, inflateItem(viewType, parent),
                        (OfflineOptions) getOptions());
            default:
                throw new IllegalArgumentException("Unexpected view type " + viewType);
        }
    }
}
