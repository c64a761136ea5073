/*
 * A Serializable holder of one text sticker's settings, so it can travel whole between screens.
 * Almost every field has a plain getter and setter that store and return the value as given. The
 * style, alignment and background getters return fixed values and no field backs them. width and
 * height can be set but are not read back here.
 */
package com.velradex.visiting.card.maker;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the text editor hands back to the card editor for one text sticker.
 */
public class TextStickerProperties implements Serializable {

    private String text;
    /**
     * Set by the editor when an edited sticker was changed; the card editor then replaces the old
     * sticker instead of adding one.
     */
    private boolean modified;
    /**
     * textColorProgress and shadowColorProgress are stored apart from textColor and shadowColor;
     * nothing in this class keeps each pair in step.
     */
    private int textColorProgress, shadowColorProgress, textSize, width, height, shadowColor, fontIndex,
            textColor;
    private float shadowSize, shadowRadius, shadowDx, shadowDy;
    /**
     * Starts fully opaque.
     */
    private float opacity = 1f;
    private boolean multiColor;
    /**
     * Starts as an empty list, so a fresh object never returns null here unless setCharColors
     * passes null.
     */
    private ArrayList<Integer> charColors = new ArrayList<>();

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public int getTextColorProgress() {
        return textColorProgress;
    }

    public void setTextColorProgress(int textColorProgress) {
        this.textColorProgress = textColorProgress;
    }

    public int getShadowColorProgress() {
        return shadowColorProgress;
    }

    public void setShadowColorProgress(int shadowColorProgress) {
        this.shadowColorProgress = shadowColorProgress;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public float getShadowSize() {
        return shadowSize;
    }

    public void setShadowSize(float shadowSize) {
        this.shadowSize = shadowSize;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public float getShadowDx() {
        return shadowDx;
    }

    public void setShadowDx(float shadowDx) {
        this.shadowDx = shadowDx;
    }

    public float getShadowDy() {
        return shadowDy;
    }

    public void setShadowDy(float shadowDy) {
        this.shadowDy = shadowDy;
    }

    public int getFontIndex() {
        return fontIndex;
    }

    public void setFontIndex(int fontIndex) {
        this.fontIndex = fontIndex;
    }

    /**
     * -1 means every character has its own colour in charColors.
     */
    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public boolean isMultiColor() {
        return multiColor;
    }

    public void setMultiColor(boolean multiColor) {
        this.multiColor = multiColor;
    }

    public ArrayList<Integer> getCharColors() {
        // This is the stored list itself, so changing what it returns changes this object.
        return charColors;
    }

    public void setCharColors(ArrayList<Integer> charColors) {
        // Keeps the caller's list object rather than copying it.
        this.charColors = charColors;
    }

    /**
     * The preview's alpha, from 0 to 1.
     */
    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    /**
     * These four getters take no part in serialization or the setters; every instance reports
     * normal style, centred text, no background and a transparent background colour.
     */
    public int getTextStyle() {
        return Typeface.NORMAL;
    }

    public Layout.Alignment getTextAlignment() {
        return Layout.Alignment.ALIGN_CENTER;
    }

    public boolean isBackgroundEnabled() {
        return false;
    }

    public int getBackgroundColor() {
        return Color.TRANSPARENT;
    }
}
