package com.velradex.visiting.card.maker.draw;

import com.velradex.visiting.card.maker.controller.event.DrawEvent;
import com.velradex.visiting.card.maker.draw.data.DrawData;

/**
 * Owns the draw data that the controller edits.
 */
public class DrawManager {

    /**
     * Made once with the manager, so getDrawData always returns this same instance.
     */
    private DrawData drawData = new DrawData();

    public DrawData getDrawData() {
        return drawData;
    }

    public void applyEvent(DrawEvent drawEvent) {
    }
}
