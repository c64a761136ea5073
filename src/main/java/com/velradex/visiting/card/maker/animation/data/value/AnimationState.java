package com.velradex.visiting.card.maker.animation.data.value;

/**
 * Edges plus the size that the expand animator shrinks and restores.
 */
public class AnimationState extends AnimationTarget {

    private int size;

    /**
     * Set separately from the edges inherited from AnimationTarget.
     */
    public void setSize(int size) {
        this.size = size;
    }
}
