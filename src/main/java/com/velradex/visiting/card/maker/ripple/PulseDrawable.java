/*
 * Draws a filled circle of diameter size, centered in the bounds, until it is hidden.
 * startWithDelay posts a runnable for 100 ms later that hides the circle and clears running. reset
 * or stop cancels that runnable and shows the circle again.
 */
package com.velradex.visiting.card.maker.ripple;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.os.SystemClock;

public class PulseDrawable extends StateColorDrawable implements Animatable {

  private final int size;
  private boolean delayElapsed;
  private boolean running;
  private Runnable hideAfterDelay = new Runnable() {
    @Override
    public void run() {
      delayElapsed = true;
      invalidateSelf();
      running = false;
    }
  };

  public PulseDrawable(ColorStateList color, int size) {
    super(color);
    this.size = size;
  }

  public void startWithDelay() {
    // Scheduling goes through the drawable's callback; if no callback is attached, the runnable
    // never runs.
    scheduleSelf(hideAfterDelay, SystemClock.uptimeMillis() + 100);
    running = true;
  }

  @Override
  public void drawShape(Canvas canvas, Paint paint) {
    if (!delayElapsed) {
      Rect bounds = getBounds();
      // Integer division: a size of 25 gives a radius of 12.
      float radius = size / 2;
      canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, paint);
    }
  }

  public void reset() {
    delayElapsed = false;
    running = false;
    unscheduleSelf(hideAfterDelay);
    invalidateSelf();
  }

  @Override
  public int getIntrinsicHeight() {
    return size;
  }

  @Override
  public int getIntrinsicWidth() {
    return size;
  }

  @Override
  public boolean isRunning() {
    return running;
  }

  /**
   * Does nothing; startWithDelay is the call that begins the pulse.
   */
  @Override
  public void start() {
    // no-op
  }

  @Override
  public void stop() {
    reset();
  }

}
