package com.velradex.visiting.card.maker;

/**
 * Holds no state; it only groups the Category enum.
 */
public class ElementTypes {

    /**
     * The kinds of element a card is made of; ImageResourceAdapter picks its item layout and
     * listener by it.
     */
    public enum Category {
        BGS, STICKERS, LINES, LOGOS, TEXT_LOGOS, FRAMES
    }
}
