/*
 * Shows one card per folder, with its cover loaded through Glide and its name, and draws a border
 * on the selected row. A tap records the previous and the new selection, tells the listener, and
 * rebinds both rows so that only the new one keeps the border. The folder list is held by
 * reference, so changes its owner makes show up after a notify call.
 */
package com.velradex.visiting.card.maker.customGalleryFiles;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velradex.visiting.card.maker.R;

import java.util.List;

class FolderAdapter extends RecyclerView.Adapter {

    private List<Folder> folders;
    private Context context;
    private int selectedPosition;
    private int previousPosition;
    private OnFolderSelectedListener listener;

    FolderAdapter(Context context, List<Folder> folders) {
        this.context = context;
        this.folders = folders;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFolderViewHolder(parent, viewType);
    }


    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * The given context must implement OnFolderSelectedListener, otherwise the cast throws
     * ClassCastException.
     */
    void setListener(Context context) {
        listener = (OnFolderSelectedListener) context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((FolderViewHolder) holder, position);
    }

    public interface OnFolderSelectedListener {
        void onFolderSelected(int position);
    }

    class FolderViewHolder extends RecyclerView.ViewHolder {

        ImageView coverImage;

        TextView nameText;
        CardView cardView;
        LinearLayout borderLayout;

        FolderViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_dir_cover);
            nameText = itemView.findViewById(R.id.tv_dir_name);
            cardView = itemView.findViewById(R.id.folder_card_view);
            borderLayout = itemView.findViewById(R.id.border_layout);
        }

        private void bindFolder(Folder folder) {
            // Binding is skipped while the hosting activity is finishing, so no image load starts
            // for a closing screen.
            if (context instanceof Activity && ((Activity) context).isFinishing())
                return;
            Glide.with(context).load(folder.getCoverPath()).into(coverImage);
            nameText.setText(folder.getName());
        }
    }

    public void bindViewHolder(FolderViewHolder holder, int position) {
        holder.bindFolder(folders.get(position));

        // Resource 0 removes the background, which clears the border from rows that are not
        // selected.
        holder.borderLayout.setBackgroundResource(selectedPosition == position ? R.drawable.selected_folder_border : 0);

        // The click listener keeps the position the row had when it was bound.
        holder.cardView.setOnClickListener((view) -> onFolderClick(position, view));

    }

    @Override
    public long getItemId(int position) {
        return folders.get(position).hashCode();
    }

    public FolderViewHolder createFolderViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_directory, parent, false);
        return new FolderViewHolder(itemView);
    }

    private void onFolderClick(int position, View view) {
        if (listener != null) {
            // Example: with row 0 selected, tapping row 3 sets previous to 0 and selected to 3,
            // and rows 3 and 0 are redrawn. Clicks do nothing until setListener has been called.
            previousPosition = selectedPosition;
            selectedPosition = position;
            listener.onFolderSelected(position);
            notifyItemChanged(selectedPosition);
            notifyItemChanged(previousPosition);
        }
    }

    void resetSelection() {
        selectedPosition = 0;
        notifyItemChanged(0);
    }

}
