/*
 * Two layout directions; DrawData falls back to HORIZONTAL when none is set.
 */
package com.velradex.visiting.card.maker.draw.data;

public enum Orientation {

    HORIZONTAL,
    VERTICAL
}
