package com.velradex.visiting.card.maker.controller.event;

/**
 * A change to the draw data, handed from the canvas controller to its callback.
 */
public class DrawEvent {
}
