/*
 * Binds each image of the folder chosen in the base adapter into a grid cell, loads it with Glide
 * and passes taps to an optional listener. Positions index getSelectedMedia, and getItemCount
 * sizes the same list.
 */
package com.velradex.visiting.card.maker.customGalleryFiles;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velradex.visiting.card.maker.R;

import java.util.List;

/**
 * Grid of the selected folder's images. It shares the folders list with the folder adapter.
 */
class PhotoAdapter extends BaseGalleryAdapter<PhotoAdapter.PhotoViewHolder> {

    private Context context;
    /**
     * Stays null until setOnItemClickListener is called, and until then taps are dropped.
     */
    private OnItemClickListener listener;

    PhotoAdapter(Context context, List<Folder> folders) {
        this.context = context;
        this.folders = folders;
    }

    void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.photo_item, parent, false);
        return new PhotoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        MediaItem item = getSelectedMedia().get(position);
        // No Glide request is started for an activity that is finishing, but the click listener
        // below is still set.
        if (!(context instanceof Activity && ((Activity) context).isFinishing()))
            Glide.with(context).load(item.getPath()).into(holder.photoImage);
        holder.photoImage.setOnClickListener((view) -> onPhotoClick(position, item));
    }

    /**
     * No rows while the folders have not been loaded.
     */
    @Override
    public int getItemCount() {
        // This guard keeps getSelectedMedia from being asked for while no folder exists.
        return folders.isEmpty() ? 0 : getSelectedMedia().size();
    }

    private void onPhotoClick(int position, MediaItem item) {
        if (listener != null) {
            listener.onItemClick(position, item, 0, 1);
        }
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView photoImage;

        PhotoViewHolder(View itemView) {
            super(itemView);
            // The view is looked up once per holder, so binding does not search the view tree
            // again.
            photoImage = itemView.findViewById(R.id.iv_photo);
        }
    }
}
