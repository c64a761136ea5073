/*
 * Feeds a RecyclerView whose first cell is a color card and whose other cells are background
 * images loaded with Glide. selectedIndex holds the highlighted image cell. A tap on an image
 * waits 250 ms, then select() moves the highlight, reports the position to the hosting context as
 * a BackgroundSelectListener and redraws the old and new cells. A tap on the color card goes
 * straight to the context as a ColorClickListener, so the context passed in must implement both
 * interfaces. setSelectedIndex moves the highlight without calling the listener.
 */
package com.velradex.visiting.card.maker.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velradex.visiting.card.maker.R;

import java.util.ArrayList;

public class BackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<Object> backgrounds;
    /**
     * selectedIndex is the adapter position drawn highlighted, and previousIndex is the one before
     * the last change, kept so both cells can be redrawn; -1 means none.
     */
    private int selectedIndex, previousIndex;

    public BackgroundAdapter(Context context, ArrayList<Object> items, int index) {
        try {
            this.backgrounds = new ArrayList<>();
            selectedIndex = -1;
            previousIndex = -1;
            this.context = context;
            // The list built above is replaced by the caller's list itself, not a copy, so its
            // size is what getItemCount reports.
            backgrounds = items;
            // The index is an adapter position; position 0 is the color card, which is never drawn
            // highlighted.
            this.selectedIndex = index;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder holder = null;
        View layoutView;
        try {
            // Type 100 (position 0) gets the color layout; any other type gets the image layout.
            switch (type) {
                case 100:
                    layoutView = LayoutInflater.from(context).inflate(R.layout.color_bg_item, null);
                    holder = new ColorViewHolder(layoutView);
                    break;

                default:
                    layoutView = LayoutInflater.from(
                            context).inflate(R.layout.bg_item, parent, false);
                    holder = new BackgroundViewHolder(layoutView);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // If inflation throws, the exception is printed and null is returned.
        return holder;
    }

    // The first item is the color picker, all others are background images.
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 100;
        } else {
            return 101;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case 100:
                try {
                    ColorViewHolder vh = (ColorViewHolder) holder;
                    vh.card.setCardBackgroundColor(context.getResources().getColor(R.color.theme_color));

                    vh.card.setOnClickListener(view -> onColorClick(position, view));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 101:
                try {
                    BackgroundViewHolder vh = (BackgroundViewHolder) holder;
                    vh.card.setVisibility(View.VISIBLE);

                    // The image comes from the same position in the list, so element 0 of the list
                    // belongs to the color card and is never loaded as an image.
                    Glide.with(context)
                            .load(backgrounds.get(position))
                            .apply(RequestOptions.skipMemoryCacheOf(false).placeholder(R.drawable.loading_icon))
                            .into(vh.image);
                    // Both branches set a color so a recycled cell does not keep the highlight
                    // from an earlier position.
                    if (selectedIndex == position)
                        vh.card.setCardBackgroundColor(context.getResources().getColor(R.color.material16));
                    else
                        vh.card.setCardBackgroundColor(context.getResources().getColor(R.color.white_color));

                    // The position is captured when the cell is bound.
                    vh.image.setOnClickListener(view -> selectDelayed(position, view));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }

    private void selectDelayed(int position, View view) {
        // The Handler uses the looper of the calling thread, which is where the click listener
        // runs; select runs 250 ms after the tap.
        new Handler().postDelayed(() -> select(position), 250);
    }

    private void onColorClick(int position, View view) {
        ((ColorClickListener) context).onColorClick(position);
    }

    private void select(int position) {
        try {
            // Example: with 3 selected, tapping 5 sets previous to 3 and selected to 5, calls the
            // listener with 5, then redraws cells 5 and 3.
            previousIndex = selectedIndex;
            selectedIndex = position;
            ((BackgroundSelectListener)context).onBackgroundSelected(position);
            notifyItemChanged(selectedIndex);
            notifyItemChanged(previousIndex);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same highlight move as select, but the listener is not called and there is no delay.
     */
    public void setSelectedIndex(int index) {
        previousIndex = selectedIndex;
        selectedIndex = index;
        notifyItemChanged(selectedIndex);
        notifyItemChanged(previousIndex);
    }

    @Override
    public int getItemCount() {
        return backgrounds.size();
    }

    class BackgroundViewHolder extends RecyclerView.ViewHolder {
        private CardView card;
        private ImageView image;

        BackgroundViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_bg);
            card = itemView.findViewById(R.id.image_card_view);
        }
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {
        CardView card;

        ColorViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.color_bg_card);
        }
    }

    /**
     * The hosting context must implement this, because color-card taps cast the context to it.
     */
    public interface ColorClickListener {
        void onColorClick(int position);
    }

    /**
     * The hosting context must implement this; select casts the context to it before redrawing.
     */
    public interface BackgroundSelectListener {
        void onBackgroundSelected(int position);
    }
}
