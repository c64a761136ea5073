/*
 * Wraps the library colour dialog so that callers depend only on ColorChangeListener. The dialog
 * is built once in the constructor and appears only when show is called.
 */
package com.velradex.visiting.card.maker.ambilwarnaDialog;

import android.content.Context;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Shows an AmbilWarnaDialog and reports its cancel and OK buttons as onCancel and
 * onColorSelected.
 */
public class ColorPickerDialog {

    private final AmbilWarnaDialog dialog;

    /**
     * The listener must not be null, because both buttons call it without a check.
     */
    public ColorPickerDialog(Context context, int color, boolean supportsAlpha, final ColorChangeListener listener) {
        dialog = new AmbilWarnaDialog(context, color, supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog ambilWarnaDialog) {
                // Passes this wrapper instead of the library dialog, so listeners never handle
                // AmbilWarnaDialog.
                listener.onCancel(ColorPickerDialog.this);
            }

            @Override
            public void onOk(AmbilWarnaDialog ambilWarnaDialog, int color) {
                listener.onColorSelected(ColorPickerDialog.this, color);
            }
        });
    }

    public interface ColorChangeListener {
        void onCancel(ColorPickerDialog dialog);

        void onColorSelected(ColorPickerDialog dialog, int color);
    }

    public void show() {
        dialog.show();
    }
}
