/*
 * Connects a canvas controller to a draw manager. The controller is built over the manager's draw
 * data, with this presenter as its callback. Each event it reports is applied to the manager, and
 * then the optional listener is told to update.
 */
package com.velradex.visiting.card.maker;

import com.velradex.visiting.card.maker.controller.CanvasController;
import com.velradex.visiting.card.maker.controller.callback.Callbacks;
import com.velradex.visiting.card.maker.controller.event.DrawEvent;
import com.velradex.visiting.card.maker.draw.DrawManager;
import com.velradex.visiting.card.maker.draw.data.DrawData;

public class CardPresenter implements Callbacks.Callback{
    private Listener listener;
    private CanvasController canvasController;
    private DrawManager drawManager;

  CardPresenter(Listener listener){
    this.listener =listener;
    drawManager = new DrawManager();
    canvasController = new CanvasController(drawManager.getDrawData(),this);
  }

  CanvasController getController(){
    return canvasController;
  }

    @Override
    public void onDataChanged(DrawEvent drawEvent) {
        // The event is applied before the listener is notified, so a redraw triggered by the
        // listener sees the changed data.
        drawManager.applyEvent(drawEvent);

        if (listener != null){
           listener.onUpdate();
        }

    }

    interface Listener {
        void onUpdate();
    }

    public DrawData getDrawData(){
        return drawManager.getDrawData();
    }

    public DrawManager getDrawManager(){
        return drawManager;
    }

}
