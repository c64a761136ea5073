package com.velradex.visiting.card.maker.animator;

/**
 * DROP makes PageOffsets give an item three times the shadow depth.
 */
public enum Alignment {
    /**
     * NONE leaves the item at the normal shadow depth.
     */
    NONE, DROP
}
