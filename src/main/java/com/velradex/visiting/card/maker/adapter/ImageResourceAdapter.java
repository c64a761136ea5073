/*
 * Shows drawable resource IDs for one element category, loading each with Glide into a holder
 * whose layout depends on the category. configure keeps the context and inflater and picks the
 * item layout. A tap on an image reports its position to the context through the listener
 * interface for that category, so the context must implement it. TEXT_LOGOS also reports the
 * styleIndex given at construction, and a BGS tap calls no listener.
 */
package com.velradex.visiting.card.maker.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velradex.visiting.card.maker.ElementTypes;
import com.velradex.visiting.card.maker.R;

public class ImageResourceAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private Integer[] items;
    private Context context;
    private ElementTypes.Category type;
    /**
     * layoutRes is set by configure; styleIndex stays 0 when the three-argument constructor is
     * used.
     */
    private int layoutRes, styleIndex;

    public ImageResourceAdapter(Context context, ElementTypes.Category type, Integer[] items) {
        try {
            this.items = items;
            this.type = type;
            configure(context, type);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public ImageResourceAdapter(Context context, ElementTypes.Category type, Integer[] items, int style) {
        try {
            this.items = items;
            this.type = type;
            styleIndex = style;
            configure(context, type);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An exception here, such as a ClassCastException when the context lacks the listener, is
     * printed and the tap is ignored.
     */
    private void handleClick(int position, View view) {
        try {
            // FRAMES also goes through StickerListener, so frames and stickers reach the same
            // callback with the position.
            if (type == ElementTypes.Category.STICKERS) {
                ((StickerListener) context).onStickerSelected(position);
            } else if (type == ElementTypes.Category.LINES) {
                ((LineListener) context).onLineSelected(position);
            } else if (type == ElementTypes.Category.LOGOS) {
                ((LogoListener) context).onLogoSelected(position);
            } else if (type == ElementTypes.Category.TEXT_LOGOS) {
                ((TextLogoListener) context).onTextLogoSelected(position, styleIndex);
            } else if (type == ElementTypes.Category.FRAMES) {
                ((StickerListener) context).onStickerSelected(position);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void configure(Context context, ElementTypes.Category type) {

        inflater = LayoutInflater.from(context);
        this.context = context;
        this.type = type;
        try {
            // A category not listed here leaves layoutRes at 0.
            switch (type) {
                case BGS:
                    layoutRes = R.layout.bg_item;
                    break;

                case STICKERS:
                    layoutRes = R.layout.symbol_item;
                    break;

                case LINES:
                    layoutRes = R.layout.lines_item;
                    break;

                case LOGOS:
                    layoutRes = R.layout.logos_item;
                    break;

                case TEXT_LOGOS:
                    layoutRes = R.layout.txt_logos_item;
                    break;

                case FRAMES:
                    layoutRes = R.layout.frames_item;
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Each of the six categories configure handles returns the array length; any other
        // category gives 0 items, so no holder is ever created with an unset layout.
        return type == ElementTypes.Category.BGS ? items.length :
                type == ElementTypes.Category.STICKERS ? items.length :
                        type == ElementTypes.Category.LINES ? items.length :
                                type == ElementTypes.Category.LOGOS ? items.length :
                                        type == ElementTypes.Category.TEXT_LOGOS ? items.length :
                                                type == ElementTypes.Category.FRAMES ? items.length : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        ImageViewHolder vh = (ImageViewHolder) holder;
        bindImage(vh, position);
    }

    public void bindImage(ImageViewHolder holder, @SuppressLint("RecyclerView") int position) {

        try {

            // Each item is a drawable resource ID, which Glide loads directly.
            Glide.with(context)
                    .load(items[position])
                    .placeholder(R.drawable.loading_icon)
                    .into(holder.image);

            // The position is captured at bind time and passed to handleClick.
            holder.image.setOnClickListener(view -> handleClick(position, view));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public ImageViewHolder createImageViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(layoutRes, parent, false);
        return new ImageViewHolder(itemView);
    }

    public interface LineListener {
        void onLineSelected(int lineIndex);
    }

    public interface StickerListener {
        void onStickerSelected(int stickerIndex);
    }

    public interface TextLogoListener {
        void onTextLogoSelected(int logoIndex, int styleIndex);
    }

    public interface LogoListener {
        void onLogoSelected(int logoIndex);
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        ImageViewHolder(View itemView) {
            super(itemView);
            // The image is looked up by img_bg in whatever layout the category chose, so every one
            // of those layouts needs a view with that ID.
            image = itemView.findViewById(R.id.img_bg);
        }
    }
}
