/*
 * Callback for a tapped media item, giving its position, the item, the selection mode and the
 * limit.
 */
package com.velradex.visiting.card.maker.customGalleryFiles;

public interface OnItemClickListener {
    void onItemClick(int position, MediaItem item, int selectedMode, int maxSelection);
}
