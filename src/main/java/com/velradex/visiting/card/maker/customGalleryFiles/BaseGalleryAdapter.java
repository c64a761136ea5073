/*
 * Base adapter holding the folder list and the index of the folder whose media is shown.
 */
package com.velradex.visiting.card.maker.customGalleryFiles;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

 abstract class BaseGalleryAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private List<Object> items = new ArrayList<>();
    private int selectedIndex = 0;
    List<Folder> folders = new ArrayList<>();

    /**
     * Returns the selected folder's live item list; this throws if the folder list is empty or the
     * index is out of range.
     */
    List<MediaItem> getSelectedMedia() {
        return folders.get(selectedIndex).getItems();
    }

    public int getItemsSize() {
        return items.size();
    }

    void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

}
