/*
 * Shows one image in a card inside a RecyclerView list and reports clicks to an OfflineOptions
 * listener. bind loads the item with Glide and sets the click handler. A click waits 250 ms, then
 * notifyClick passes the current adapter position and the bound total count to the listener.
 */
package com.velradex.visiting.card.maker.holder;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.velradex.visiting.card.maker.R;
import com.velradex.visiting.card.maker.options.OfflineOptions;

public class OfflineItemViewHolder extends ItemViewHolder<Object, OfflineOptions> {

    private ImageView imageView;
    private CardView cardView;
    private Context context;

    public OfflineItemViewHolder(Context context, View itemView, OfflineOptions listener) {
        super(itemView, listener);
        this.context = context;
        initViews();
    }

    /**
     * The views are looked up once per holder and reused across every bind.
     */
    private void initViews() {
        imageView = itemView.findViewById(R.id.online_img_view);
        cardView = itemView.findViewById(R.id.image_card_view);
        cardView.setContentDescription(context.getString(R.string.app_name));
    }

    private void onItemClick(final int totalCount, View view) {
        // The click is reported 250 ms later on this thread's Looper, with the total count
        // captured at bind time.
        new Handler().postDelayed(() -> notifyClick(totalCount), 250);
    }

    /**
     * The adapter position is read when the delayed callback fires, so it reflects moves made
     * after the click. It is RecyclerView.NO_POSITION (-1) if the item was removed in the
     * meantime.
     */
    private void notifyClick(int totalCount) {
        if (getListener() != null) {
            getListener().onItemClick(getAdapterPosition(), totalCount);
        }
    }

    @Override
    public void bind(Object item, int position, int totalCount, boolean selectable) {
        try {

            // skipMemoryCache makes each bind load the image again instead of taking it from
            // memory, and the placeholder shows until the image arrives.
            Glide.with(context)
                    .load(item)
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.visiting_card_loading)
                    .into(imageView);

            // Setting the listener again on each bind keeps totalCount current when the holder is
            // recycled.
            cardView.setOnClickListener(v -> onItemClick(totalCount, v));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
