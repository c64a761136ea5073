package com.velradex.visiting.card.maker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapLoader {

    /**
     * Longest side a loaded photo may keep; larger files are decoded at a power-of-two fraction.
     */
    private static final int MAX_SIZE = 1024;

    /**
     * Null when the file can't be decoded.
     */
    public static Bitmap loadBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: only the size lands in options, and no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // A 3000x2000 file ends at 4 and decodes near 750x500. An unreadable file reports size -1,
        // which leaves 1.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
