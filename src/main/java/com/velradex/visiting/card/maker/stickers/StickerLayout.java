package com.velradex.visiting.card.maker.stickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.velradex.visiting.card.maker.activities.VisitingCardActivity;

import java.util.ArrayList;

/**
 * A layer of stickers over the card. One finger drags the touched sticker, two fingers zoom and
 * rotate it, and a double tap on a text sticker asks the editor to edit it. The stickers are
 * drawn after the children, so a capture of the card includes them; the selected one gets a thin
 * border. A down that hits no sticker is not consumed, so it reaches the views underneath.
 */
public class StickerLayout extends FrameLayout {

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;

    private final ArrayList<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix downMatrix = new Matrix();
    private final GestureDetector gestureDetector;
    private final int touchSlop;
    private Sticker currentSticker;
    private StickerOperationListener listener;
    private VisitingCardActivity editor;
    private boolean locked;
    private boolean constrained;
    private int mode = MODE_NONE;
    /**
     * Set once the finger passes the touch slop; a release without it is a click.
     */
    private boolean moved;
    private boolean zoomed;
    private float downX;
    private float downY;
    private float startDistance;
    private float startAngle;
    private float midX;
    private float midY;

    public StickerLayout(Context context) {
        super(context);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStyle(Paint.Style.STROKE);
        // The border is one dp wide on any screen density.
        borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.GRAY);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                try {
                    Sticker sticker = findStickerAt(e.getX(), e.getY());
                    if (sticker != null) {
                        listener.onStickerDoubleTapped(sticker);
                        // Every double-tapped sticker is reported to the listener; only text
                        // stickers also open the editor.
                        if (sticker instanceof TextSticker) {
                            editor.onStickerEdit(sticker);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }
        });
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * When on, a moved or zoomed sticker is shifted back so its box stays inside the layer.
     */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    /**
     * The editor that opens the text editor for a double-tapped text sticker.
     */
    public void setEditor(VisitingCardActivity editor) {
        this.editor = editor;
    }

    public void setOnStickerOperationListener(StickerOperationListener listener) {
        this.listener = listener;
    }

    /**
     * Centres the sticker on the layer, shrunk to fit if it is larger, and selects it.
     */
    public void addSticker(Sticker sticker) {
        // Never scaled up. For example, a 400 x 200 sticker on a 200 x 200 layer gets scale 0.5
        // and is placed at (0, 50).
        float scale = Math.min(1f, Math.min((float) getWidth() / sticker.getWidth(), (float) getHeight() / sticker.getHeight()));
        Matrix matrix = sticker.getMatrix();
        matrix.setScale(scale, scale);
        // The translation comes after the scale, so the offset is in layer pixels.
        matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2, (getHeight() - sticker.getHeight() * scale) / 2);
        stickers.add(sticker);
        currentSticker = sticker;
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
    }

    public void removeCurrentSticker() {
        if (currentSticker != null) {
            Sticker sticker = currentSticker;
            stickers.remove(sticker);
            currentSticker = null;
            listener.onStickerDeleted(sticker);
            invalidate();
        }
    }

    public void resetSelection() {
        // Only clears the selection; no invalidate is made here, so the border goes at the next
        // redraw.
        currentSticker = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children first, then stickers in list order, so later stickers cover earlier ones and
        // the border sits on top of all of them.
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (currentSticker != null) {
            drawBorder(canvas, currentSticker);
        }
    }

    private void drawBorder(Canvas canvas, Sticker sticker) {
        float[] corners = sticker.getMappedCorners();
        Path path = new Path();
        path.moveTo(corners[0], corners[1]);
        path.lineTo(corners[2], corners[3]);
        path.lineTo(corners[4], corners[5]);
        path.lineTo(corners[6], corners[7]);
        path.close();
        canvas.drawPath(path, borderPaint);
    }

    /**
     * The topmost sticker under the point, or null.
     */
    private Sticker findStickerAt(float x, float y) {
        // Searched from the end, which is the top of the drawing order, so where stickers overlap
        // the one drawn last wins.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When locked nothing is consumed, so touches reach the views underneath.
        if (locked) {
            return false;
        }
        try {
            // Fed every event before the switch, so double taps are seen while the drag handling
            // runs.
            gestureDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    return onTouchDown(event);
                case MotionEvent.ACTION_POINTER_DOWN:
                    onSecondFingerDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    onTouchMove(event);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting one of two fingers ends the pinch; the rest of the gesture does
                    // nothing until the next down.
                    mode = MODE_NONE;
                    break;
                case MotionEvent.ACTION_UP:
                    onTouchUp();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture reports nothing to the listener.
                    mode = MODE_NONE;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private boolean onTouchDown(MotionEvent event) {
        Sticker sticker = findStickerAt(event.getX(), event.getY());
        // The selection follows every down, and a down that misses clears it.
        currentSticker = sticker;
        invalidate();
        if (sticker == null) {
            if (listener != null) {
                listener.onEmptyAreaTouched();
            }
            // Because the down is not consumed, the rest of this gesture goes elsewhere.
            return false;
        }
        // The touched sticker moves to the top of the drawing order.
        stickers.remove(sticker);
        stickers.add(sticker);
        mode = MODE_DRAG;
        moved = false;
        zoomed = false;
        downX = event.getX();
        downY = event.getY();
        // Each move starts again from this snapshot plus the total offset, so small errors do not
        // add up over a drag.
        downMatrix.set(sticker.getMatrix());
        listener.onStickerTouchedDown(sticker);
        return true;
    }

    private void onSecondFingerDown(MotionEvent event) {
        // Does nothing for a third finger, or for a pinch when no sticker is selected.
        if (currentSticker == null || event.getPointerCount() != 2) {
            return;
        }
        mode = MODE_ZOOM;
        startDistance = distance(event);
        startAngle = angle(event);
        // Zoom and rotation pivot on the midpoint where the pinch began; the pivot does not follow
        // the fingers.
        midX = (event.getX(0) + event.getX(1)) / 2;
        midY = (event.getY(0) + event.getY(1)) / 2;
        // Snapshot taken again, so the pinch starts from wherever the drag left the sticker.
        downMatrix.set(currentSticker.getMatrix());
    }

    private void onTouchMove(MotionEvent event) {
        if (mode == MODE_DRAG) {
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;
            // Once past the slop, every later move applies, even one that comes back near the
            // start. For example, with a slop of 8 px, a jitter of 3 px by 4 px (distance 5) still
            // ends as a click.
            if (!moved && Math.hypot(dx, dy) < touchSlop) {
                return;
            }
            moved = true;
            Matrix matrix = currentSticker.getMatrix();
            matrix.set(downMatrix);
            matrix.postTranslate(dx, dy);
        } else if (mode == MODE_ZOOM && event.getPointerCount() >= 2) {
            zoomed = true;
            // Relative to the pinch start. For example, fingers 100 px apart that spread to 150
            // give scale 1.5.
            float scale = distance(event) / startDistance;
            Matrix matrix = currentSticker.getMatrix();
            matrix.set(downMatrix);
            matrix.postScale(scale, scale, midX, midY);
            // The rotation is the change in the angle between the two fingers since the pinch
            // began, in degrees.
            matrix.postRotate(angle(event) - startAngle, midX, midY);
        } else {
            return;
        }
        // Applied after the gesture transform, so the sticker is pushed back on every move.
        if (constrained) {
            keepInside(currentSticker);
        }
        invalidate();
    }

    /**
     * Only reached when the down hit a sticker. A pinch counts as a zoom even if a drag came
     * before it.
     */
    private void onTouchUp() {
        if (zoomed) {
            listener.onStickerZoomFinished(currentSticker);
        } else if (moved) {
            listener.onStickerDragFinished(currentSticker);
        } else {
            listener.onStickerClicked(currentSticker);
        }
        mode = MODE_NONE;
    }

    /**
     * Shifts the sticker so its box lies inside the layer; a box larger than the layer on one axis
     * is centred on that axis.
     */
    private void keepInside(Sticker sticker) {
        RectF bounds = sticker.getMappedBounds();
        sticker.getMatrix().postTranslate(insideShift(bounds.left, bounds.right, getWidth()),
                insideShift(bounds.top, bounds.bottom, getHeight()));
    }

    private float insideShift(float start, float end, int size) {
        if (end - start > size) {
            // For example, a box from -100 to 300 on a 300 px layer shifts by (300 + 100 - 300) /
            // 2 = 50 and ends centred from -50 to 350.
            return (size - start - end) / 2;
        }
        if (start < 0) {
            // A box that fits moves only as far as needed; a left edge at -20, for example, shifts
            // by 20.
            return -start;
        }
        if (end > size) {
            return size - end;
        }
        return 0;
    }

    private float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private float angle(MotionEvent event) {
        // The angle of the line from the second finger to the first, in degrees from -180 to 180.
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
    }

    public interface StickerOperationListener {
        void onEmptyAreaTouched();

        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);
    }
}
