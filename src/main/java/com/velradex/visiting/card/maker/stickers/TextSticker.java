package com.velradex.visiting.card.maker.stickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

import com.velradex.visiting.card.maker.TextStickerProperties;

import java.util.ArrayList;

/**
 * A text sticker. The text is laid out by resizeText, which also sets the sticker's size, so it
 * must run after the text or any paint setting changes and before the sticker is drawn.
 */
public class TextSticker extends Sticker {

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int style;
    private final Layout.Alignment alignment;
    /**
     * Space around the text, 8 dp, so the background does not touch the letters.
     */
    private final float padding;
    private TextStickerProperties properties;
    private String text;
    /**
     * How far the shadow reaches past the letters; added to the padding so it is not cut off.
     */
    private float shadowExtent;
    private StaticLayout staticLayout;
    private int width;
    private int height;

    public TextSticker(Context context, float size, int style, Layout.Alignment alignment) {
        this.style = style;
        this.alignment = alignment;
        padding = 8 * context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(size);
        textPaint.setTypeface(Typeface.defaultFromStyle(style));
        backgroundPaint.setColor(Color.TRANSPARENT);
    }

    public TextStickerProperties getProperties() {
        return properties;
    }

    public void setProperties(TextStickerProperties properties) {
        this.properties = properties;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setShadowLayer(float radius, float dx, float dy, int color) {
        textPaint.setShadowLayer(radius, dx, dy, color);
        // The shadow can reach the blur radius plus the larger offset; radius 4, dx 2, dy -3 gives
        // 7.
        shadowExtent = radius + Math.max(Math.abs(dx), Math.abs(dy));
    }

    /**
     * -1 is the multi-colour marker; the per-character colours then cover every letter.
     */
    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    /**
     * The typeface keeps the style given to the constructor.
     */
    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(Typeface.create(typeface, style));
    }

    public void setTextBackgroundColor(int color) {
        backgroundPaint.setColor(color);
    }

    /**
     * Lays the text out at its natural width (the widest line) and sizes the sticker to the
     * layout plus the padding on every side.
     */
    public void resizeText() {
        // properties must be set before this runs, even for single-colour text, since isMultiColor
        // is always asked.
        CharSequence content = properties.isMultiColor() ? colouredText() : text;
        // The loop adds one before the first layout, so the first width tried is exactly the
        // rounded-up desired width.
        int textWidth = (int) Math.ceil(Layout.getDesiredWidth(content, textPaint)) - 1;
        // Limit -1 keeps trailing empty strings, so text ending in a newline still counts its last
        // empty line; "a\n" gives 2.
        int typedLines = text.split("\n", -1).length;
        // The line breaker can measure coloured text a pixel or two wider than getDesiredWidth;
        // the box widens until the text keeps the lines that were typed.
        do {
            textWidth++;
            staticLayout = StaticLayout.Builder.obtain(content, 0, content.length(), textPaint, textWidth)
                    .setAlignment(alignment)
                    .build();
        } while (staticLayout.getLineCount() > typedLines);
        float inset = padding + shadowExtent;
        // With 100 px of text, 8 px padding and a 7 px shadow, the width is 100 + 2 * 15 = 130.
        width = (int) Math.ceil(textWidth + 2 * inset);
        height = (int) Math.ceil(staticLayout.getHeight() + 2 * inset);
    }

    /**
     * One colour span per character, taken in order from the properties' charColors.
     */
    private CharSequence colouredText() {
        SpannableString spannable = new SpannableString(text);
        ArrayList<Integer> charColors = properties.getCharColors();
        for (int index = 0; index < text.length(); index++) {
            // charColors needs at least one entry per character; a shorter list makes get throw.
            spannable.setSpan(new ForegroundColorSpan(charColors.get(index)), index, index + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        canvas.drawRect(0, 0, width, height, backgroundPaint);
        float inset = padding + shadowExtent;
        // The layout was measured from the inset corner, so drawing starts there, leaving the
        // padding and shadow room on every side.
        canvas.translate(inset, inset);
        staticLayout.draw(canvas);
    }
}
