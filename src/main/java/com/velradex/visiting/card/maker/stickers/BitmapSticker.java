/*
 * Uses the bitmap's pixel size as the sticker box, so placement, hit testing and the selection
 * border all follow the matrix applied to that box.
 */
package com.velradex.visiting.card.maker.stickers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A sticker that shows one bitmap at its own size.
 */
public class BitmapSticker extends Sticker {

    private final Bitmap bitmap;
    /**
     * Filtering smooths the bitmap when the matrix scales or rotates it.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public BitmapSticker(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // Drawn at the origin because the base class has already applied the matrix.
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }
}
