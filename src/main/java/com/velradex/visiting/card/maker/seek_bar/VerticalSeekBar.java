package com.velradex.visiting.card.maker.seek_bar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar standing upright: the horizontal bar is drawn rotated by -90 degrees, so progress 0
 * is at the bottom and the maximum at the top. The change listener is kept here rather than in
 * SeekBar, so that touches report fromUser true and setProgress reports fromUser false.
 */
public class VerticalSeekBar extends AppCompatSeekBar {

    /**
     * Held here in place of SeekBar's listener, so only updateProgress reports changes.
     */
    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The inner horizontal bar is as long as this view is tall.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The inner bar is measured with the specs swapped, and the result is swapped back, so a
        // tall view gets a long bar.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A point (x, y) of the horizontal bar lands at (y, height - x) on screen.
        canvas.rotate(-90);
        // For a view 300 px tall, bar point (0, 10) lands at (10, 300), at the bottom of the view.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void setProgress(int progress) {
        updateProgress(progress, false);
    }

    /**
     * Sets the progress, moves the thumb by re-running onSizeChanged and tells the listener when
     * the value changed. SeekBar clamps the value to 0..max.
     */
    private void updateProgress(int progress, boolean fromUser) {
        int oldProgress = getProgress();
        super.setProgress(progress);
        // The thumb is placed during onSizeChanged, so calling it again moves the thumb. The
        // override passes the swapped sizes on to the bar.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        // The clamped value read back is compared, so a repeat, or an out-of-range value that
        // clamps to the current step, is not reported.
        if (listener != null && getProgress() != oldProgress) {
            listener.onProgressChanged(this, getProgress(), fromUser);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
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
                    updateProgress(progressAt(event.getY()), true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    updateProgress(progressAt(event.getY()), true);
                    break;
                case MotionEvent.ACTION_UP:
                    updateProgress(progressAt(event.getY()), true);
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
        // Every event is consumed, even one that threw, so the rest of the drag keeps arriving
        // here.
        return true;
    }

    /**
     * Maps a touch height to progress. The track runs between the paddings of the rotated bar,
     * with its left padding at the bottom of the view.
     */
    private int progressAt(float y) {
        int trackLength = getHeight() - getPaddingLeft() - getPaddingRight();
        float position = getHeight() - y - getPaddingLeft();
        // With height 300, both paddings 10 and max 100, the track is 280. A touch at y 150 gives
        // position 140 and progress 50.
        return Math.round(getMax() * position / trackLength);
    }
}
