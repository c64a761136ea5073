/*
 * Draws a row of five stars and keeps one rating between 0 and 5. Every change goes through
 * updateRating, which clamps the value, skips repeats, redraws and calls the listener. setRating,
 * touches and the animation builder all feed it, each passing its own fromUser flag. onMeasure
 * asks for a size built from defaultStarSize. onSizeChanged then sets the real starSize and
 * rebuilds the one shared starPath, which onDraw moves and clips for each star.
 */
package com.velradex.visiting.card.maker;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.core.content.ContextCompat;

/**
 * Five stars in a row, filled from the left up to the rating (fractions fill part of a star).
 * A touch picks the star under the finger as a whole-star rating with fromUser true.
 */
public class SimpleRatingBar extends View {

    private static final int STAR_COUNT = 5;
    /**
     * Length in milliseconds of one run of the animation, as ValueAnimator.setDuration takes it.
     */
    private static final long ANIMATION_DURATION = 600;

    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    /**
     * Used only to ask for a size in onMeasure; the stars are drawn at starSize.
     */
    private final int defaultStarSize;
    private final int starGap;
    /**
     * Zero until the first onSizeChanged, so the path is empty and nothing shows before layout.
     */
    private int starSize;
    /**
     * Written only by updateRating, so it always lies in 0 to STAR_COUNT.
     */
    private float rating;
    private OnRatingChangeListener listener;

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        defaultStarSize = (int) (36 * density);
        starGap = (int) (6 * density);
        emptyPaint.setColor(ContextCompat.getColor(context, R.color.LightGray));
        filledPaint.setColor(ContextCompat.getColor(context, R.color.material16));
    }

    public interface OnRatingChangeListener {
        void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser);
    }

    public void setOnRatingBarChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    public void setRating(float rating) {
        updateRating(rating, false);
    }

    private void updateRating(float value, boolean fromUser) {
        // Clamps first, so 7 becomes 5 and -1 becomes 0. The equality check then keeps the
        // listener quiet when nothing changed, for example while a finger moves within one star.
        value = Math.max(0, Math.min(STAR_COUNT, value));
        if (value == rating) {
            return;
        }
        rating = value;
        invalidate();
        if (listener != null) {
            listener.onRatingChanged(this, rating, fromUser);
        }
    }

    public AnimationBuilder getAnimationBuilder() {
        return new AnimationBuilder();
    }

    /**
     * Animates the rating from 0 to a target, reporting each step with fromUser false.
     */
    public class AnimationBuilder {

        private int repeatCount;
        private Interpolator interpolator;
        /**
         * Defaults to a full five-star run.
         */
        private float ratingTarget = STAR_COUNT;

        private AnimationBuilder() {
        }

        public AnimationBuilder setRepeatCount(int repeatCount) {
            this.repeatCount = repeatCount;
            return this;
        }

        public AnimationBuilder setInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public AnimationBuilder setRatingTarget(float ratingTarget) {
            this.ratingTarget = ratingTarget;
            return this;
        }

        public void start() {
            // Always runs from 0, whatever the current rating. Each frame passes through
            // updateRating, so a target above 5 stops showing change at 5, and the first frame,
            // value 0, fires nothing while the rating is still 0.
            ValueAnimator animator = ValueAnimator.ofFloat(0, ratingTarget);
            animator.setDuration(ANIMATION_DURATION);
            animator.setRepeatCount(repeatCount);
            animator.setInterpolator(interpolator);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        // getAnimatedValue returns an Object holding a Float, hence the cast.
                        updateRating((float) animation.getAnimatedValue(), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            animator.start();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With density 1 and no padding this asks for 5*36 + 4*6 = 204 by 36. resolveSize keeps
        // that unless the parent's spec is exact or smaller.
        int width = STAR_COUNT * defaultStarSize + (STAR_COUNT - 1) * starGap + getPaddingLeft() + getPaddingRight();
        int height = defaultStarSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * The stars take the largest size that fits both the height and, with the gaps, the width.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: w = 204, no padding gives (204 - 24) / 5 = 36. Integer division rounds down,
        // the smaller of width and height wins, and the max keeps a view too small for the gaps at
        // 0 instead of negative.
        int byWidth = (w - getPaddingLeft() - getPaddingRight() - (STAR_COUNT - 1) * starGap) / STAR_COUNT;
        int byHeight = h - getPaddingTop() - getPaddingBottom();
        starSize = Math.max(0, Math.min(byWidth, byHeight));
        buildStarPath();
    }

    // A five-pointed star in a starSize square, first point straight up.
    private void buildStarPath() {
        starPath.reset();
        float center = starSize / 2f;
        // The inner points sit at 0.382 of the outer radius.
        float innerRadius = center * 0.382f;
        // Ten vertices, 36 degrees apart, alternate between outer and inner radius. They start at
        // -90 degrees, which is straight up because screen y grows downward.
        for (int point = 0; point < 10; point++) {
            float radius = point % 2 == 0 ? center : innerRadius;
            double angle = Math.toRadians(-90 + point * 36);
            float x = center + (float) (radius * Math.cos(angle));
            float y = center + (float) (radius * Math.sin(angle));
            if (point == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int star = 0; star < STAR_COUNT; star++) {
            // Example: rating 3.4 gives fill 1 for stars 0 to 2, 0.4 for star 3 and 0 for star 4.
            float fill = Math.max(0, Math.min(1, rating - star));
            canvas.save();
            canvas.translate(getPaddingLeft() + star * (starSize + starGap), getPaddingTop());
            // The whole empty star goes down first. The clip then lets only the left fill fraction
            // of the filled star cover it, and restore undoes both the translate and the clip
            // before the next star.
            canvas.drawPath(starPath, emptyPaint);
            canvas.clipRect(0, 0, starSize * fill, starSize);
            canvas.drawPath(starPath, filledPaint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        try {
            // getAction is not masked, so second-finger pointer downs and ups fall outside these
            // cases and are ignored.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    updateRating(starsAt(event.getX()), true);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Consuming every event keeps move and up coming after the down.
        return true;
    }

    // The star under x, counting from 1; a touch in a gap counts as the star to its left.
    private int starsAt(float x) {
        // Example: starSize 36, gap 6, no padding: x = 50 gives 50 / 42 = 1, so star 2. x = -5
        // gives 0 after the cast, so star 1, and x past the last star is held at 5.
        int star = (int) ((x - getPaddingLeft()) / (starSize + starGap)) + 1;
        return Math.max(1, Math.min(STAR_COUNT, star));
    }
}
