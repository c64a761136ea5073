/*
 * Variant of the bounds animation that also shrinks and regrows a size value while the edges move.
 * setBounds plays four animators together over one shared AnimationState: two edge animators and
 * two size animators, staggered by start delays instead of sequential play. Edge frames go through
 * the parent's edge logic and size frames through onAnimationUpdate, and both report the same
 * state object. Time and fraction seeking are routed to this class's own methods so that the
 * delays are honoured.
 */
package com.velradex.visiting.card.maker.animator;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.velradex.visiting.card.maker.animation.controller.update.Callback;
import com.velradex.visiting.card.maker.animation.data.value.AnimationState;

public class ExpandAnimatorBuilder extends BoundsAnimatorBuilder {

    private AnimationState animationState = new AnimationState();

    public ExpandAnimatorBuilder(Callback callback) {
        super(callback);
    }

    @Override
    public BoundsAnimatorBuilder setBounds(int cx, int cy, int radius, boolean isReverse) {
        //prevent unnecessary recompilations
        if (!hasChanged(cx, cy, radius, isReverse))
            return this;

        set = createSet();

        this.cx = cx;
        this.cy = cy;
        this.radius = radius;
        this.isReverse = isReverse;

        int startSize = 2 * radius;
        left = cx - radius;
        right = cx + radius;

        animationState.setLeft(left);
        animationState.setRight(right);
        // Size starts at the full diameter, twice the radius.
        animationState.setSize(startSize);

        Bounds bounds = computeBounds(isReverse);

        int minSize = radius;
        double percent = 0.8;

        // AnimationState is passed where an AnimationTarget is expected, so edge frames write left
        // and right into the same object that size frames update.
        ValueAnimator firstEdgeAnimator = createValueAnimator(bounds.startX, bounds.startY, (long) (duration * percent), false, animationState);
        ValueAnimator secondEdgeAnimator = createValueAnimator(bounds.endX, bounds.endY, (long) (duration * percent), true, animationState);

        // With duration 1000, each edge runs 800 ms and the second is delayed 200 ms, so both
        // edges finish at 1000.
        secondEdgeAnimator.setStartDelay((long) (duration * 0.2));
        double percentSize = 0.5;
        // Size falls from 2r to r over the first half and climbs back after a delay of half the
        // duration; with radius 20 and duration 1000 that is 40 to 20 during 0 to 500 ms and 20 to
        // 40 during 500 to 1000 ms.
        ValueAnimator sizeAnimatorDecrease = createAnimator(startSize, minSize, (long) (duration * percentSize));
        ValueAnimator sizeAnimatorIncrease = createAnimator(minSize, startSize, (long) (duration * percentSize));
        sizeAnimatorIncrease.setStartDelay((long) (duration * (percentSize)));

        ((AnimatorSet) set).playTogether(firstEdgeAnimator, secondEdgeAnimator, sizeAnimatorDecrease, sizeAnimatorIncrease);

        return this;
    }

    private ValueAnimator createAnimator(int from, int to, long duration) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(duration);

        // Size animators get their own listener because they set size rather than an edge.
        animator.addUpdateListener(this::onAnimationUpdate);
        return animator;
    }

    private void onAnimationUpdate(ValueAnimator animation) {
        animationState.setSize((Integer) animation.getAnimatedValue());
        if (callback != null)
            callback.onUpdate(animationState);
    }

    @Override
    public AnimationBuilder seekTime(long time) {
        return seekToTime(time);
    }

    public ExpandAnimatorBuilder seekToTime(long time) {
        super.setTime(time);
        return this;
    }

    @Override
    public AnimationBuilder seekFraction(float fraction) {
        return seekToFraction(fraction);
    }

    public ExpandAnimatorBuilder seekToFraction(float fraction) {
        if (set == null)
            return this;

        long expectedTime = (long) (fraction * duration);
        int size = ((AnimatorSet) set).getChildAnimations().size();
        for (int i = 0; i < size; i++) {
            ValueAnimator valueAnimator = (ValueAnimator) ((AnimatorSet) set).getChildAnimations().get(i);
            // Each child's local time is the overall time minus its start delay, clamped to its
            // own duration. Example: duration 1000 and fraction 0.3 give 300, so the 200 ms
            // delayed edge gets 100 and a child delayed 500 gets 0.
            long childExpectedTime = expectedTime - valueAnimator.getStartDelay();
            long childDuration = valueAnimator.getDuration();

            if (childExpectedTime > childDuration)
                childExpectedTime = childDuration;
            else if (childExpectedTime < 0)
                childExpectedTime = 0;

            // The last child is not seeked before it has started, so it cannot write its start
            // value over what the earlier children set.
            if (i == size - 1 && childExpectedTime <= 0)
                continue;

            // Only animators that have value holders are seeked.
            if (valueAnimator.getValues() != null && valueAnimator.getValues().length > 0) {
                valueAnimator.setCurrentPlayTime(childExpectedTime);
            }
        }

        return this;
    }

    @Override
    public BoundsAnimatorBuilder setTime(long time) {
        return seekToTime(time);
    }

    @Override
    public BoundsAnimatorBuilder setFraction(float fraction) {
        return seekToFraction(fraction);
    }


}
