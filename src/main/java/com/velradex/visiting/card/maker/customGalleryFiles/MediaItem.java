/*
 * Holds one image's media id and file path.
 */
package com.velradex.visiting.card.maker.customGalleryFiles;

public class MediaItem {
    private int mediaId;
    private String path;

    private int position;

    public MediaItem() {
    }

    public MediaItem(int mediaId, String path) {
        this.mediaId = mediaId;

        this.path = path;

    }

    /**
     * Items are equal when their media ids match, and the path is not compared; hashCode returns
     * the id to stay consistent with this.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof MediaItem)) return false;
        final MediaItem other = (MediaItem) obj;
        if (mediaId != other.mediaId) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return mediaId;
    }

    public String getPath() {
        return path;
    }

    int getPosition() {
        return position;
    }
}
