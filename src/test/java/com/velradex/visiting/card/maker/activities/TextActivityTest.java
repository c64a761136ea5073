/*
 * Tests the text editor screen, which returns a TextStickerProperties as its result. `start`
 * builds the screen from the intent extras, either as new text or as an edit of saved properties.
 * The tests set the text, seek bars, font and colour modes and check both the live preview and the
 * properties that Done returns. The checks also cover refusing blank text and returning a result
 * in edit mode only when something changed. The font list is laid out by hand so its rows exist as
 * child views that can be clicked.
 */
package com.velradex.visiting.card.maker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velradex.visiting.card.maker.R;
import com.velradex.visiting.card.maker.TextStickerProperties;
import com.velradex.visiting.card.maker.seek_bar.ColorPickerSeekBar;
import com.velradex.visiting.card.maker.seek_bar.DiscreteSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {

    /**
     * Passes properties only when given, so a new-text start has no sticker extra, then idles 800
     * ms so delayed setup work has run.
     */
    private static TextActivity start(boolean fromEdit, TextStickerProperties properties) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextActivity.class);
        intent.putExtra("isFromEdit", fromEdit);
        if (properties != null) {
            intent.putExtra("TextStickerProperties", properties);
        }
        TextActivity activity = Robolectric.buildActivity(TextActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        return activity;
    }

    private static RecyclerView fonts(TextActivity activity) {
        RecyclerView fonts = activity.findViewById(R.id.font_recycler_view);
        // Measures and lays out the list at 320 x 2000 so enough rows are bound as children for
        // `getChildAt` to reach them.
        fonts.measure(0, 0);
        fonts.layout(0, 0, 320, 2000);
        return fonts;
    }

    private static void clickFont(TextActivity activity, int index) {
        fonts(activity).getChildAt(index).findViewById(R.id.font_touch).performClick();
    }

    private static int markOf(TextActivity activity, int index) {
        RecyclerView fonts = fonts(activity);
        ImageView mark = fonts.getChildAt(index).findViewById(R.id.font_selected_image_view);
        // Reads which drawable resource the row's selection mark was created from: ic_radiobutton1
        // marks the chosen font and ic_radiobutton the others.
        return shadowOf(mark.getDrawable()).getCreatedFromResId();
    }

    private static TextStickerProperties pressDone(TextActivity activity) {
        activity.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Done must set RESULT_OK before the properties are read from the result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return (TextStickerProperties) shadowOf(activity).getResultIntent().getSerializableExtra("TextStickerProperties");
    }

    @Test
    public void newTextIsStyledInThePreviewAndReturned() {
        TextActivity activity = start(false, null);
        TextView preview = activity.findViewById(R.id.tv_preview);
        DiscreteSeekBar sizeBar = activity.findViewById(R.id.text_size);
        // A new text starts with the size bar at 81 and a preview text size of 50.
        assertEquals(81, sizeBar.getProgress());
        assertEquals(50f, preview.getTextSize(), 0.01f);

        ((EditText) activity.findViewById(R.id.et_text)).setText("Hello");
        assertEquals("Hello", preview.getText().toString());

        ((DiscreteSeekBar) activity.findViewById(R.id.shadow_seek_bar)).setProgress(25);
        ColorPickerSeekBar shadowColorBar = activity.findViewById(R.id.shadow_color_seek_bar);
        shadowColorBar.setProgress(70);
        // Shadow progress 25 gives a shadow x offset of 2 in the preview.
        assertEquals(2f, preview.getShadowDx(), 0.01f);
        assertNotEquals(0, preview.getShadowColor());
        ((ColorPickerSeekBar) activity.findViewById(R.id.text_color_seek_bar)).setProgress(40);
        assertNotEquals(Color.WHITE, preview.getCurrentTextColor());

        clickFont(activity, 3);
        assertEquals(R.drawable.ic_radiobutton1, markOf(activity, 3));
        assertEquals(R.drawable.ic_radiobutton, markOf(activity, 0));

        // The colour panel leaves the Multi Color button all the height its word needs.
        View multiColor = activity.findViewById(R.id.multi_color);
        multiColor.measure(0, 0);
        assertEquals(multiColor.getMeasuredHeight(), multiColor.getHeight());
        multiColor.performClick();
        Spanned spanned = (Spanned) preview.getText();
        // "Hello" has five letters, and Multi Color gives each one its own colour span.
        assertEquals(5, spanned.getSpans(0, 5, ForegroundColorSpan.class).length);

        TextStickerProperties properties = pressDone(activity);
        assertEquals("Hello", properties.getText());
        assertEquals(50, properties.getTextSize());
        assertEquals(3, properties.getFontIndex());
        assertEquals(2f, properties.getShadowDx(), 0.01f);
        assertEquals(preview.getShadowColor(), properties.getShadowColor());
        assertEquals(70, properties.getShadowColorProgress());
        // In multi-colour mode the single text colour is returned as -1, and the colours travel in
        // the per-letter list.
        assertEquals(-1, properties.getTextColor());
        assertTrue(properties.isMultiColor());
        assertEquals(5, properties.getCharColors().size());
        // The colour for the second letter in the returned list matches the span the preview drew
        // for it.
        assertEquals(spanned.getSpans(1, 2, ForegroundColorSpan.class)[0].getForegroundColor(),
                (int) properties.getCharColors().get(1));
        // New text is never marked modified; the flag is for edits.
        assertFalse(properties.isModified());
    }

    @Test
    public void aPlainColourAfterMultiColourMakesTheTextOneColour() {
        TextActivity activity = start(false, null);
        TextView preview = activity.findViewById(R.id.tv_preview);
        ((EditText) activity.findViewById(R.id.et_text)).setText("Hello");
        activity.findViewById(R.id.multi_color).performClick();
        ((ColorPickerSeekBar) activity.findViewById(R.id.text_color_seek_bar)).setProgress(60);
        // Picking a plain colour after Multi Color drops the spans, so the preview text is no
        // longer Spanned.
        assertFalse(preview.getText() instanceof Spanned);

        TextStickerProperties properties = pressDone(activity);
        assertFalse(properties.isMultiColor());
        assertEquals(preview.getCurrentTextColor(), properties.getTextColor());
        assertEquals(60, properties.getTextColorProgress());
    }

    @Test
    public void blankTextIsRefused() {
        TextActivity activity = start(false, null);
        ((EditText) activity.findViewById(R.id.et_text)).setText("   ");
        activity.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // No result intent is set, so a caller would receive nothing.
        assertNull(shadowOf(activity).getResultIntent());
    }

    private static TextStickerProperties savedSticker() {
        TextStickerProperties properties = new TextStickerProperties();
        properties.setText("Card");
        properties.setTextSize(30);
        properties.setFontIndex(2);
        properties.setTextColor(Color.RED);
        properties.setTextColorProgress(20);
        properties.setShadowColorProgress(10);
        properties.setMultiColor(true);
        // One colour for each of the four letters in "Card".
        properties.setCharColors(new ArrayList<>(java.util.Arrays.asList(Color.RED, Color.GREEN, Color.BLUE, Color.BLACK)));
        return properties;
    }

    @Test
    public void editedTextIsRestoredAndReturnedOnlyWhenChanged() {
        TextActivity unchanged = start(true, savedSticker());
        EditText editText = unchanged.findViewById(R.id.et_text);
        TextView preview = unchanged.findViewById(R.id.tv_preview);
        assertEquals("Card", editText.getText().toString());
        assertEquals("Card", preview.getText().toString());
        // A saved size of 30 puts the size bar at 40.
        assertEquals(40, ((DiscreteSeekBar) unchanged.findViewById(R.id.text_size)).getProgress());
        assertEquals(30f, preview.getTextSize(), 0.01f);
        assertEquals(20, ((ColorPickerSeekBar) unchanged.findViewById(R.id.text_color_seek_bar)).getProgress());
        // The saved colour list is put back letter by letter; the second letter is green.
        assertEquals(Color.GREEN, ((Spanned) preview.getText()).getSpans(1, 2, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(R.drawable.ic_radiobutton1, markOf(unchanged, 2));

        unchanged.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(unchanged.isFinishing());
        // When nothing changed, Done closes the screen without setting a result intent.
        assertNull(shadowOf(unchanged).getResultIntent());

        TextActivity changed = start(true, savedSticker());
        ((EditText) changed.findViewById(R.id.et_text)).setText("Cards");
        TextStickerProperties properties = pressDone(changed);
        assertEquals("Cards", properties.getText());
        assertEquals(30, properties.getTextSize());
        assertEquals(2, properties.getFontIndex());
        // Editing the text marks the returned properties as modified and keeps the saved size and
        // font.
        assertTrue(properties.isModified());

        TextActivity fontOnly = start(true, savedSticker());
        clickFont(fontOnly, 5);
        // A font change alone is enough to return a result.
        assertEquals(5, pressDone(fontOnly).getFontIndex());
    }
}
