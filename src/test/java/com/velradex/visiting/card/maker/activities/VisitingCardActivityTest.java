/*
 * Tests the card editor with native graphics, so drawn views can be read pixel by pixel. Each test
 * opens the editor for a card index and idles so setup animations finish. Bar buttons open panels,
 * and panel items add image stickers to the card layout. Touches at computed corner points hit a
 * sticker's delete and flip marks. Text arrives as a TextStickerProperties result from the text
 * editor, and a double tap sends it back for editing. A photo passes through the gallery and crop
 * screens. The tests also cover the preview, saving through Done, and the order in which back
 * closes things.
 */
package com.velradex.visiting.card.maker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.velradex.visiting.card.maker.ImageSticker;
import com.velradex.visiting.card.maker.R;
import com.velradex.visiting.card.maker.TestSupport;
import com.velradex.visiting.card.maker.TextStickerProperties;
import com.velradex.visiting.card.maker.customGalleryFiles.MyPhotoCustomGalleryActivity;
import com.velradex.visiting.card.maker.seek_bar.VerticalSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisitingCardActivityTest {

    private static VisitingCardActivity start(int cardIndex) {
        return startController(cardIndex).get();
    }

    private static ActivityController<VisitingCardActivity> startController(int cardIndex) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisitingCardActivity.class);
        // The card index picks the starting background.
        intent.putExtra("frame_selected_selected_position", cardIndex);
        ActivityController<VisitingCardActivity> controller = Robolectric.buildActivity(VisitingCardActivity.class, intent).setup();
        // Idles 500 ms so work posted during setup, such as layout-driven sizing, has run before a
        // test looks at the views.
        idle(500);
        return controller;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Taps a bar button and lets its bounce, and any panel slides after it, run to their end.
     */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(800);
    }

    private static void tapItem(Activity activity, int recyclerId, int position, int viewId) {
        RecyclerView list = activity.findViewById(recyclerId);
        // Uses the holder at that adapter position, so the row must already be bound; the 300 ms
        // idle lets the click's effects settle.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
        idle(300);
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static ImageSticker lastImageSticker(Activity activity) {
        ViewGroup card = activity.findViewById(R.id.visiting_card_layout);
        View last = card.getChildAt(card.getChildCount() - 1);
        // New stickers are added as the last child of the card layout, so the last child is the
        // latest sticker, or null if it is some other view.
        return last instanceof ImageSticker ? (ImageSticker) last : null;
    }

    private static Bitmap render(View view) {
        // Draws the view at its laid-out size into a fresh ARGB bitmap; a view with zero width or
        // height cannot be drawn this way.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int countPixels(Bitmap bitmap, int color) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                // A pixel counts when each channel is within 39 of the target and alpha is above
                // 200; for example, (220, 10, 10) counts as red because 255 - 220 = 35.
                if (Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.green(pixel) - Color.green(color)) < 40
                        && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40 && Color.alpha(pixel) > 200) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Returns the distance from the first to the last row with ink in any of the given colours;
     * ink on rows 10 to 30 gives 20, and no ink gives 0.
     */
    private static int inkHeight(Bitmap bitmap, int... colors) {
        int top = -1, bottom = -1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            // Copies one row at a time so `countPixels` can test a single row.
            Bitmap row = Bitmap.createBitmap(bitmap, 0, y, bitmap.getWidth(), 1);
            for (int color : colors) {
                if (countPixels(row, color) > 0) {
                    top = top < 0 ? y : top;
                    bottom = y;
                }
            }
        }
        return bottom - top;
    }

    private static void touch(View view, int action, float x, float y, long time) {
        // Builds a one-pointer event that uses `time` as both its down time and its event time, so
        // callers control the spacing between taps.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    private static void doubleTap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Two 20 ms taps that start 100 ms apart at the same point form the double tap; the 50 ms
        // idle lets the handler it triggers run.
        touch(view, MotionEvent.ACTION_DOWN, x, y, now);
        touch(view, MotionEvent.ACTION_UP, x, y, now + 20);
        touch(view, MotionEvent.ACTION_DOWN, x, y, now + 100);
        touch(view, MotionEvent.ACTION_UP, x, y, now + 120);
        idle(50);
    }

    private static boolean highlighted(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.bg_recycleView);
        CardView tile = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image_card_view);
        // A tile counts as highlighted when its card background is the material16 colour.
        return tile.getCardBackgroundColor().getDefaultColor() == activity.getResources().getColor(R.color.material16);
    }

    @Test
    public void showsTheChosenBackgroundAndChangesItFromThePanel() {
        ActivityController<VisitingCardActivity> controller = startController(5);
        VisitingCardActivity activity = controller.get();
        View card = activity.findViewById(R.id.visiting_card_layout);
        // Card index 5 opens with background back_gnd__6.
        assertEquals(R.drawable.back_gnd__6, shadowOf(card.getBackground()).getCreatedFromResId());

        tap(activity, R.id.background_image_linear_layout);
        assertEquals(View.VISIBLE, visibility(activity, R.id.bgs_rel_layout));
        // Position 0 of the panel is the colour tile, so position 3 gives back_gnd__3.
        tapItem(activity, R.id.bg_recycleView, 3, R.id.img_bg);
        assertEquals(R.drawable.back_gnd__3, shadowOf(card.getBackground()).getCreatedFromResId());

        // The chosen background survives a recreate, and the panel highlights its tile instead of
        // a neighbour.
        activity = controller.recreate().get();
        idle(500);
        card = activity.findViewById(R.id.visiting_card_layout);
        assertEquals(R.drawable.back_gnd__3, shadowOf(card.getBackground()).getCreatedFromResId());
        tap(activity, R.id.background_image_linear_layout);
        assertTrue(highlighted(activity, 3));
        assertFalse(highlighted(activity, 2));

        tapItem(activity, R.id.bg_recycleView, 0, R.id.color_bg_card);
        AlertDialog colorDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(colorDialog.isShowing());
        // Confirming the colour dialog without changing anything gives a yellow card background.
        colorDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(Color.YELLOW, ((ColorDrawable) card.getBackground()).getColor());
    }

    @Test
    public void panelsPutImageStickersOnTheCard() {
        VisitingCardActivity activity = start(0);
        tap(activity, R.id.img_btn_symbols);
        assertEquals(View.VISIBLE, visibility(activity, R.id.symbols_recycle_layout));
        tap(activity, R.id.img_btn_lines);
        // Opening one panel hides the one before it, and tapping the open panel's button again
        // hides it.
        assertEquals(View.INVISIBLE, visibility(activity, R.id.symbols_recycle_layout));
        assertEquals(View.VISIBLE, visibility(activity, R.id.lines_recycle_layout));
        tap(activity, R.id.img_btn_logos);
        assertEquals(View.INVISIBLE, visibility(activity, R.id.lines_recycle_layout));
        assertEquals(View.VISIBLE, visibility(activity, R.id.logos_recycle_layout));
        tap(activity, R.id.img_btn_logos);
        assertEquals(View.INVISIBLE, visibility(activity, R.id.logos_recycle_layout));

        tap(activity, R.id.img_btn_symbols);
        tapItem(activity, R.id.symbol_recyclerView, 0, R.id.img_bg);
        ImageSticker symbol = lastImageSticker(activity);
        assertEquals(View.VISIBLE, visibility(activity, R.id.seek_bar_layout));
        ((VerticalSeekBar) activity.findViewById(R.id.seek_bar_scale)).setProgress(25);
        // Scale progress 25 gives a sticker scale of 0.5.
        assertEquals(0.5f, symbol.getScaleValues(), 0.001f);
        ((VerticalSeekBar) activity.findViewById(R.id.seek_bar_opacity)).setProgress(100);
        assertEquals(100, symbol.opacity);

        // The delete mark sits on the top-left corner of the 64 px symbol, centred on the card.
        View capture = activity.findViewById(R.id.capture_layout);
        // The symbol is drawn fitted to half the capture area and then scaled by the 0.5 set
        // above. For a 640 x 360 capture, base = min(5, 2.8125) = 2.8125 and half = 64 * 2.8125 *
        // 0.5 / 2 = 45, so the delete mark is 45 px up and left of the centre.
        float base = Math.min(capture.getWidth() / 2f / 64, capture.getHeight() / 2f / 64);
        float half = 64 * base * 0.5f / 2;
        long now = SystemClock.uptimeMillis();
        touch(symbol, MotionEvent.ACTION_DOWN, capture.getWidth() / 2f - half, capture.getHeight() / 2f - half, now);
        // Touching the delete mark removes the sticker from the card and hides the seek bars.
        assertNull(symbol.getParent());
        assertEquals(View.INVISIBLE, visibility(activity, R.id.seek_bar_layout));

        tap(activity, R.id.img_btn_lines);
        tapItem(activity, R.id.lines_recyclerView, 0, R.id.img_bg);
        ImageSticker line = lastImageSticker(activity);
        // Line 1 is a wedge, thick at its left end; the flip mark on its top-right corner mirrors it.
        float lineBase = Math.min(capture.getWidth() / 2f / 160, capture.getHeight() / 2f / 16);
        float width = 160 * lineBase;
        float height = 16 * lineBase;
        int left = (int) (capture.getWidth() / 2f - width * 0.4f);
        int right = (int) (capture.getWidth() / 2f + width * 0.4f);
        int y = (int) (capture.getHeight() / 2f + height * 0.3f);
        Bitmap before = render(line);
        assertEquals(255, Color.alpha(before.getPixel(left, y)));
        assertEquals(0, Color.alpha(before.getPixel(right, y)));
        // The top-right corner of the line holds the flip mark; after the touch the opaque and
        // clear ends swap.
        touch(line, MotionEvent.ACTION_DOWN, capture.getWidth() / 2f + width / 2, capture.getHeight() / 2f - height / 2, now);
        Bitmap after = render(line);
        assertEquals(0, Color.alpha(after.getPixel(left, y)));
        assertEquals(255, Color.alpha(after.getPixel(right, y)));
    }

    @Test
    public void textLogosDialogPutsTheChosenLogoOnTheCard() {
        VisitingCardActivity activity = start(0);
        tap(activity, R.id.img_btn_txt_logos);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FragmentDialog");
        TabLayout tabs = dialog.getView().findViewById(R.id.txt_logo_tabs);
        assertEquals(4, tabs.getTabCount());
        RecyclerView logos = dialog.getView().findViewById(R.id.txt_logos_recycle);
        // Gives the logo list an exact 320 px width and lays it out so the holder at position 2 is
        // bound and can be clicked.
        logos.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), 0);
        logos.layout(0, 0, 320, 400);
        logos.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle(300);

        assertTrue(lastImageSticker(activity) != null);
        // Choosing a logo both adds a sticker and dismisses the dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FragmentDialog"));
    }

    private static TextStickerProperties text(String text, int color) {
        TextStickerProperties properties = new TextStickerProperties();
        properties.setText(text);
        properties.setTextSize(20);
        properties.setFontIndex(1);
        properties.setTextColor(color);
        return properties;
    }

    @Test
    public void textFromTheEditorGoesOnTheCardAndIsEditedByDoubleTap() {
        VisitingCardActivity activity = start(0);
        ShadowActivity shadow = shadowOf(activity);
        tap(activity, R.id.img_btn_txt);
        // The text button starts the editor for a result, and the flag marks it as new text.
        Intent editor = shadow.getNextStartedActivityForResult().intent;
        assertEquals(TextActivity.class.getName(), editor.getComponent().getClassName());
        assertFalse(editor.getBooleanExtra("isFromEdit", true));
        shadow.receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("TextStickerProperties", text("Hello", Color.RED)));
        idle(100);

        // Added text is drawn in the first child of the text layout, and red ink proves the
        // returned text was drawn.
        View layer = ((ViewGroup) activity.findViewById(R.id.text_layout)).getChildAt(0);
        assertTrue(countPixels(render(layer), Color.RED) > 0);

        doubleTap(layer, layer.getWidth() / 2f, layer.getHeight() / 2f);
        Intent edit = shadow.getNextStartedActivityForResult().intent;
        assertTrue(edit.getBooleanExtra("isFromEdit", false));
        // A double tap reopens the editor in edit mode with the sticker's current properties.
        assertEquals("Hello", ((TextStickerProperties) edit.getSerializableExtra("TextStickerProperties")).getText());

        TextStickerProperties edited = text("Ravi Kumar", Color.BLUE);
        edited.setFontIndex(2);
        edited.setModified(true);
        shadow.receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("TextStickerProperties", edited));
        idle(100);
        Bitmap shown = render(layer);
        assertTrue(countPixels(shown, Color.BLUE) > 0);
        // No red ink remains, so the edit replaced the old text rather than adding a second layer.
        assertEquals(0, countPixels(shown, Color.RED));

        // Coloured letter by letter, the same text keeps its one line: its ink is as tall as before.
        doubleTap(layer, layer.getWidth() / 2f, layer.getHeight() / 2f);
        TextStickerProperties coloured = text("Ravi Kumar", -1);
        coloured.setFontIndex(2);
        coloured.setModified(true);
        coloured.setMultiColor(true);
        coloured.setCharColors(new ArrayList<>(Arrays.asList(Color.BLUE, Color.GREEN, Color.BLUE, Color.GREEN, Color.BLUE,
                Color.GREEN, Color.BLUE, Color.GREEN, Color.BLUE, Color.GREEN)));
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("TextStickerProperties", coloured));
        idle(100);
        // `shown` still holds the blue single-colour render, so the ink heights of the two renders
        // are compared.
        assertEquals(inkHeight(shown, Color.BLUE), inkHeight(render(layer), Color.BLUE, Color.GREEN));
    }

    @Test
    public void addImagePicksCropsAndPutsThePhotoOnTheCard() throws Exception {
        VisitingCardActivity activity = start(0);
        ShadowActivity shadow = shadowOf(activity);
        tap(activity, R.id.add_image_linear_layout);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MyPhotoCustomGalleryActivity.class.getName(), picker.getComponent().getClassName());
        String photo = ShapeCropActivityTest.writePhoto("photo.png", 50, 50, Color.RED);
        // The gallery result does not place the photo at once; it starts the crop screen with the
        // photo's path.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("gallery_image", photo));

        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ShapeCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(photo, crop.getStringExtra("gallery_image_path"));
        String cut = ShapeCropActivityTest.writePhoto("cut.png", 60, 60, Color.GREEN);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("final_result", cut));
        idle(100);

        View layer = ((ViewGroup) activity.findViewById(R.id.visiting_card_layout)).getChildAt(0);
        Bitmap shown = render(layer);
        // The cropped file, not the original red photo, fills the first layer of the card.
        assertEquals(Color.GREEN, shown.getPixel(layer.getWidth() / 2, layer.getHeight() / 2));
    }

    @Test
    public void previewShowsACaptureOfTheCardUntilBack() {
        VisitingCardActivity activity = start(0);
        tap(activity, R.id.img_btn_preview);
        assertEquals(View.VISIBLE, visibility(activity, R.id.preview_rel_layout));
        Bitmap capture = ((BitmapDrawable) ((android.widget.ImageView) activity.findViewById(R.id.img_preview)).getDrawable()).getBitmap();
        // The preview image is a bitmap as wide as the capture area.
        assertEquals(activity.findViewById(R.id.capture_layout).getWidth(), capture.getWidth());

        tap(activity, R.id.img_btn_back);
        assertEquals(View.INVISIBLE, visibility(activity, R.id.preview_rel_layout));
    }

    @Test
    public void doneSavesTheCardAndOpensTheShareScreen() throws Exception {
        VisitingCardActivity activity = start(0);
        tap(activity, R.id.img_btn_done);
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivityLandScape.class.getName(), share.getComponent().getClassName());

        // Done saves a JPEG named V_C_M_ plus digits into the Creations folder on external storage
        // and passes its path to the share screen.
        File saved = new File(share.getStringExtra("share_path"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "VISITING CARD MAKER/Creations"), saved.getParentFile());
        assertTrue(saved.getName().matches("V_C_M_\\d+\\.jpg"));
        assertTrue(saved.length() > 0);
    }

    @Test
    public void backHidesTheBarsThenThePanelThenLeaves() {
        VisitingCardActivity activity = start(0);
        tap(activity, R.id.img_btn_symbols);
        tapItem(activity, R.id.symbol_recyclerView, 1, R.id.img_bg);
        assertEquals(View.VISIBLE, visibility(activity, R.id.seek_bar_layout));

        // Each back press closes one thing: first the seek bars, then the panel, and only then the
        // screen itself.
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, visibility(activity, R.id.seek_bar_layout));
        assertEquals(View.VISIBLE, visibility(activity, R.id.symbols_recycle_layout));
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, visibility(activity, R.id.symbols_recycle_layout));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
