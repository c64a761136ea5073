/*
 * Maps between pixel coordinates and line indexes for a layout described by DrawData. Each line
 * takes twice the shadow depth, half the top padding and the line spacing. findIndexInRange walks
 * these bands to turn a touch point into an index, getItemPosition walks them to give a line's
 * offset, and the orientation decides which axis each value belongs to. resolveScrollPosition
 * clamps a scroll position, may store it as offsetX, and returns a line index with a 0 to 1
 * fraction.
 */
package com.velradex.visiting.card.maker.layout;

import android.util.Pair;

import com.velradex.visiting.card.maker.animator.Alignment;
import com.velradex.visiting.card.maker.draw.data.DrawData;
import com.velradex.visiting.card.maker.draw.data.Orientation;

public class PageOffsets {

  /**
   * Example: a shadow depth of 4 gives 4, or 12 with DROP alignment.
   */
  private static int getItemSize(DrawData drawOptions) {
    int size = drawOptions.getShadowDepth();
    if (drawOptions.getAlignment() == Alignment.DROP) {
      size += (size * 2);
    }
    return size;
  }

  public static int getPositionAt(DrawData drawOptions, float x, float y) {
    if (drawOptions == null) {
      return -1;
    }

    // Swaps the coordinates so that x is always the axis along which the lines are laid out.
    if (drawOptions.getOrientation() != Orientation.HORIZONTAL) {
      float tmp = x;
      x = y;
      y = tmp;
    }

    return findIndexInRange(drawOptions, x, y);
  }

  public static int getItemOffset(DrawData drawOptions, int position) {
    if (drawOptions == null) {
      return 0;
    }
    return drawOptions.getOrientation() == Orientation.HORIZONTAL ?
        getStartOffset(drawOptions, position) : getEndOffset(drawOptions, position);
  }

  //returns <positionElement, offsetPercent>
  public static Pair<Integer, Float> resolveScrollPosition(
      DrawData drawOptions, int position, float offsetPx, boolean flipOrientation) {
    // This method has no null check, so drawOptions must not be null.
    int lineCount = drawOptions.getLineCount();
    int currentPos = drawOptions.getOffsetX();
    // Mirrors the position: with lineCount 5, position 1 becomes 3.
    position = flipOrientation ? lineCount - 1 - position : position;

    //Update underlying offset
    if (position < 0) {
      position = 0;
    } else if (position > lineCount - 1) {
      position = lineCount - 1;
    }
    // Without a flip, offsetX moves when the position passes it or falls two or more behind it.
    // With flipOrientation the two tests together cover every position, so offsetX is always set.
    if (position > currentPos ||
        (flipOrientation ? (position - 1 < currentPos) : (position + 1 < currentPos))) {
      drawOptions.setOffsetX(position);
      currentPos = position;
    }

    // Example without a flip, offsetX 2: position 2 with offsetPx 0.3 returns (3, 0.3), and
    // position 1 with offsetPx 0.3 returns (1, 0.7).
    boolean positive = currentPos != position || offsetPx == 0;
    if (!positive) {
      position = flipOrientation ? position - 1 : position + 1;
    } else {
      offsetPx = 1 - offsetPx;
    }

    if (offsetPx > 1) {
      offsetPx = 1;
    } else if (offsetPx < 0) {
      offsetPx = 0;
    }
    return new Pair<>(position, offsetPx);
  }

  private static int findIndexInRange(DrawData drawOptions, float x, float y) {
    int lineCount = drawOptions.getLineCount();
    int shadowDepth = drawOptions.getShadowDepth();
    int padding = drawOptions.getPaddingTop();
    int inlinePadding = drawOptions.getLineSpacing();
    int lineSize = drawOptions.getOrientation() == Orientation.HORIZONTAL ?
            drawOptions.getCornerRadius() : drawOptions.getBorderWidth();

    int current = 0, next = 0;
    for (int i = 0; i < lineCount; i++) {
      // The first band gets only half the spacing. Example with shadow depth 5, padding 8 and
      // spacing 6: band 0 is [0,17] and band 1 is [17,37]. x = 17 matches band 0 first because
      // both ends are inclusive.
      int halfInlinePadding = i > 0 ? inlinePadding : inlinePadding / 2;
      next += shadowDepth * 2 + padding / 2 + halfInlinePadding;

      boolean xMatch = x >= current && x <= next;
      boolean yMatch = y >= 0 && y <= lineSize;
      if (xMatch && yMatch) {
        return i;
      }
      current = next;
    }
    // Returns -1 when x lies past every band or y lies outside 0..lineSize.
    return -1;
  }

  public static int getStartOffset(DrawData drawOptions, int position) {
    if (drawOptions == null) {
      return 0;
    }
    int offset = drawOptions.getOrientation() == Orientation.HORIZONTAL ?
            getItemPosition(drawOptions, position) : getItemSize(drawOptions);
    return offset + drawOptions.getTextSize();
  }

  public static int getEndOffset(DrawData drawOptions, int position) {
    if (drawOptions == null) {
      return 0;
    }
    int offset = drawOptions.getOrientation() == Orientation.HORIZONTAL ?
            getItemSize(drawOptions) : getItemPosition(drawOptions, position);
    // In horizontal orientation this is the item size plus getStrokeColor(); otherwise it uses the
    // line position instead of the item size.
    return offset + drawOptions.getStrokeColor();
  }

  private static int getItemPosition(DrawData drawOptions, int position) {
    int lineCount = drawOptions.getLineCount();
    int shadowDepth = drawOptions.getShadowDepth();
    int paddingTop = drawOptions.getPaddingTop();
    int lineSpacing = drawOptions.getLineSpacing();

    int offset = 0;
    for (int pos = 0; pos < lineCount; pos++) {
      // With shadow depth 5, padding 8 and spacing 6, position 0 gives 9 and position 1 gives 9 +
      // 15 + 9 = 33.
      offset += shadowDepth + paddingTop / 2;
      if (position == pos) {
        return offset;
      }
      offset += shadowDepth + lineSpacing + paddingTop / 2;
    }

    // A position out of range gets the full length: 24 per line in the example above, plus twice
    // the shadow depth with DROP.
    if (drawOptions.getAlignment() != Alignment.DROP) {
      return offset;
    }
    return offset + shadowDepth * 2;
  }

}
