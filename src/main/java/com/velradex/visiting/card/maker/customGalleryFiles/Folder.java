/*
 * Groups the images of one media bucket under a name, a bucket id and a cover path. Equality and
 * hash use the bucket id and the name, which lets the loader find the existing folder for each
 * image row with contains and indexOf.
 */
package com.velradex.visiting.card.maker.customGalleryFiles;

import java.util.ArrayList;
import java.util.List;

public class Folder {
    private String name;
    private String bucketId;
    private String coverPath;
    private List<MediaItem> items = new ArrayList<>();


    void addItem(MediaItem item) {
        items.add(item);
    }

    void setDateAdded(long dateAdded) {
    }

    public String getName() {
        return name;
    }

    String getCoverPath() {
        return coverPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    List<String> getItemPaths() {
        // Builds a new list of paths in the order the items were added.
        List<String> pathList = new ArrayList<>(items.size());
        for (MediaItem item : items) {
            pathList.add(item.getPath());
        }
        return pathList;
    }

    /**
     * Returns the backing list itself, so callers see and change the folder's contents.
     */
    public List<MediaItem> getItems() {
        return items;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        try {
            if (!(obj instanceof Folder))
                return false;
            Folder other = (Folder) obj;
            // A null bucketId throws here; the exception is printed and the comparison falls
            // through, so folders with null ids match on name alone.
            try {
                if (!bucketId.equals(other.bucketId))
                    return false;
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (name == null || null == other)
                return false;

            return name.equals(other.name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    public int hashCode() {
        // Throws if bucketId or name is null.
        return 31 * bucketId.hashCode() + name.hashCode();
    }
}
