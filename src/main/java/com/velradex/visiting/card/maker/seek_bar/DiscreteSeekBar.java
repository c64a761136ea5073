/*
 * Three drawables draw the bar, and their bounds are recomputed whenever the size or the value
 * changes, so onDraw only paints them. Touch positions pass through progressAt into
 * updateProgress, the same path setProgress takes. That path clamps the value, drops repeats,
 * moves the bounds and invalidates before it tells the listener.
 */
package com.velradex.visiting.card.maker.seek_bar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.velradex.visiting.card.maker.R;
import com.velradex.visiting.card.maker.ripple.ColorRectDrawable;
import com.velradex.visiting.card.maker.ripple.PulseDrawable;

/**
 * A horizontal bar of whole values from 0 to 100: a grey track, the part up to the thumb in the
 * theme colour, and a round thumb. Dragging sets the value with fromUser true; setProgress sets
 * it with fromUser false. The listener hears only real changes.
 */
public class DiscreteSeekBar extends View {

    private static final int MIN = 0;
    private static final int MAX = 100;

    private final ColorRectDrawable track;
    private final ColorRectDrawable progressTrack;
    private final PulseDrawable thumb;
    /**
     * All sizes are in pixels, fixed at construction from dp values.
     */
    private final int thumbSize;
    private final int trackHeight;
    private final int progressHeight;
    private final int touchHeight;
    /**
     * Starts at MIN, so calling setProgress(0) on a new bar reports nothing.
     */
    private int progress = MIN;
    private ProgressChangeListener listener;

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // For example, at density 2.0 the thumb is 24 px, the tracks are 4 and 8 px high, and the
        // touch height is 64 px.
        float density = getResources().getDisplayMetrics().density;
        thumbSize = (int) (12 * density);
        trackHeight = (int) (2 * density);
        progressHeight = (int) (4 * density);
        touchHeight = (int) (32 * density);
        ColorStateList themeColor = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.theme_color));
        track = new ColorRectDrawable(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.LightGray)));
        progressTrack = new ColorRectDrawable(themeColor);
        thumb = new PulseDrawable(themeColor, thumbSize);
    }

    public interface ProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    public void setOnProgressChangeListener(ProgressChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    private void updateProgress(int value, boolean fromUser) {
        // Clamps first, so setProgress(150) stores 100 and setProgress(-5) stores 0.
        value = Math.max(MIN, Math.min(MAX, value));
        // An equal value returns early, so moves that stay on one step don't call the listener
        // again.
        if (value == progress) {
            return;
        }
        progress = value;
        // Bounds are moved before invalidate, so the next draw already uses the new thumb
        // position.
        updateDrawableBounds();
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Asks for the touch height plus vertical padding, so the thin track is easy to hit. An
        // exact height from the parent still wins.
        int height = resolveSize(touchHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before layout the width is 0, so bounds set by an earlier setProgress are wrong until
        // this recomputes them.
        updateDrawableBounds();
    }

    // The track is inset by half a thumb on each side so the thumb stays inside the view.
    private int trackLeft() {
        return getPaddingLeft() + thumbSize / 2;
    }

    private int trackRight() {
        return getWidth() - getPaddingRight() - thumbSize / 2;
    }

    private void updateDrawableBounds() {
        // The centre line of the content area between the top and bottom padding.
        int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        int left = trackLeft();
        int right = trackRight();
        // Places the value linearly along the track. For example, left 10, right 210 and progress
        // 25 give 10 + 200 * 25 / 100 = 60. Integer division truncates.
        int thumbX = left + (right - left) * (progress - MIN) / (MAX - MIN);
        track.setBounds(left, centerY - trackHeight / 2, right, centerY + trackHeight / 2);
        // The coloured part ends at the thumb centre and is thicker than the grey track.
        progressTrack.setBounds(left, centerY - progressHeight / 2, thumbX, centerY + progressHeight / 2);
        thumb.setBounds(thumbX - thumbSize / 2, centerY - thumbSize / 2, thumbX + thumbSize / 2,
                centerY + thumbSize / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters here: the progress part paints over the track, and the thumb paints over
        // both.
        track.draw(canvas);
        progressTrack.draw(canvas);
        thumb.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar consumes nothing, so the parent can take the touch.
            return false;
        }
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Keeps a scrolling parent from taking over the drag.
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    setPressed(true);
                    if (listener != null) {
                        listener.onStartTrackingTouch(this);
                    }
                    // The down sets the value too, so a tap without a move jumps straight to the
                    // touched point.
                    updateProgress(progressAt(event.getX()), true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    updateProgress(progressAt(event.getX()), true);
                    break;
                case MotionEvent.ACTION_UP:
                    // The final position is applied before the stop callback, so the listener sees
                    // the last value first.
                    updateProgress(progressAt(event.getX()), true);
                    // fall through: both end the drag
                case MotionEvent.ACTION_CANCEL:
                    setPressed(false);
                    if (listener != null) {
                        listener.onStopTrackingTouch(this);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true for every action on an enabled bar, so this view keeps getting the rest of
        // the gesture.
        return true;
    }

    // Rounds to the nearest whole value along the track; updateProgress clamps the ends.
    private int progressAt(float x) {
        // Touches beyond the track give fractions outside 0..1. For example, x 0 with trackLeft 10
        // and trackRight 210 gives -0.05, which rounds to -5 and is then clamped to 0.
        float fraction = (x - trackLeft()) / (trackRight() - trackLeft());
        return MIN + Math.round(fraction * (MAX - MIN));
    }
}
