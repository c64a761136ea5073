/*
 * Builds the animation that moves the left and right edges of a shape around a centre point and
 * reports each step through the callback. setBounds stores the centre, radius and direction, and
 * resets the shared target to cx minus and plus radius. It then fills the inherited set with two
 * int animators, played one after the other, each taking half the duration. Every frame writes the
 * animated value into either the left or the right edge of the one shared target, chosen by which
 * animator fired and by the reverse flag. Seeking by fraction spreads the requested time across
 * the children in order.
 */
package com.velradex.visiting.card.maker.animator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.velradex.visiting.card.maker.animation.controller.update.Callback;
import com.velradex.visiting.card.maker.animation.data.value.AnimationTarget;

public class BoundsAnimatorBuilder extends AnimationBuilder {
    //To update interface's callback
    private AnimationTarget animationTarget = new AnimationTarget();
    /**
     * These hold the last centre, radius and direction given to setBounds, which hasChanged
     * compares against; left and right hold the edges at rest.
     */
    int left, right, radius, cy, cx;
    boolean isReverse;

    public BoundsAnimatorBuilder(Callback callback) {
        super(callback);
    }

    private void applyAnimatedValue(AnimationTarget target, ValueAnimator animation, boolean isSecondEdge) {
        int animatedValue = (int) animation.getAnimatedValue();
        // Forward, the first animator drives the left edge and the second the right; reversed, the
        // pairing swaps. Example: isReverse false and isSecondEdge false make the test true, so
        // left is written.
        if (isReverse ? isSecondEdge : !isSecondEdge) {
            target.setLeft(animatedValue);
        } else {
            target.setRight(animatedValue);
        }
        if (callback != null) {
            callback.onUpdate(target);
        }
    }

    private void applyAnimatedValueSwapped(AnimationTarget target, boolean isSecondEdge, ValueAnimator animation) {
        applyAnimatedValue(target, animation, isSecondEdge);
    }

    @Override
    public Animator getAnimator() {
        // Returns a newly created empty set, separate from the set field that setBounds fills.
        return createSet();
    }

    ValueAnimator createValueAnimator(int xFrom, int xTo, long duration, boolean isSecondEdge, AnimationTarget target) {
        ValueAnimator animator = ValueAnimator.ofInt(xFrom, xTo);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(duration);

        animator.addUpdateListener((anim) -> applyAnimatedValueSwapped(target, isSecondEdge, anim));
        return animator;
    }

    @Override
    public AnimationBuilder seekTime(long time) {
        return setTime(time);
    }

    @Override
    public AnimationBuilder seekFraction(float fraction) {
        return setFraction(fraction);
    }

    /**
     * Forward with cx 50, cy 30 and radius 10 gives start (40, 20) and end (60, 40); reversed
     * swaps start and end.
     */
    Bounds computeBounds(boolean isReverse) {
        int startX, startY, endX, endY;

        if (isReverse) {
            startX = cx + radius;
            startY = cy + radius;

            endX = cx - radius;
            endY = cy - radius;

        } else {
            startX = cx - radius;
            startY = cy - radius;

            endX = cx + radius;
            endY = cy + radius;
        }
        return new Bounds(startX, startY, endX, endY);
    }

    public BoundsAnimatorBuilder setBounds(int cx, int cy, int radius, boolean isReverse) {
        //avoid additional calls
        if (!hasChanged(cx, cy, radius, isReverse))
            return this;

        // A fresh set replaces the old one so animators built for earlier bounds are not kept.
        set = createSet();

        this.cx = cx;
        this.cy = cy;
        this.radius = radius;
        this.isReverse = isReverse;

        left = cx - radius;
        right = cx + radius;

        animationTarget.setLeft(left);
        animationTarget.setRight(right);

        Bounds bounds = computeBounds(isReverse);


        ValueAnimator firstEdgeAnimator = createValueAnimator(bounds.startX, bounds.startY, duration / 2, false, animationTarget);
        ValueAnimator secondEdgeAnimator = createValueAnimator(bounds.endX, bounds.endY, duration / 2, true, animationTarget);

        ((AnimatorSet) set).playSequentially(firstEdgeAnimator, secondEdgeAnimator);
        return this;
    }

    /**
     * Fields start at zero and false, so a first call with zero centre and radius and no reverse
     * counts as unchanged and builds nothing.
     */
    boolean hasChanged(int cx, int cy, int radius, boolean isReverse) {
        if (this.cx != cx) return true;
        if (this.cy != cy) return true;
        if (this.radius != radius) return true;
        return this.isReverse != isReverse;
    }

    public BoundsAnimatorBuilder setFraction(float fraction) {
        if (set == null)
            return this;

        // Example: duration 400 gives two 200 ms children; fraction 0.75 yields 300, so the first
        // child gets 200 and the remaining 100 goes to the second.
        long expectedTime = (long) (fraction * duration);
        for (Animator animator : ((AnimatorSet) set).getChildAnimations()) {
            ValueAnimator valueAnimator = (ValueAnimator) animator;
            long childExpectedTime = expectedTime > valueAnimator.getDuration() ? valueAnimator.getDuration() : expectedTime;
            valueAnimator.setCurrentPlayTime(childExpectedTime);
            expectedTime -= childExpectedTime;
        }

        return this;
    }

    public BoundsAnimatorBuilder setTime(long time) {
        super.seekTime(time);
        return this;
    }

    public AnimatorSet createSet() {
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        return set;
    }


    class Bounds {
        final int startX, startY, endX, endY;

        Bounds(int startX, int startY, int endX, int endY) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }
    }
}
