package com.velradex.visiting.card.maker.animator;

import android.animation.Animator;
import android.animation.AnimatorSet;

import com.velradex.visiting.card.maker.animation.controller.update.Callback;

/**
 * Base of the animator builders: holds the animator set they build, its duration and the
 * callback that gets each animated value.
 */
public abstract class AnimationBuilder {

    /**
     * In milliseconds, as Animator durations are.
     */
    long duration = 350;
    Animator set;
    Callback callback;

    AnimationBuilder(Callback callback) {
        this.callback = callback;
    }

    public abstract Animator getAnimator();

    public abstract AnimationBuilder seekFraction(float fraction);

    /**
     * Only an AnimatorSet can be seeked. Any other animator ignores the time, and the builder is
     * still returned for chaining.
     */
    public AnimationBuilder seekTime(long time) {
        if (set instanceof AnimatorSet) {
            ((AnimatorSet) set).setCurrentPlayTime(time);
        }
        return this;
    }
}
