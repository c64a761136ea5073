package com.velradex.visiting.card.maker.comparators;

import com.velradex.visiting.card.maker.sort.LastModifiedFileComparator;

import java.io.File;
import java.util.Comparator;

/**
 * Shared comparator constants for ordering saved image files.
 */
public class ImageFileComparators {

    /**
     * Oldest first; CreationsActivity reverses the list itself to show the newest first.
     */
    public static final Comparator<File> FILE_COMPARATOR = new LastModifiedFileComparator();
}
