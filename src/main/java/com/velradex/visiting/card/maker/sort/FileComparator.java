/*
 * Base comparator for files whose string form is the concrete subclass's simple name.
 */
package com.velradex.visiting.card.maker.sort;

import java.io.File;
import java.util.Comparator;

abstract class FileComparator implements Comparator<File> {

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }
}
