package com.velradex.visiting.card.maker.seek_bar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar drawn over a colour strip of black, white and the hues. Its progress picks the
 * strip's colour at progress / max, which the listener receives on every change.
 */
public class ColorPickerSeekBar extends AppCompatSeekBar {

    /**
     * colorAt indexes this same array, so the drawn strip and the reported colour agree.
     * Reordering or adding colours changes both together.
     */
    private static final int[] STRIP_COLORS = {
            Color.BLACK, Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA
    };

    public ColorPickerSeekBar(Context context) {
        super(context);
        setProgressDrawable(createStrip());
    }

    public ColorPickerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setProgressDrawable(createStrip());
    }

    public interface ColorChangeListener {
        void onColorChanged(SeekBar seekBar, int color, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    // The gradient spreads the colours evenly over the strip's width, as colorAt does.
    private static ShapeDrawable createStrip() {
        ShapeDrawable strip = new ShapeDrawable(new RectShape());
        strip.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // Rebuilt for every new size, so the strip always spans the full width.
                return new LinearGradient(0, 0, width, 0, STRIP_COLORS, null, Shader.TileMode.CLAMP);
            }
        });
        return strip;
    }

    public void setOnColorSeekBarChangeListener(final ColorChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change reports a colour, whether it came from a drag or from setProgress;
                // fromUser tells them apart.
                listener.onColorChanged(seekBar, colorAt((float) progress / getMax()), fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(seekBar);
            }
        });
    }

    /**
     * Interpolates between the two strip colours around the fraction, channel by channel. For
     * example, with 8 colours a fraction of 1/7 is pure white.
     */
    private static int colorAt(float fraction) {
        float position = fraction * (STRIP_COLORS.length - 1);
        // The min keeps a fraction of 1 on the last pair. For example, position 7 gives index 6
        // with mix 1, which is pure magenta, and nothing is read past the array.
        int index = Math.min((int) position, STRIP_COLORS.length - 2);
        float mix = position - index;
        int from = STRIP_COLORS[index];
        int to = STRIP_COLORS[index + 1];
        int color = 0;
        // Shifts 0, 8, 16 and 24 take blue, green, red and alpha, and each channel is blended on
        // its own.
        for (int shift = 0; shift <= 24; shift += 8) {
            int start = (from >> shift) & 0xFF;
            int end = (to >> shift) & 0xFF;
            // Both ends are in 0..255 and mix is in 0..1, so the rounded channel stays in 0..255
            // and never spills into its neighbour.
            color |= Math.round(start + (end - start) * mix) << shift;
        }
        return color;
    }
}
