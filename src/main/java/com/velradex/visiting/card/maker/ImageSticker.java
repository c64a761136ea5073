package com.velradex.visiting.card.maker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * One bitmap over the card, in a view that covers the whole card. One finger drags it, two
 * fingers zoom and rotate it. In edit it shows a frame with a red delete mark on the top-left
 * corner and, for flippable stickers, a blue flip mark on the top-right corner. A down outside
 * the bitmap and the marks is not consumed, so it reaches the views underneath.
 */
public class ImageSticker extends View {

    /**
     * A down on the bitmap starts DRAG and a second finger starts ZOOM; any finger lifting returns
     * to NONE.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;

    /**
     * Alpha of the bitmap, 0 (transparent) to 255 (opaque).
     */
    public int opacity = 255;
    /**
     * The scale seek bar's value for this sticker: scale * 50.
     */
    public int scaleProgress = 50;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final float markRadius;
    private final int areaWidth;
    private final int areaHeight;
    private Bitmap bitmap;
    private boolean isFlip;
    private boolean inEdit;
    private ImageStickerListener listener;
    /**
     * Bitmap centre on the view.
     */
    private float centerX;
    private float centerY;
    /**
     * Scale that fits the bitmap into half the area; the user's scale multiplies it.
     */
    private float baseScale;
    /**
     * The user's multiplier over baseScale, 1 at progress 50. A pinch keeps it between 1/50 and 2.
     */
    private float scale = 1f;
    private float rotation;
    private int mode = MODE_NONE;
    private float lastX;
    private float lastY;
    private float startDistance;
    private float startAngle;
    private float startScale;
    private float startRotation;

    /**
     * width and height are the area the sticker starts centred in.
     */
    public ImageSticker(Context context, int width, int height) {
        super(context);
        areaWidth = width;
        areaHeight = height;
        centerX = width / 2f;
        centerY = height / 2f;
        float density = getResources().getDisplayMetrics().density;
        // Also the touch radius of both marks, so 36 px on a density-3 screen.
        markRadius = 12 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(density);
        framePaint.setColor(Color.GRAY);
        markLinePaint.setStyle(Paint.Style.STROKE);
        markLinePaint.setStrokeWidth(2 * density);
        markLinePaint.setStrokeCap(Paint.Cap.ROUND);
        markLinePaint.setColor(Color.WHITE);
    }

    /**
     * isFlip decides whether the flip mark is shown.
     */
    public void setBitmap(Bitmap bitmap, boolean isFlip) {
        this.bitmap = bitmap;
        this.isFlip = isFlip;
        // Example: a 1000x600 area and a 400x400 bitmap give min(1.25, 0.75) = 0.75, so the
        // sticker starts 300 px wide. The bitmap must be non-null.
        baseScale = Math.min(areaWidth / 2f / bitmap.getWidth(), areaHeight / 2f / bitmap.getHeight());
        invalidate();
    }

    /**
     * Replaces the bitmap with its mirrored copy, keeping position, scale and rotation.
     */
    public void setFlipBitmap(Bitmap bitmap) {
        // baseScale is not recomputed, so the copy needs the old bitmap's size to keep the same
        // on-screen size.
        this.bitmap = bitmap;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public float getScaleValues() {
        return scale;
    }

    public void setScaleProgress(int progress) {
        scaleProgress = progress;
        // Nothing is clamped here. Progress 0 gives scale 0, which hides the bitmap and leaves it
        // untouchable because the matrix can't be inverted.
        scale = progress / 50f;
        invalidate();
    }

    public void setOperationListener(ImageStickerListener listener) {
        this.listener = listener;
    }

    /**
     * Centre, then scale, rotation and position.
     */
    private void updateMatrix() {
        // Order matters: moving the bitmap's centre to the origin first makes scaling and rotation
        // turn about its middle, before it is placed at centerX, centerY.
        matrix.setTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(baseScale * scale, baseScale * scale);
        matrix.postRotate(rotation);
        matrix.postTranslate(centerX, centerY);
    }

    /**
     * Corners on the view, clockwise from the top-left: x0, y0, x1, y1, x2, y2, x3, y3.
     */
    private float[] mappedCorners() {
        float[] corners = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(corners);
        return corners;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing before setBitmap throws on the null bitmap; the catch leaves the view blank.
        try {
            updateMatrix();
            bitmapPaint.setAlpha(opacity);
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
            if (inEdit) {
                drawFrame(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void drawFrame(Canvas canvas) {
        float[] corners = mappedCorners();
        Path path = new Path();
        path.moveTo(corners[0], corners[1]);
        path.lineTo(corners[2], corners[3]);
        path.lineTo(corners[4], corners[5]);
        path.lineTo(corners[6], corners[7]);
        path.close();
        canvas.drawPath(path, framePaint);
        // The marks sit on the mapped corners, so they follow the bitmap's rotation.
        drawDeleteMark(canvas, corners[0], corners[1]);
        if (isFlip) {
            drawFlipMark(canvas, corners[2], corners[3]);
        }
    }

    private void drawDeleteMark(Canvas canvas, float cx, float cy) {
        markPaint.setColor(Color.RED);
        canvas.drawCircle(cx, cy, markRadius, markPaint);
        float d = markRadius * 0.4f;
        canvas.drawLine(cx - d, cy - d, cx + d, cy + d, markLinePaint);
        canvas.drawLine(cx - d, cy + d, cx + d, cy - d, markLinePaint);
    }

    /**
     * A horizontal double-headed arrow.
     */
    private void drawFlipMark(Canvas canvas, float cx, float cy) {
        markPaint.setColor(Color.BLUE);
        canvas.drawCircle(cx, cy, markRadius, markPaint);
        float a = markRadius * 0.55f;
        float h = markRadius * 0.3f;
        canvas.drawLine(cx - a, cy, cx + a, cy, markLinePaint);
        canvas.drawLine(cx - a, cy, cx - a + h, cy - h, markLinePaint);
        canvas.drawLine(cx - a, cy, cx - a + h, cy + h, markLinePaint);
        canvas.drawLine(cx + a, cy, cx + a - h, cy - h, markLinePaint);
        canvas.drawLine(cx + a, cy, cx + a - h, cy + h, markLinePaint);
    }

    private boolean isOnMark(float x, float y, float cx, float cy) {
        return Math.hypot(x - cx, y - cy) <= markRadius;
    }

    /**
     * Whether the view point lies on the bitmap, taking rotation into account.
     */
    private boolean isOnBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // A zero scale makes the matrix singular, and such a sticker takes no touches.
        if (!matrix.invert(inverse)) {
            return false;
        }
        // Mapping back to bitmap pixels tests the rotated rectangle exactly, not its bounding box.
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= bitmap.getWidth() && point[1] >= 0 && point[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Returning false here lets the whole gesture go to the views underneath.
                    return onTouchDown(event.getX(), event.getY());
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Only the second finger records the start values; a third finger neither
                    // resets the pinch nor joins it.
                    if (event.getPointerCount() == 2) {
                        mode = MODE_ZOOM;
                        startDistance = distance(event);
                        startAngle = angle(event);
                        startScale = scale;
                        startRotation = rotation;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    onTouchMove(event);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Lifting any finger ends the gesture. A remaining finger doesn't resume
                    // dragging until a new down.
                    mode = MODE_NONE;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The marks are checked first, so a mark over the bitmap's corner wins. Touching the bitmap
     * tells the editor to drop the old selection and select this sticker.
     */
    private boolean onTouchDown(float x, float y) {
        updateMatrix();
        float[] corners = mappedCorners();
        if (inEdit && isOnMark(x, y, corners[0], corners[1])) {
            // The listener must be set before the first touch, both for the marks in edit and for
            // the bitmap.
            listener.onDeleteClicked();
            return true;
        }
        if (inEdit && isFlip && isOnMark(x, y, corners[2], corners[3])) {
            // The editor mirrors the current bitmap and hands it back through setFlipBitmap.
            listener.onFlipClicked(bitmap);
            return true;
        }
        if (!isOnBitmap(x, y)) {
            return false;
        }
        listener.onStickerFocused(this);
        listener.onStickerTouched(this);
        mode = MODE_DRAG;
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * A pinch keeps the scale within the scale seek bar's range, progress 1 to 100.
     */
    private void onTouchMove(MotionEvent event) {
        if (mode == MODE_DRAG) {
            // Moves by the step since the last event, so the grabbed point stays under the finger.
            centerX += event.getX() - lastX;
            centerY += event.getY() - lastY;
            lastX = event.getX();
            lastY = event.getY();
            invalidate();
        } else if (mode == MODE_ZOOM && event.getPointerCount() >= 2) {
            // Example: starting at 1 with fingers 100 px apart, spreading them to 150 px gives 1.5
            // and progress 75. The limits 1/50 and 2 are progress 1 and 100.
            scale = Math.max(1 / 50f, Math.min(2f, startScale * distance(event) / startDistance));
            scaleProgress = Math.round(scale * 50);
            // Measured from the pinch start. Crossing atan2's ±180° line jumps by 360°, which
            // draws the same.
            rotation = startRotation + angle(event) - startAngle;
            invalidate();
        }
    }

    private float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
    }

    public interface ImageStickerListener {
        void onDeleteClicked();

        /**
         * Gets the current bitmap; the editor mirrors it and passes the copy to setFlipBitmap.
         */
        void onFlipClicked(Bitmap source);

        void onStickerTouched(ImageSticker imageSticker);

        void onStickerFocused(ImageSticker imageSticker);
    }
}
