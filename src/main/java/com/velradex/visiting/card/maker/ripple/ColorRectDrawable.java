/*
 * Fills its whole bounds with the state-dependent color and alpha set up by StateColorDrawable.
 */
package com.velradex.visiting.card.maker.ripple;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;

public class ColorRectDrawable extends StateColorDrawable {

  public ColorRectDrawable(ColorStateList stateList) {
    super(stateList);
  }

  @Override
  void drawShape(Canvas canvas, Paint paint) {
    canvas.drawRect(getBounds(), paint);
  }

}
