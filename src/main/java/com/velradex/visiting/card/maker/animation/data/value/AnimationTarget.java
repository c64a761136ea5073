package com.velradex.visiting.card.maker.animation.data.value;

/**
 * Left and right edges that a bounds animator moves.
 */
public class AnimationTarget {

    private int left;
    private int right;

    /**
     * Each edge is set on its own, so one can change alone.
     */
    public void setLeft(int left) {
        this.left = left;
    }

    public void setRight(int right) {
        this.right = right;
    }
}
