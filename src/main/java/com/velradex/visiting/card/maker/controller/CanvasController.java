package com.velradex.visiting.card.maker.controller;

import com.velradex.visiting.card.maker.controller.callback.Callbacks;
import com.velradex.visiting.card.maker.draw.data.DrawData;

/**
 * Works on the draw data it is given and reports changes to its callback.
 */
public class CanvasController {

    private DrawData drawData;
    private Callbacks.Callback callback;

    /**
     * Keeps the given draw data and callback as they are; nothing is copied.
     */
    public CanvasController(DrawData drawData, Callbacks.Callback callback) {
        this.drawData = drawData;
        this.callback = callback;
    }
}
