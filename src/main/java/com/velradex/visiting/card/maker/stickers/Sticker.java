package com.velradex.visiting.card.maker.stickers;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * One item on a StickerLayout. Its content is drawn in its own width x height box, and the
 * matrix places that box on the layer (move, zoom and rotation).
 */
public abstract class Sticker {

    /**
     * getMatrix returns this instance itself, so callers change the placement in place.
     */
    private final Matrix matrix = new Matrix();

    public Matrix getMatrix() {
        return matrix;
    }

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Draws the content in its own box, before the matrix is applied.
     */
    protected abstract void drawContent(Canvas canvas);

    public void draw(Canvas canvas) {
        // save and restore keep the matrix from affecting whatever is drawn after this sticker.
        canvas.save();
        canvas.concat(matrix);
        drawContent(canvas);
        canvas.restore();
    }

    /**
     * Corners on the layer, clockwise from the top-left: x0, y0, x1, y1, x2, y2, x3, y3.
     */
    public float[] getMappedCorners() {
        // For a 100 x 50 sticker moved by (20, 30), the corners are (20, 30), (120, 30), (120, 80)
        // and (20, 80).
        float[] corners = {0, 0, getWidth(), 0, getWidth(), getHeight(), 0, getHeight()};
        matrix.mapPoints(corners);
        return corners;
    }

    /**
     * Axis-aligned box around the sticker on the layer.
     */
    public RectF getMappedBounds() {
        RectF bounds = new RectF(0, 0, getWidth(), getHeight());
        // mapRect gives the bounds of the moved rectangle, so a rotated sticker's box is larger
        // than the sticker itself.
        matrix.mapRect(bounds);
        return bounds;
    }

    /**
     * Whether the layer point lies on the sticker. The point is mapped back into the sticker's
     * box, so a rotated sticker is hit only on its own area. A zero scale has no inverse and
     * contains nothing.
     */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
