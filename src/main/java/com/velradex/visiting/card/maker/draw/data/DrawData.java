/*
 * Holds drawing, text-style and timing settings for one element as plain mutable fields behind
 * getters and setters, with no validation or derived values. Alignment, orientation and visibility
 * mode start null, and each getter stores a default the first time it reads null, so those getters
 * never return null. Most fields start at zero or false, but lineCount starts at 3, selectedIndex
 * at -1 and visible at true, so a fresh object does not read as all zeros.
 */
package com.velradex.visiting.card.maker.draw.data;

import com.velradex.visiting.card.maker.animator.Alignment;

/**
 * Setters accept any value: negative sizes, out-of-range colors or an endTime before startTime are
 * stored as given.
 */
public class DrawData {

    private int borderWidth;
    private int shadowDepth;
    private int lineSpacing;
    private int textSize;
    private int strokeColor;
    private int fillColor;
    private int cornerRadius;
    private int paddingLeft;
    private int paddingTop;
    private int opacity;
    /**
     * Rotation is the only floating-point setting; every other measure here is a whole int.
     */
    private float rotation;
    private int letterSpacing;
    /**
     * Starts at 3 rather than 0, so a new object reports three lines until setLineCount is called.
     */
    private int lineCount = 3;
    private int offsetX;
    private int shadowRadius;
    private int offsetY;
    /**
     * Starts at -1, a value no zero-based index can take, until setSelectedIndex stores one.
     */
    private int selectedIndex = -1;
    private long startTime;
    private long endTime;
    /**
     * Starts true, unlike bold, italic and underline, which start false.
     */
    private boolean visible = true;
    private boolean bold;
    private boolean italic;
    private boolean underline;

    /**
     * These three stay null until set or read; their getters swap in a default on first read.
     */
    private Alignment alignment;
    private Orientation orientation;
    private VisibilityMode visibilityMode;


    /**
     * Reading writes the field: a null mode is replaced by Off and kept. Calling
     * setVisibilityMode(null) later makes the next read fall back to Off again.
     */
    public VisibilityMode getVisibilityMode() {
        if (visibilityMode == null) {
            visibilityMode = VisibilityMode.Off;
        }
        return visibilityMode;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setVisibilityMode(VisibilityMode visibilityMode) {
        this.visibilityMode = visibilityMode;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public int getShadowDepth() {
        return shadowDepth;
    }

    public void setShadowDepth(int shadowDepth) {
        this.shadowDepth = shadowDepth;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public float getRotation() {
        return rotation;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setLetterSpacing(int letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public int getLetterSpacing() {
        return letterSpacing;
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public boolean isBold() {
        return bold;
    }

    public void setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void reset() {

    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getLineCount() {
        return lineCount;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Same lazy default as the other enum getters: a null orientation becomes HORIZONTAL and is
     * stored, so later reads skip the check.
     */
    public Orientation getOrientation() {
        if (orientation == null) {
            orientation = Orientation.HORIZONTAL;
        }
        return orientation;
    }

    /**
     * Returns NONE, and keeps it, when no alignment has been set or it was set to null.
     */
    public Alignment getAlignment() {
        if (alignment == null) {
            alignment = Alignment.NONE;
        }
        return alignment;
    }
}
