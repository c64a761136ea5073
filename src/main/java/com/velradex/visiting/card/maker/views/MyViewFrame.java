/*
 * Lets the user pan a photo with one finger and pinch-zoom it with two by editing a Matrix that is
 * applied as the image matrix. While interactive is false, the next touch first copies the matrix
 * the current scale type displays and switches to the MATRIX scale type. Gestures therefore
 * continue from what is shown instead of jumping. lastX, lastY and lastSpacing carry the previous
 * pointer state between events, so each move or zoom applies only the change since the last event.
 */
package com.velradex.visiting.card.maker.views;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Photo under the crop frame that one finger moves and two fingers zoom.
 */
public class MyViewFrame extends AppCompatImageView {

    /**
     * False means the next touch starts from the matrix that the current scale type shows.
     */
    public boolean interactive;
    private Matrix matrix = new Matrix();
    private float lastX, lastY, lastSpacing;

    public MyViewFrame(Context context) {
        super(context);
    }

    public MyViewFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (!interactive) {
                takeOverMatrix();
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Records the starting finger distance so the first two-finger move scales
                    // relative to it.
                    lastSpacing = spacing(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() > 1) {
                        zoom(event);
                    } else {
                        move(event);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // The finger left down keeps moving the photo from where it is now.
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(remaining);
                    lastY = event.getY(remaining);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true keeps the rest of the gesture coming to this view, even after an
        // exception.
        return true;
    }

    private void takeOverMatrix() {
        matrix.set(getImageMatrix());
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
        interactive = true;
    }

    private void move(MotionEvent event) {
        matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
        lastX = event.getX();
        lastY = event.getY();
        setImageMatrix(matrix);
    }

    private void zoom(MotionEvent event) {
        float spacing = spacing(event);
        // A zero distance, such as two fingers on one spot, is skipped so there is no division by
        // zero. For example, fingers going from 100 to 150 px apart scale by 1.5 about their
        // midpoint.
        if (lastSpacing > 0 && spacing > 0) {
            float scale = spacing / lastSpacing;
            matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
            setImageMatrix(matrix);
        }
        lastSpacing = spacing;
    }

    private float spacing(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
