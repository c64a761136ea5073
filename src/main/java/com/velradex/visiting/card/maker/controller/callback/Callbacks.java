/*
 * Holds the callback through which CanvasController reports each DrawEvent on its draw data.
 */
package com.velradex.visiting.card.maker.controller.callback;

import com.velradex.visiting.card.maker.controller.event.DrawEvent;

public class Callbacks {

    public interface Callback {
        void onDataChanged(DrawEvent drawEvent);
    }
}
