package com.velradex.visiting.card.maker.sort;

import java.io.File;

/**
 * Orders files by last-modified time, oldest first.
 */
public class LastModifiedFileComparator extends FileComparator {

    @Override
    public int compare(File first, File second) {
        // Long.compare avoids the overflow that subtracting and casting to int could cause.
        return Long.compare(first.lastModified(), second.lastModified());
    }
}
