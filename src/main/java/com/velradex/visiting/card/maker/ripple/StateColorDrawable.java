/*
 * Base drawable that holds a ColorStateList. setState picks the color for the current state, draw
 * sets the paint's color and alpha, and subclasses only implement drawShape. The drawable's alpha
 * scales the color's own alpha instead of replacing it.
 */
package com.velradex.visiting.card.maker.ripple;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public abstract class StateColorDrawable extends Drawable {

  /**
   * Starts as the list's default color, and setColors resets it to that default.
   */
  private int currentColor;
  private int alpha = 0xFF;
  private ColorStateList colors;
  private final Paint paint;

  StateColorDrawable(ColorStateList colors) {
    setColors(colors);
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  }

  abstract void drawShape(Canvas canvas, Paint paint);

  public void setColors(ColorStateList colorStateList) {
    this.colors = colorStateList;
    currentColor = colorStateList.getDefaultColor();
  }

  @Override
  public void draw(Canvas canvas) {
    paint.setColor(currentColor);
    paint.setAlpha(scaleAlpha(Color.alpha(currentColor)));
    drawShape(canvas, paint);
  }

  // Scales a color's alpha by the drawable's own alpha
  int scaleAlpha(int alpha) {
    // Adding alpha >> 7 turns 255 into 256, so full drawable alpha leaves the color's alpha
    // unchanged. Example: drawable 255 with color alpha 200 gives 200, and drawable 128 gives 200
    // * 129 >> 8 = 100.
    return alpha * (this.alpha + (this.alpha >> 7)) >> 8;
  }

  @Override
  public int getAlpha() {
    return alpha;
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public boolean isStateful() {
    // Returning true makes the framework pass view state changes to setState.
    return colors.isStateful() || super.isStateful();
  }

  @Override
  public void setAlpha(int alpha) {
    this.alpha = alpha;
    invalidateSelf();
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    paint.setColorFilter(colorFilter);
  }

  @Override
  public boolean setState(int[] stateSet) {
    boolean superResult = super.setState(stateSet);
    // The base call runs first so that the new state is stored. The result is true if either the
    // base state or the color changed, which tells the caller to redraw.
    return updateColorForState(stateSet) || superResult;
  }

  private boolean updateColorForState(int[] stateSet) {
    // A state with no entry in the list keeps the current color.
    int newColor = colors.getColorForState(stateSet, currentColor);
    if (newColor != currentColor) {
      currentColor = newColor;
      invalidateSelf();
      return true;
    }
    return false;
  }

}
