/*
 * Runs a landscape editor for a 5:3 business card and, when the user finishes, saves the card as a
 * JPEG and opens a share screen. The card is built from a background, ImageStickers added as child
 * views of the card layout, and two StickerLayout layers: one for text stickers and one for
 * cropped gallery photos. Navigation buttons only store a code in pendingAction and start a shared
 * bounce animation. That animation's end listener does the real work: it toggles the bottom
 * panels, opens the text editor, the text-logo dialog, the preview or the gallery, or starts the
 * save. Results from other screens come back through onActivityResult and become new stickers.
 * selectedSticker is the state shared between the touch callbacks and the scale and opacity seek
 * bars.
 */
package com.velradex.visiting.card.maker.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velradex.visiting.card.maker.ElementTypes;
import com.velradex.visiting.card.maker.R;
import com.velradex.visiting.card.maker.adapter.BackgroundAdapter;
import com.velradex.visiting.card.maker.adapter.ImageResourceAdapter;
import com.velradex.visiting.card.maker.ads.AdDisplayer;
import com.velradex.visiting.card.maker.customGalleryFiles.MyPhotoCustomGalleryActivity;
import com.velradex.visiting.card.maker.e.FragmentDialog;
import com.velradex.visiting.card.maker.ImageResources;
import com.velradex.visiting.card.maker.ImageSticker;
import com.velradex.visiting.card.maker.stickers.BitmapSticker;
import com.velradex.visiting.card.maker.stickers.Sticker;
import com.velradex.visiting.card.maker.stickers.StickerLayout;
import com.velradex.visiting.card.maker.stickers.TextSticker;
import com.velradex.visiting.card.maker.TextStickerProperties;
import com.velradex.visiting.card.maker.seek_bar.VerticalSeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements the adapters' callback interfaces, so taps in the background, symbol, line, logo and
 * text-logo grids come straight back here. There they turn into background changes or new
 * ImageStickers.
 */
public class VisitingCardActivity extends AppCompatActivity implements BackgroundAdapter.BackgroundSelectListener, BackgroundAdapter.ColorClickListener, ImageResourceAdapter.LineListener, ImageResourceAdapter.LogoListener, ImageResourceAdapter.StickerListener, ImageResourceAdapter.TextLogoListener {

    /**
     * Codes that the click handlers store in pendingAction and that the switch in
     * buttonBounceAnim's end listener reads. They need to stay final with constant initializers,
     * because that switch uses them as case labels.
     */
    private final int action_text = 1;
    private final int action_symbols = 2;
    private final int action_lines = 3;
    private final int action_logos = 4;
    private final int action_background = 5;
    private final int action_txt_logos = 6;
    private final int action_done = 7;
    private final int action_color = 9;
    private final int action_preview = 10;
    private final int action_preview_close = 11;
    private final int action_gallery = 12;
    /**
     * The view drawn by captureView for both the preview and the saved file. Its global layout
     * listener resizes it to a 5:3 box.
     */
    private ConstraintLayout captureLayout;
    /**
     * Holds the background drawable or colour, the cardStickerView layer, and every ImageSticker
     * added by addSticker.
     */
    private ConstraintLayout cardLayout;
    /**
     * The ImageSticker that the scale and opacity bars write into. deselectAll and the touch
     * callbacks only turn off its edit flag and leave the reference set.
     */
    private ImageSticker selectedSticker;
    /**
     * The StickerLayout that holds TextStickers. onCreate adds it to the text_layout container,
     * not to cardLayout.
     */
    private StickerLayout textStickerView;
    /**
     * Replaced with a new instance by each showFragmentDialog call. onTextLogoSelected dismisses
     * whichever instance was stored last.
     */
    private FragmentDialog fragmentDialog;
    /**
     * The StickerLayout inside cardLayout that holds cropped gallery photos added by
     * addBitmapSticker.
     */
    private StickerLayout cardStickerView;
    /**
     * The four bottom panels below share one slide up and slide down scheme. When one button's
     * panel is opened, the switching code first slides down any other panel it finds visible.
     */
    private RelativeLayout logosPanel;
    private RelativeLayout symbolsPanel;
    private RelativeLayout linesPanel;
    private ConstraintLayout bgPanel;
    /**
     * Holds the scale and opacity bars. It is shown when an ImageSticker is selected and hidden
     * when selection moves to a StickerLayout or is cleared.
     */
    private LinearLayout seekBarPanel;
    private RelativeLayout previewPanel;
    private RelativeLayout previewBackLayout;
    private ImageView previewImage;
    /**
     * Range 0 to 100 (set in onCreate). selectSticker maps a sticker's scale value to progress by
     * multiplying by 50, so a scale of 1.0 sits at 50.
     */
    private VerticalSeekBar scaleSeekBar;
    /**
     * Range 0 to 255, written straight into selectedSticker.opacity. The 255 it starts at is the
     * top of that range.
     */
    private VerticalSeekBar opacitySeekBar;
    private Animation seekBarShowAnim;
    private Animation seekBarHideAnim;
    private Animation previewOutAnim;
    private Animation zoomInAnim;
    private Animation slideUpAnim;
    /**
     * Several fields load the same animation resource, because an Animation holds one listener.
     * slideDownAnim, slideDownOutAnim, slideDownNavAnim and slideDownHideAnim each need their own
     * instance so their end handlers don't replace each other.
     */
    private Animation slideDownAnim;
    private Animation slideDownOutAnim;
    private Animation buttonBounceAnim;
    private Animation slideDownHideAnim;
    private Animation backButtonAnim;
    private Animation slideDownNavAnim;
    /**
     * Written by cacheCardPath on the AsyncTask's background thread and read by startShareActivity
     * after onPostExecute. It stays null when saveBitmapToFile fails.
     */
    private String sharePath;
    /**
     * Read only when buttonBounceAnim ends. If a second button is tapped before that, the later
     * value replaces the earlier one.
     */
    private int pendingAction;
    /**
     * cardHeight and cardWidth stay 0 until captureLayout's first layout pass sets them. The
     * button sizing and the preview frame both read them.
     */
    private int cardHeight;
    private int cardWidth;
    /**
     * Request code for TextActivity; onActivityResult compares against this field. 13 (gallery)
     * and 14 (crop) are written as literals.
     */
    private int textRequestCode = 15;
    /**
     * Sent to TextActivity as "isFromEdit". It is false for a new text sticker and true when an
     * existing sticker is reopened through onStickerEdit.
     */
    private boolean fromEdit;
    /**
     * The panel being hidden before the text editor or text-logo dialog opens: 1 symbols, 2 lines,
     * 3 background, 4 logos. The two slide-down listeners that read it return early for any other
     * value.
     */
    private int pendingPanel;
    /**
     * An index into ImageResources.backgrounds. The background adapter's list has an extra null
     * entry at the front, so the adapter index is cardPosition + 1 and the callback position is
     * cardPosition + 1 as well.
     */
    private int cardPosition;
    /**
     * The starting colour of both colour-picker paths. Their onColorSelected handlers set the card
     * background but leave this field unchanged.
     */
    private int backgroundColor = Color.YELLOW;
    private BackgroundAdapter backgroundAdapter;
    /**
     * Set just before slideDownAnim starts. The animation's end listener uses it to decide which
     * panel to hide and which, if any, to slide up next.
     */
    private ButtonTarget lastButton;

    /**
     * Indexed by TextStickerProperties.getFontIndex() and loaded from the assets "fonts/" folder.
     * There are 20 entries, so valid indices are 0 to 19; a larger index throws inside
     * addTextSticker's try and no sticker is added.
     */
    private String[] fontFileNames = {"AlexBrush-Regular.ttf", "actionj.ttf", "barbatrick.ttf", "BRICK.TTF",
            "BroadcastTitling.ttf", "Casper.ttf", "chant.ttf", "CHLORINR.TTF",
            "ChopinScript.ttf", "DancingScript-Bold.otf", "earwig factory rg.ttf", "Eutemia.ttf",
            "glazkrak.ttf", "giant tigers.ttf", "HOMOARAK.TTF", "GreatVibes-Regular.ttf", "If.ttf",
            "induction.ttf", "James Almacen.ttf", "LittleLordFontleroyNF.ttf"
    };

    // captures a bitmap of the given view
    private Bitmap captureView(View view) {
        // Clears the edit state and StickerLayout selections before drawing, so the bitmap shows
        // the card with nothing selected.
        deselectAll();
        Bitmap bm = null;
        try {
            if (view != null) {
                // Uses the view's current laid-out size. A view of 0 width or height makes
                // createBitmap throw, and the general catch below returns null. ARGB_8888 takes 4
                // bytes per pixel, so a 1500 x 900 card needs about 5.4 MB.
                bm = Bitmap.createBitmap(
                        view.getWidth(),
                        view.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bm);
                view.draw(c);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Toast.makeText(this, "Out of memory", Toast.LENGTH_SHORT).show();
            Runtime.getRuntime().gc();
            System.runFinalization();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error occurred", Toast.LENGTH_SHORT).show();
        }
        System.gc();
        return bm;
    }

    /**
     * Closes the preview directly when the back button is tapped. It doesn't go through
     * pendingAction, so the hide doesn't wait for the bounce, and backButtonAnim's listener does
     * nothing.
     */
    private void onBackButtonClick(ImageButton backButton,View v) {
        try {
            backButton.startAnimation(backButtonAnim);
            previewPanel.startAnimation(previewOutAnim);
            previewPanel.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The gallery isn't opened here. action_gallery makes the bounce end listener start
     * MyPhotoCustomGalleryActivity with request code 13, which leads to the crop screen and then
     * addBitmapSticker.
     */
    private void onAddImageClick(LinearLayout addImgLayout,View v) {
        try {
            deselectAll();
            pendingAction = action_gallery;
            addImgLayout.startAnimation(buttonBounceAnim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes sticker the one that the seek bars edit. It also clears both StickerLayout selections,
     * so an image sticker and a layer sticker are never highlighted together.
     */
    private void selectSticker(ImageSticker sticker) {
        try {
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
            // selectedSticker must be reassigned before the seek bars are set below. setProgress
            // can call the change listeners, which write into selectedSticker; in the other order
            // the new values would go into the previous sticker.
            selectedSticker = sticker;
            sticker.setInEdit(true);

            textStickerView.resetSelection();
            textStickerView.invalidate();

            cardStickerView.resetSelection();
            cardStickerView.invalidate();
            // Scale value times 50, cut to an int. A value of 1.0 gives 50 and 1.23 gives 61. The
            // same number goes to setScaleProgress, so the sticker and the bar agree.
            float value = sticker.getScaleValues();
            scaleSeekBar.setProgress((int) (value * 50));
            sticker.setScaleProgress((int) (value * 50));
            opacitySeekBar.setProgress(sticker.opacity);
            // The show animation plays only when the panel is hidden, so choosing a second sticker
            // while the bars are visible doesn't replay it.
            if (seekBarPanel.getVisibility() == View.INVISIBLE) {
                seekBarPanel.startAnimation(seekBarShowAnim);
                seekBarPanel.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies every property from the text editor to textSticker, then adds it to the text layer.
     * When addInEdit is true, the layer's current sticker is removed first, so the edited sticker
     * replaces the old one instead of being added next to it.
     */
    private void addTextSticker(TextSticker textSticker, TextStickerProperties textStickerProperties, boolean addInEdit) {
        try {
            textSticker.setProperties(textStickerProperties);
            textSticker.setText(textStickerProperties.getText());
            textSticker.setShadowLayer(textStickerProperties.getShadowRadius(), textStickerProperties.getShadowDx(), textStickerProperties.getShadowDy(), textStickerProperties.getShadowColor());
            textSticker.setTextColor(textStickerProperties.getTextColor());
            // The typeface is built from the assets "fonts/" folder with the font file chosen by
            // index. An index outside fontFileNames throws here and skips the rest of the method,
            // including the add.
            textSticker.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFileNames[textStickerProperties.getFontIndex()]));

            // The background colour is set only when enabled; otherwise the TextSticker keeps
            // whatever background it was built with.
            if (textStickerProperties.isBackgroundEnabled()) {
                textSticker.setTextBackgroundColor(textStickerProperties.getBackgroundColor());
            }

            // setAlpha is called on the text layer rather than on textSticker. Whatever that does,
            // it affects the layer that holds every text sticker.
            textStickerView.setConstrained(true);
            textStickerView.setAlpha(textStickerProperties.getOpacity());
            textSticker.resizeText();

            // The listener is rebuilt on every call with the same behaviour. Adding or touching a
            // text sticker ends image-sticker editing, hides the seek bars and clears the card
            // layer's selection.
            textStickerView.setOnStickerOperationListener(new StickerLayout.StickerOperationListener() {
                @Override
                public void onEmptyAreaTouched() {

                }

                @Override
                public void onStickerAdded(Sticker sticker) {
                    if (selectedSticker != null) {
                        selectedSticker.setInEdit(false);
                    }
                    if (seekBarPanel.getVisibility() == View.VISIBLE) {
                        seekBarPanel.startAnimation(seekBarHideAnim);
                        seekBarPanel.setVisibility(View.INVISIBLE);
                    }

                    cardStickerView.resetSelection();
                    cardStickerView.invalidate();

                }

                @Override
                public void onStickerClicked(Sticker sticker) {

                }

                @Override
                public void onStickerDeleted(Sticker sticker) {

                }

                @Override
                public void onStickerDragFinished(Sticker sticker) {

                }

                @Override
                public void onStickerZoomFinished(Sticker sticker) {

                }

                @Override
                public void onStickerFlipped(Sticker sticker) {

                }

                @Override
                public void onStickerDoubleTapped(Sticker sticker) {

                }

                @Override
                public void onStickerTouchedDown(Sticker sticker) {
                    try {
                        if (selectedSticker != null) {
                            selectedSticker.setInEdit(false);
                        }
                        if (seekBarPanel.getVisibility() == View.VISIBLE) {
                            seekBarPanel.startAnimation(seekBarHideAnim);
                            seekBarPanel.setVisibility(View.INVISIBLE);
                        }

                        cardStickerView.resetSelection();
                        cardStickerView.invalidate();

                        // Moves the text layer to the end of its own parent's children, so it
                        // draws above the other views in text_layout.
                        textStickerView.bringToFront();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The editor's isModified flag (passed in as addInEdit) chooses between replacing the
            // current text sticker and adding a new one.
            if (addInEdit) {
                textStickerView.removeCurrentSticker();
            }
            textStickerView.addSticker(textSticker);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps a cropped gallery bitmap in a BitmapSticker on the card layer. The listener set here
     * does for the card layer what addTextSticker's listener does for the text layer: it ends
     * image-sticker editing and clears the text layer's selection.
     */
    private void addBitmapSticker(Bitmap bitmap) {

        try {
            BitmapSticker bitmapSticker = new BitmapSticker(bitmap);
            cardStickerView.addSticker(bitmapSticker);
            cardStickerView.setOnStickerOperationListener(new StickerLayout.StickerOperationListener() {
                @Override
                public void onEmptyAreaTouched() {

                }

                @Override
                public void onStickerAdded(Sticker sticker) {
                    if (selectedSticker != null) {
                        selectedSticker.setInEdit(false);
                    }

                    if (seekBarPanel.getVisibility() == View.VISIBLE) {
                        seekBarPanel.startAnimation(seekBarHideAnim);
                        seekBarPanel.setVisibility(View.INVISIBLE);
                    }
                    textStickerView.resetSelection();
                    textStickerView.invalidate();

                }

                @Override
                public void onStickerClicked(Sticker sticker) {

                }

                @Override
                public void onStickerDeleted(Sticker sticker) {

                }

                @Override
                public void onStickerDragFinished(Sticker sticker) {

                }

                @Override
                public void onStickerZoomFinished(Sticker sticker) {

                }

                @Override
                public void onStickerFlipped(Sticker sticker) {

                }

                @Override
                public void onStickerDoubleTapped(Sticker sticker) {

                }

                @Override
                public void onStickerTouchedDown(Sticker sticker) {

                    if (selectedSticker != null) {
                        selectedSticker.setInEdit(false);
                    }
                    if (seekBarPanel.getVisibility() == View.VISIBLE) {
                        seekBarPanel.startAnimation(seekBarHideAnim);
                        seekBarPanel.setVisibility(View.INVISIBLE);
                    }
                    textStickerView.resetSelection();
                    textStickerView.invalidate();

                    // ImageStickers are added to cardLayout after cardStickerView. Moving the card
                    // layer to the end of cardLayout's children draws it above them until an
                    // ImageSticker's touch handler brings that sticker forward again.
                    cardStickerView.bringToFront();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the current selection and only records action_background. Whether the background
     * panel opens, closes or swaps with another panel is decided when the bounce ends.
     */
    private void onBackgroundButtonClick(LinearLayout backgroundBtn, View v) {
        try {
            deselectAll();
            pendingAction = action_background;
            backgroundBtn.startAnimation(buttonBounceAnim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A tap on the card area outside any sticker clears both the image-sticker and the layer
     * selections.
     */
    private void onCardClick(View v) {
        try {
            deselectAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The capture itself runs in the bounce end listener. By then this deselectAll, and the one
     * inside captureView, have removed any selection from the picture.
     */
    private void onPreviewClick(ImageButton previewBtn, View v) {
        try {
            deselectAll();
            pendingAction = action_preview;
            previewBtn.startAnimation(buttonBounceAnim);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the AsyncTask's worker thread. saveBitmapToFile returns null when it fails, so
     * sharePath is then null for the share screen.
     */
    private void cacheCardPath(Bitmap cardBitmap) {
        try {
            sharePath = saveBitmapToFile(cardBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records action_done. The bounce end listener then starts ShareCardTask, which captures,
     * saves and shares the card.
     */
    private void onDoneClick(ImageButton doneBtn, View v) {
        try {
            deselectAll();
            pendingAction = action_done;
            doneBtn.startAnimation(buttonBounceAnim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes bm as a JPEG into a Creations folder under external storage and returns its absolute
     * path, or null if any step throws.
     */
    private String saveBitmapToFile(Bitmap bm) {
        String imageAbsolutePath = null;
        try {
            // The return value of mkdirs is ignored. If the folder can't be created, opening the
            // stream below throws and the method returns null.
            File creationsDir = new File(Environment.getExternalStorageDirectory().toString() + "/VISITING CARD MAKER/Creations");
            creationsDir.mkdirs();

            // The name carries the current time in milliseconds. Two saves in the same millisecond
            // would get the same name, which is why an existing file is deleted first.
            String fileName = "V_C_M_" + System.currentTimeMillis() + ".jpg";
            File imageFile = new File(creationsDir, fileName);
            if (imageFile.exists()) {
                imageFile.delete();
            }
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(imageFile);
                // Quality 90 of 100. JPEG stores no alpha channel, so any transparency in the
                // captured card is not kept in the file.
                bm.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                fOut.flush();
                fOut.close();
                // Set only after flush and close succeed. Any failure before this line leaves the
                // result null.
                imageAbsolutePath = imageFile.getAbsolutePath();
            } catch (Exception exp) {
                exp.printStackTrace();
                // A write that failed still closes its stream; the outer catch takes a failed close.
                if (fOut != null) {
                    fOut.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageAbsolutePath;
    }

    /**
     * Records action_txt_logos. When the bounce ends, any open panel slides down first (tracked by
     * pendingPanel) and only then does the text-logo dialog open.
     */
    private void onTxtLogosClick(ImageButton txtLogosBtn, View v) {
        try {
            deselectAll();
            pendingAction = action_txt_logos;
            txtLogosBtn.startAnimation(buttonBounceAnim);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records action_logos. The logos panel toggles when the bounce ends; if another panel is
     * open, it is swapped for the logos panel.
     */
    private void onLogosClick(ImageButton logosBtn, View v) {
        try {
            deselectAll();
            pendingAction = action_logos;
            logosBtn.startAnimation(buttonBounceAnim);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records action_lines for the bounce end listener. Line stickers picked from that panel are
     * added flipped (see onLineSelected).
     */
    private void onLinesClick(ImageButton lineBtn, View v) {
        try {
            deselectAll();
            pendingAction = action_lines;
            lineBtn.startAnimation(buttonBounceAnim);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records action_symbols. The symbols panel opens, closes or swaps with the open panel when
     * the bounce ends.
     */
    private void onSymbolsClick(ImageButton symbolsBtn, View v) {
        try {
            deselectAll();
            pendingAction = action_symbols;
            symbolsBtn.startAnimation(buttonBounceAnim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records action_text. The text editor starts only after any open panel has slid away, through
     * slideDownNavAnim and pendingPanel.
     */
    private void onTextButtonClick(ImageButton btn, View v) {
        try {
            deselectAll();
            pendingAction = action_text;
            btn.startAnimation(buttonBounceAnim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens TextActivity for a new sticker. Its result arrives in onActivityResult under
     * textRequestCode, with the properties to build the TextSticker from.
     */
    private void startTextEditor() {
        fromEdit = false;
        try {
            Intent intent = new Intent(VisitingCardActivity.this, TextActivity.class);
            intent.putExtra("isFromEdit", fromEdit);
            startActivityForResult(intent, textRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new dialog for each call and keeps it in fragmentDialog so onTextLogoSelected can
     * dismiss it after a logo is picked.
     */
    private void showFragmentDialog() {
        try {
            FragmentManager fm = getSupportFragmentManager();
             fragmentDialog = new FragmentDialog();
            fragmentDialog.show(fm, "FragmentDialog");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The seek bars are hidden only while selectedSticker is set. textStickerView is null-checked,
     * but cardStickerView is not: a call before onCreate builds it throws, and the catch absorbs
     * that.
     */
    private void deselectAll() {
        try {
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
                if (seekBarPanel.getVisibility() == View.VISIBLE) {
                    seekBarPanel.startAnimation(seekBarHideAnim);
                    seekBarPanel.setVisibility(View.INVISIBLE);
                }
            }
            if (textStickerView != null) {
                textStickerView.resetSelection();
                textStickerView.invalidate();
            }
            cardStickerView.resetSelection();
            cardStickerView.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors source left to right. preScale(-1, 1) maps x to -x, and createBitmap with a
     * full-size rectangle moves the result back into view, so the pixel at x = 0 ends up at x =
     * width - 1. The method returns null if creation throws.
     */
    public Bitmap flipBitmap(Bitmap source) {
        Bitmap bitmap = null;
        try {
            Matrix matrix = new Matrix();
            matrix.preScale(-1.0f, 1.0f);
            bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onTextLogoSelected(int position, int type) {

        try {
            int resId = 0;
            switch (type) {
                case 1:
                    resId = ImageResources.textLogos1[position];
                    break;
                case 2:
                    resId = ImageResources.textLogos2[position];
                    break;
                case 3:
                    resId = ImageResources.textLogos3[position];
                    break;
                case 4:
                    resId = ImageResources.textLogos4[position];
                    break;
            }
            addSticker(resId, null, false);
            fragmentDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a full-card ImageSticker sized from captureLayout and adds it to cardLayout. It then
     * selects the sticker so the seek bars show its scale and opacity. A nonzero resID is decoded
     * first; a non-null bitmap is applied after that and takes its place.
     */
    public void addSticker(int resID, Bitmap bitmap, boolean isFlip) {
        try {
            ImageSticker newSticker = new ImageSticker(VisitingCardActivity.this, captureLayout.getWidth(), captureLayout.getHeight());
            if (resID != 0) {
                newSticker.setBitmap(BitmapFactory.decodeResource(getResources(), resID), isFlip);
            }
            if (bitmap != null) {
                newSticker.setBitmap(bitmap, isFlip);
            }

            // Each sticker gets its own listener, which captures newSticker. That way delete and
            // flip act on the sticker whose controls were used, not on selectedSticker.
            newSticker.setOperationListener(new ImageSticker.ImageStickerListener() {
                @Override
                public void onDeleteClicked() {

                    try {
                        // Removing the view is the whole delete. The seek bars are hidden, but
                        // selectedSticker is not changed here.
                        cardLayout.removeView(newSticker);
                        if (seekBarPanel.getVisibility() == View.VISIBLE) {
                            seekBarPanel.startAnimation(seekBarHideAnim);
                            seekBarPanel.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFlipClicked(Bitmap source) {
                    try {
                        newSticker.setFlipBitmap(flipBitmap(source));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStickerTouched(ImageSticker imageSticker) {
                    try {
                        textStickerView.resetSelection();
                        textStickerView.invalidate();

                        cardStickerView.resetSelection();
                        cardStickerView.invalidate();

                        if (selectedSticker != null) {
                            selectedSticker.setInEdit(false);
                            selectedSticker = imageSticker;
                            selectedSticker.setInEdit(true);

                            // selectedSticker already points at imageSticker here, so the seek bar
                            // listeners write these same values back into it.
                            opacitySeekBar.setProgress(imageSticker.opacity);
                            scaleSeekBar.setProgress(imageSticker.scaleProgress);

                            if (seekBarPanel.getVisibility() == View.INVISIBLE) {
                                seekBarPanel.startAnimation(seekBarShowAnim);
                                seekBarPanel.setVisibility(View.VISIBLE);
                            }

                            // Every ImageSticker fills cardLayout, so moving the touched one to
                            // the end of the children puts it above the other stickers and the
                            // card layer.
                            imageSticker.bringToFront();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStickerFocused(ImageSticker imageSticker) {
                    try {
                        if (selectedSticker != null) {
                            selectedSticker.setInEdit(false);
                        }
                        if (seekBarPanel.getVisibility() == View.INVISIBLE) {
                            seekBarPanel.startAnimation(seekBarShowAnim);
                            seekBarPanel.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The sticker view fills cardLayout and is centred in it. The sticker's own drawing,
            // not its view bounds, decides where the image appears.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            newSticker.setLayoutParams(params);
            cardLayout.addView(newSticker);
            cardLayout.invalidate();
            // Runs after addView, so the new sticker is already in the layout when it goes into
            // edit mode. selectSticker also turns off the previous sticker's edit flag.
            selectSticker(newSticker);
            newSticker.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the sticker's current properties back to TextActivity with isFromEdit true. Any
     * Sticker that is not a TextSticker throws ClassCastException at the cast, which is caught, so
     * no editor opens.
     */
    public void onStickerEdit(Sticker sticker) {
        try {
            fromEdit = true;
            Intent intent = new Intent(this, TextActivity.class);
            intent.putExtra("TextStickerProperties", ((TextSticker) sticker).getProperties());
            intent.putExtra("isFromEdit", fromEdit);
            startActivityForResult(intent, textRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStickerSelected(int position) {
        try {
            addSticker(ImageResources.symbols[position], null, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackgroundSelected(int position) {

        try {
            cardPosition = position - 1;
            cardLayout.setBackgroundResource(ImageResources.backgrounds[cardPosition]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLineSelected(int position) {

        try {
            addSticker(ImageResources.lines[position], null, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLogoSelected(int position) {
        try {
            addSticker(ImageResources.offLogos[position], null, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onColorClick(int position) {

        new com.velradex.visiting.card.maker.ambilwarnaDialog.ColorPickerDialog(this, backgroundColor, false,
                new com.velradex.visiting.card.maker.ambilwarnaDialog.ColorPickerDialog.ColorChangeListener() {
                    @Override
                    public void onCancel(com.velradex.visiting.card.maker.ambilwarnaDialog.ColorPickerDialog dialog) {

                    }

                    @Override
                    public void onColorSelected(com.velradex.visiting.card.maker.ambilwarnaDialog.ColorPickerDialog dialog, int color) {
                        backgroundAdapter.setSelectedIndex(-1);
                        cardLayout.setBackgroundColor(color);
                    }
                }).show();

    }

    // handles the results of the text editor, the gallery and the crop screen
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; a cancelled editor, gallery or crop screen changes
        // nothing.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == textRequestCode) {
                    try {
                        // A null data intent, or a missing or wrong extra, throws here and is
                        // caught, so no sticker is added.
                        TextStickerProperties textStickerProperties = (TextStickerProperties) data.getSerializableExtra("TextStickerProperties");
                        // The editor's size is enlarged by the screen height / 15, so 1080 px adds
                        // 72.
                        int screenHeight = getResources().getDisplayMetrics().heightPixels;
                        TextSticker textSticker = new TextSticker(getApplicationContext(), textStickerProperties.getTextSize() + (screenHeight / 15), textStickerProperties.getTextStyle(), textStickerProperties.getTextAlignment());

                        // isModified comes back from the editor and decides whether the current
                        // text sticker is replaced or a new one is added.
                        if (textStickerProperties.isModified()) {
                            addTextSticker(textSticker, textStickerProperties, true);
                        } else {
                            addTextSticker(textSticker, textStickerProperties, false);
                        }

                        // Unlocks the text layer after every text result, whether the sticker was
                        // added or replaced.
                        textStickerView.setLocked(false);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The gallery result is only a file path. It is passed on to ShapeCropActivity,
                // and the crop result comes back as request 14.
                if (requestCode == 13) {
                    try {
                        String imagePath = data.getStringExtra("gallery_image");
                        Intent intent = new Intent(VisitingCardActivity.this, ShapeCropActivity.class);
                        intent.putExtra("gallery_image_path", imagePath);
                        startActivityForResult(intent, 14);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == 14) {
                    try {
                        String imagePath = data.getStringExtra("final_result");
                        // Decodes the cropped image file at full size and puts it on the card
                        // layer as a BitmapSticker.
                        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                        addBitmapSticker(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if (seekBarPanel.getVisibility() == View.VISIBLE) {
                seekBarPanel.startAnimation(seekBarHideAnim);
                seekBarPanel.setVisibility(View.INVISIBLE);

                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                }

            } else if (previewPanel.getVisibility() == View.VISIBLE) {
                previewPanel.startAnimation(previewOutAnim);
                previewPanel.setVisibility(View.INVISIBLE);

            } else if (bgPanel.getVisibility() == View.VISIBLE) {
                bgPanel.startAnimation(slideDownHideAnim);
                bgPanel.setVisibility(View.INVISIBLE);
            } else if (symbolsPanel.getVisibility() == View.VISIBLE) {
                symbolsPanel.startAnimation(slideDownHideAnim);
                symbolsPanel.setVisibility(View.INVISIBLE);
            } else if (linesPanel.getVisibility() == View.VISIBLE) {
                linesPanel.startAnimation(slideDownHideAnim);
                linesPanel.setVisibility(View.INVISIBLE);
            } else if (logosPanel.getVisibility() == View.VISIBLE) {
                logosPanel.startAnimation(slideDownHideAnim);
                logosPanel.setVisibility(View.INVISIBLE);
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hide the action bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // full screen, without the status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // to set the orientation of the screen
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // loads the layout of the activity
        setContentView(R.layout.activity_my_visiting_card);

        try {
             // The background index chosen on the previous screen. When the extra is missing it
             // defaults to 0, the first background.
             cardPosition = getIntent().getIntExtra("frame_selected_selected_position", 0);
            captureLayout = findViewById(R.id.capture_layout);
            cardLayout = findViewById(R.id.visiting_card_layout);
            ConstraintLayout textLayout = findViewById(R.id.text_layout);

            bgPanel = findViewById(R.id.bgs_rel_layout);
            seekBarPanel = findViewById(R.id.seek_bar_layout);
            previewPanel = findViewById(R.id.preview_rel_layout);
            previewBackLayout = findViewById(R.id.preview_back_btn_layout);

            // Navigation bar buttons
            ImageButton txtBtn = findViewById(R.id.img_btn_txt);
            ImageButton symbolsBtn = findViewById(R.id.img_btn_symbols);
            ImageButton lineBtn = findViewById(R.id.img_btn_lines);
            ImageButton logosBtn = findViewById(R.id.img_btn_logos);
            ImageButton doneBtn = findViewById(R.id.img_btn_done);
            ImageButton txtLogosBtn = findViewById(R.id.img_btn_txt_logos);
            ImageButton previewBtn = findViewById(R.id.img_btn_preview);
            ImageButton backButton = findViewById(R.id.img_btn_back);
            LinearLayout backgroundBtn = findViewById(R.id.background_image_linear_layout);
            LinearLayout addImgLayout = findViewById(R.id.add_image_linear_layout);

            previewImage = findViewById(R.id.img_preview);

            // The text layer is built in code, starts unlocked and fills text_layout. setEditor
            // gives it this activity.
            textStickerView = new StickerLayout(VisitingCardActivity.this);
            textStickerView.setLocked(false);
            textStickerView.setEditor(VisitingCardActivity.this);
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            textStickerView.setLayoutParams(layoutParams);
            textLayout.addView(textStickerView);

            // The card layer is added to cardLayout here, before any ImageSticker, so those
            // stickers stack above it until its touch handler brings it forward.
            cardStickerView = new StickerLayout(VisitingCardActivity.this);
            cardStickerView.setLocked(false);
            cardStickerView.setEditor(VisitingCardActivity.this);
            ConstraintLayout.LayoutParams clayoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            cardStickerView.setLayoutParams(clayoutParams);
            cardLayout.addView(cardStickerView);

            seekBarShowAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left_in);
            seekBarHideAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_out);
            previewOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_out1);
            // buttonBounceAnim is shared by every navigation button, so one listener serves them
            // all and reads pendingAction to know which button was tapped.
            buttonBounceAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce);
            backButtonAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce);
            zoomInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoomin);
            slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
            slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
            // These three load the same slide_down resource as slideDownAnim. Each needs its own
            // instance because each gets its own end listener; slideDownHideAnim has none and is
            // used only by onBackPressed.
            slideDownOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
            slideDownHideAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
            slideDownNavAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
            RecyclerView bgRecycler = findViewById(R.id.bg_recycleView);
            RecyclerView symbolRecycler = findViewById(R.id.symbol_recyclerView);
            RecyclerView linesRecycler = findViewById(R.id.lines_recyclerView);
            logosPanel = findViewById(R.id.logos_recycle_layout);
            symbolsPanel = findViewById(R.id.symbols_recycle_layout);
            linesPanel = findViewById(R.id.lines_recycle_layout);
            RecyclerView logosRecycler = findViewById(R.id.logos_recycle);

            // Each panel's height is one fifth of the screen width, so a 2400 px wide landscape
            // screen gives 480 px panels.
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            ConstraintLayout.LayoutParams bgPanelParams = (ConstraintLayout.LayoutParams) bgPanel.getLayoutParams();
            bgPanelParams.height = displayMetrics.widthPixels / 5;
            bgPanel.setLayoutParams(bgPanelParams);
            int numColumns = 4;
            bgRecycler.setLayoutManager(new GridLayoutManager(VisitingCardActivity.this, numColumns));
            ArrayList<Object> backgroundsList = new ArrayList<>();
            // The null entry puts the background images at adapter positions 1 and up. That is why
            // the selected index is cardPosition + 1 and onBackgroundSelected subtracts 1.
            backgroundsList.add(null);
            backgroundsList.addAll(Arrays.asList(ImageResources.backgrounds));
            backgroundAdapter = new BackgroundAdapter(VisitingCardActivity.this, backgroundsList, cardPosition + 1);
            bgRecycler.setAdapter(backgroundAdapter);
            cardLayout.setBackgroundResource(ImageResources.backgrounds[cardPosition]);

            // The symbols panel gets a new LayoutParams object with only width and height. The
            // other panels keep their existing params and change only the height.
            ConstraintLayout.LayoutParams symbolsPanelParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayMetrics.widthPixels / 5);
            symbolsPanel.setLayoutParams(symbolsPanelParams);
            int symbolSpanCount = 6;
            symbolRecycler.setLayoutManager(new GridLayoutManager(VisitingCardActivity.this, symbolSpanCount));
            symbolRecycler.setAdapter(new ImageResourceAdapter(VisitingCardActivity.this, ElementTypes.Category.STICKERS, ImageResources.symbols));


            ConstraintLayout.LayoutParams linesPanelParams = (ConstraintLayout.LayoutParams) linesPanel.getLayoutParams();
            linesPanelParams.height = displayMetrics.widthPixels / 5;
            linesPanel.setLayoutParams(linesPanelParams);
            int lineSpanCount = 5;
            linesRecycler.setLayoutManager(new GridLayoutManager(VisitingCardActivity.this, lineSpanCount));
            linesRecycler.setAdapter(new ImageResourceAdapter(VisitingCardActivity.this, ElementTypes.Category.LINES, ImageResources.lines));

            ConstraintLayout.LayoutParams logosPanelParams = (ConstraintLayout.LayoutParams) logosPanel.getLayoutParams();
            logosPanelParams.height = displayMetrics.widthPixels / 5;
            logosPanel.setLayoutParams(logosPanelParams);
            int logoSpanCount = 6;
            logosRecycler.setLayoutManager(new GridLayoutManager(VisitingCardActivity.this, logoSpanCount));
            logosRecycler.setAdapter(new ImageResourceAdapter(VisitingCardActivity.this, ElementTypes.Category.LOGOS, ImageResources.offLogos));

            scaleSeekBar = findViewById(R.id.seek_bar_scale);
            opacitySeekBar = findViewById(R.id.seek_bar_opacity);
            LinearLayout addBtnLayout = findViewById(R.id.add_image_layout);
            LinearLayout bgBtnLayout = findViewById(R.id.bg_button_layout);
            LinearLayout txtBtnLayout = findViewById(R.id.text_button_layout);
            LinearLayout symbolsBtnLayout = findViewById(R.id.symbols_button_layout);
            LinearLayout linesBtnLayout = findViewById(R.id.lines_button_layout);
            LinearLayout logosBtnLayout = findViewById(R.id.logos_button_layout);
            LinearLayout txtLogosBtnLayout = findViewById(R.id.txt_btn_layout);

            // Sizes the side buttons once the layout has been measured. The listener removes
            // itself after the first run.
            ViewTreeObserver vto = bgBtnLayout.getViewTreeObserver();
            ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
            onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        LinearLayout.LayoutParams buttonParams;
                        int measuredHeight = addBtnLayout.getMeasuredHeight();

                        // Uses cardHeight, which the captureLayout listener sets; if this runs
                        // first, cardHeight is still 0 and the else branch is taken. With
                        // cardHeight 900 and a measured height of 120, 720 fits in 900, so each
                        // button gets 150 px with a 10 px bottom margin.
                        if (measuredHeight * 6 <= cardHeight) {
                            int equalHeight = cardHeight / 6;
                            // A single LayoutParams object is shared by all the buttons, so a
                            // later change to one button's params would reach all of them.
                            buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, equalHeight);
                            buttonParams.bottomMargin = 10;
                            bgBtnLayout.setLayoutParams(buttonParams);
                            addBtnLayout.setLayoutParams(buttonParams);
                            txtBtnLayout.setLayoutParams(buttonParams);
                            symbolsBtnLayout.setLayoutParams(buttonParams);
                            linesBtnLayout.setLayoutParams(buttonParams);
                            logosBtnLayout.setLayoutParams(buttonParams);
                        } else {
                            buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, measuredHeight);
                            bgBtnLayout.setLayoutParams(buttonParams);
                            addBtnLayout.setLayoutParams(buttonParams);
                            txtBtnLayout.setLayoutParams(buttonParams);
                            symbolsBtnLayout.setLayoutParams(buttonParams);
                            linesBtnLayout.setLayoutParams(buttonParams);
                            logosBtnLayout.setLayoutParams(buttonParams);
                        }
                        // The text-logo button always gets the same params as the others. It is
                        // set outside the branches because both assign buttonParams.
                        txtLogosBtnLayout.setLayoutParams(buttonParams);
                        bgBtnLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            vto.addOnGlobalLayoutListener(onGlobalLayoutListener);

            // Shrinks captureLayout to the largest 5:3 box that fits, and saves its size for the
            // button sizing and the preview frame.
            captureLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    try {
                        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) captureLayout.getLayoutParams();
                        int w = captureLayout.getMeasuredWidth();
                        // Integer arithmetic divides before multiplying. A width of 1003 gives 200
                        // * 3 = 600. If 600 doesn't fit under the measured height, say 500, the
                        // height becomes 500 and the width 500 / 3 * 5 = 830.
                        int h = w / 5 * 3;
                        if (h >= captureLayout.getMeasuredHeight()) {
                            h = captureLayout.getMeasuredHeight();
                            w = h / 3 * 5;
                        }
                        lp.width = w;
                        lp.height = h;
                        cardHeight = h;
                        cardWidth = w;
                        captureLayout.setLayoutParams(lp);
                        // Removes itself so the new params don't trigger another resize on the
                        // next layout pass.
                        captureLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // Each button passes itself to its handler so the bounce animation plays on the button
            // that was tapped.
            txtBtn.setOnClickListener(view -> onTextButtonClick(txtBtn, view));
            symbolsBtn.setOnClickListener(view -> onSymbolsClick(symbolsBtn, view));
            lineBtn.setOnClickListener(view -> onLinesClick(lineBtn, view));
            logosBtn.setOnClickListener(view -> onLogosClick(logosBtn, view));
            backgroundBtn.setOnClickListener(view -> onBackgroundButtonClick(backgroundBtn, view));
            txtLogosBtn.setOnClickListener(view -> onTxtLogosClick(txtLogosBtn, view));
            doneBtn.setOnClickListener(view -> onDoneClick(doneBtn, view));
            previewBtn.setOnClickListener(view -> onPreviewClick(previewBtn, view));
            backButton.setOnClickListener(view -> onBackButtonClick(backButton, view));
            addImgLayout.setOnClickListener(view -> onAddImageClick(addImgLayout, view));

            backButtonAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            /* Hides the open panel, then opens the text logos dialog */
            slideDownOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // pendingPanel is set right after the slide-down starts, and this runs when
                    // the animation ends, so the value is already in place. For any value other
                    // than 1 to 4 the listener returns without opening the dialog.
                    switch (pendingPanel) {
                        case 1:
                            symbolsPanel.setVisibility(View.INVISIBLE);
                            break;
                        case 2:
                            linesPanel.setVisibility(View.INVISIBLE);
                            break;
                        case 3:
                            bgPanel.setVisibility(View.INVISIBLE);
                            break;
                        case 4:
                            logosPanel.setVisibility(View.INVISIBLE);
                            break;
                        default:
                            return;
                    }
                    showFragmentDialog();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            /* Hides the open panel, then opens the text editor */
            slideDownNavAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Same pattern as slideDownOutAnim, but ends by starting the text editor. Both
                    // listeners read the same pendingPanel field, which is never reset.
                    switch (pendingPanel) {
                        case 1:
                            symbolsPanel.setVisibility(View.INVISIBLE);
                            break;
                        case 2:
                            linesPanel.setVisibility(View.INVISIBLE);
                            break;
                        case 3:
                            bgPanel.setVisibility(View.INVISIBLE);
                            break;
                        case 4:
                            logosPanel.setVisibility(View.INVISIBLE);
                            break;
                        default:
                            return;
                    }
                    startTextEditor();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });



            /* Animation on any of the navigation bar buttons */
            buttonBounceAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        switch (pendingAction) {
                            // Checks the panels in a fixed order and slides away the first visible
                            // one; its end handler then starts the editor. The editor starts at
                            // once only when no panel is open.
                            case action_text:
                                if (symbolsPanel.getVisibility() == View.VISIBLE) {
                                    symbolsPanel.startAnimation(slideDownNavAnim);
                                    // The return stops the editor from starting now, since
                                    // slideDownNavAnim's end handler starts it after the panel is
                                    // hidden.
                                    pendingPanel = 1;
                                    return;
                                }
                                if (linesPanel.getVisibility() == View.VISIBLE) {
                                    linesPanel.startAnimation(slideDownNavAnim);
                                    pendingPanel = 2;
                                    return;
                                }
                                if (bgPanel.getVisibility() == View.VISIBLE) {
                                    bgPanel.startAnimation(slideDownNavAnim);
                                    pendingPanel = 3;
                                    return;
                                }
                                if (logosPanel.getVisibility() == View.VISIBLE) {
                                    logosPanel.startAnimation(slideDownNavAnim);
                                    pendingPanel = 4;
                                    return;
                                }
                                startTextEditor();
                                break;
                            // When symbols is closed and another panel is open, lastButton records
                            // the swap and only the open panel slides down; slideDownAnim's end
                            // handler hides it and slides symbols up. With nothing open, symbols
                            // slides up at once. When symbols is already open, it slides down and
                            // is hidden.
                            case action_symbols:
                                try {
                                    if (symbolsPanel.getVisibility() == View.INVISIBLE) {
                                        if (linesPanel.getVisibility() == View.VISIBLE) {
                                            lastButton = ButtonTarget.button_6;
                                            linesPanel.startAnimation(slideDownAnim);
                                        } else if (bgPanel.getVisibility() == View.VISIBLE) {
                                            lastButton = ButtonTarget.button_8;
                                            bgPanel.startAnimation(slideDownAnim);
                                        } else if (logosPanel.getVisibility() == View.VISIBLE) {
                                            lastButton = ButtonTarget.button_11;
                                            logosPanel.startAnimation(slideDownAnim);
                                        } else {
                                            symbolsPanel.startAnimation(slideUpAnim);
                                            symbolsPanel.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        lastButton = ButtonTarget.button_2_1;
                                        symbolsPanel.startAnimation(slideDownAnim);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            // Same three cases as symbols, for the lines panel, each with its own
                            // lastButton value.
                            case action_lines:
                                try {
                                    if (linesPanel.getVisibility() == View.INVISIBLE) {
                                        if (symbolsPanel.getVisibility() == View.VISIBLE) {
                                            lastButton = ButtonTarget.button_7;
                                            symbolsPanel.startAnimation(slideDownAnim);
                                        } else if (bgPanel.getVisibility() == View.VISIBLE) {
                                            lastButton = ButtonTarget.button_9;
                                            bgPanel.startAnimation(slideDownAnim);
                                        } else if (logosPanel.getVisibility() == View.VISIBLE) {
                                            lastButton = ButtonTarget.button_12;
                                            logosPanel.startAnimation(slideDownAnim);
                                        } else {
                                            linesPanel.startAnimation(slideUpAnim);
                                            linesPanel.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        lastButton = ButtonTarget.button_4_1;
                                        linesPanel.startAnimation(slideDownAnim);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            // Same scheme for the logos panel: swap with the open panel, open it
                            // directly, or close it.
                            case action_logos:
                                try {
                                    if (logosPanel.getVisibility() == View.INVISIBLE) {
                                        if (symbolsPanel.getVisibility() == View.VISIBLE) {
                                            lastButton = ButtonTarget.button_13;
                                            symbolsPanel.startAnimation(slideDownAnim);
                                        } else if (linesPanel.getVisibility() == View.VISIBLE) {
                                            lastButton = ButtonTarget.button_14;
                                            linesPanel.startAnimation(slideDownAnim);
                                        } else if (bgPanel.getVisibility() == View.VISIBLE) {
                                            lastButton = ButtonTarget.button_15;
                                            bgPanel.startAnimation(slideDownAnim);
                                        } else {
                                            logosPanel.startAnimation(slideUpAnim);
                                            logosPanel.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        lastButton = ButtonTarget.button_10_1;
                                        logosPanel.startAnimation(slideDownAnim);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            // Same scheme for the background panel; button_17 is the closing case.
                            case action_background:
                                try {
                                    if (bgPanel.getVisibility() == View.INVISIBLE) {
                                        if (symbolsPanel.getVisibility() == View.VISIBLE) {
                                            lastButton = ButtonTarget.button_3;
                                            symbolsPanel.startAnimation(slideDownAnim);
                                        } else if (linesPanel.getVisibility() == View.VISIBLE) {
                                            lastButton = ButtonTarget.button_5;
                                            linesPanel.startAnimation(slideDownAnim);
                                        } else if (logosPanel.getVisibility() == View.VISIBLE) {
                                            lastButton = ButtonTarget.button_16;
                                            logosPanel.startAnimation(slideDownAnim);
                                        } else {
                                            bgPanel.startAnimation(slideUpAnim);
                                            bgPanel.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        lastButton = ButtonTarget.button_17;
                                        bgPanel.startAnimation(slideDownAnim);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            // Uses slideDownOutAnim and pendingPanel, so the text-logo dialog
                            // opens only after the open panel has slid away.
                            case action_txt_logos:
                                try {
                                    if (symbolsPanel.getVisibility() == View.VISIBLE) {
                                        symbolsPanel.startAnimation(slideDownOutAnim);
                                        pendingPanel = 1;
                                        return;
                                    }
                                    if (linesPanel.getVisibility() == View.VISIBLE) {
                                        linesPanel.startAnimation(slideDownOutAnim);
                                        pendingPanel = 2;
                                        return;
                                    }
                                    if (bgPanel.getVisibility() == View.VISIBLE) {
                                        bgPanel.startAnimation(slideDownOutAnim);
                                        pendingPanel = 3;
                                        return;
                                    }
                                    if (logosPanel.getVisibility() == View.VISIBLE) {
                                        logosPanel.startAnimation(slideDownOutAnim);
                                        pendingPanel = 4;
                                        return;
                                    }
                                    showFragmentDialog();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            // The task's empty String array is passed as doInBackground's
                            // parameter array; the task doesn't use it.
                            case action_done:
                                try {
                                    new ShareCardTask().execute(new String[0]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case action_color:
                                try {
                                    new com.velradex.visiting.card.maker.ambilwarnaDialog.ColorPickerDialog(VisitingCardActivity.this, backgroundColor, false,
                                            new com.velradex.visiting.card.maker.ambilwarnaDialog.ColorPickerDialog.ColorChangeListener() {
                                                @Override
                                                public void onCancel(com.velradex.visiting.card.maker.ambilwarnaDialog.ColorPickerDialog dialog) {

                                                }

                                                @Override
                                                public void onColorSelected(com.velradex.visiting.card.maker.ambilwarnaDialog.ColorPickerDialog dialog, int color) {
                                                    backgroundAdapter.setSelectedIndex(-1);
                                                    cardLayout.setBackgroundColor(color);
                                                }
                                            }).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            // Captures the card after the bounce. The preview frame gets the
                            // card's size and is centred, so the image appears at the same size as
                            // the card. If the capture returns null, nothing is shown.
                            case action_preview:
                                try {
                                    Bitmap bm = captureView(captureLayout);
                                    if (bm != null) {
                                        previewPanel.startAnimation(zoomInAnim);
                                        previewPanel.setVisibility(View.VISIBLE);
                                        previewImage.setImageBitmap(bm);
                                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cardWidth, cardHeight);
                                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                                        previewBackLayout.setLayoutParams(params);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case action_preview_close:
                                try {
                                    previewPanel.startAnimation(previewOutAnim);
                                    previewPanel.setVisibility(View.INVISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            // Request code 13 sends the chosen image path back to
                            // onActivityResult, which forwards it to the crop screen.
                            case action_gallery:
                                try {
                                    Intent intent = new Intent(VisitingCardActivity.this, MyPhotoCustomGalleryActivity.class);
                                    startActivityForResult(intent, 13);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // Tapping empty card area clears every selection.
            cardLayout.setOnClickListener(v -> onCardClick(v));

            slideDownAnim.setAnimationListener(
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            try {
                                // Each lastButton value hides the panel that just slid down. Swap
                                // values then slide the requested panel up; the close-only values
                                // stop there. break and return end the listener the same way.
                                switch (lastButton) {
                                    case button_2_1:
                                        symbolsPanel.setVisibility(View.INVISIBLE);
                                        break;
                                    case button_3:
                                        symbolsPanel.setVisibility(View.INVISIBLE);
                                        bgPanel.startAnimation(slideUpAnim);
                                        bgPanel.setVisibility(View.VISIBLE);
                                        return;
                                    case button_4_1:
                                        linesPanel.setVisibility(View.INVISIBLE);
                                        break;
                                     case button_5:
                                        linesPanel.setVisibility(View.INVISIBLE);
                                        bgPanel.startAnimation(slideUpAnim);
                                        bgPanel.setVisibility(View.VISIBLE);
                                        return;
                                    case button_6:
                                        linesPanel.setVisibility(View.INVISIBLE);
                                        symbolsPanel.startAnimation(slideUpAnim);
                                        symbolsPanel.setVisibility(View.VISIBLE);
                                        return;
                                    case button_7:
                                        symbolsPanel.setVisibility(View.INVISIBLE);
                                        linesPanel.startAnimation(slideUpAnim);
                                        linesPanel.setVisibility(View.VISIBLE);
                                        return;
                                    case button_8:
                                        bgPanel.setVisibility(View.INVISIBLE);
                                        symbolsPanel.startAnimation(slideUpAnim);
                                        symbolsPanel.setVisibility(View.VISIBLE);
                                        return;
                                    case button_9:
                                        bgPanel.setVisibility(View.INVISIBLE);
                                        linesPanel.startAnimation(slideUpAnim);
                                        linesPanel.setVisibility(View.VISIBLE);
                                        return;
                                    case button_10_1:
                                        logosPanel.setVisibility(View.INVISIBLE);
                                        break;
                                    case button_11:
                                        logosPanel.setVisibility(View.INVISIBLE);
                                        symbolsPanel.startAnimation(slideUpAnim);
                                        symbolsPanel.setVisibility(View.VISIBLE);
                                        return;
                                    case button_12:
                                        logosPanel.setVisibility(View.INVISIBLE);
                                        linesPanel.startAnimation(slideUpAnim);
                                        linesPanel.setVisibility(View.VISIBLE);
                                        return;
                                    case button_13:
                                        symbolsPanel.setVisibility(View.INVISIBLE);
                                        logosPanel.startAnimation(slideUpAnim);
                                        logosPanel.setVisibility(View.VISIBLE);
                                        return;
                                    case button_14:
                                        linesPanel.setVisibility(View.INVISIBLE);
                                        logosPanel.startAnimation(slideUpAnim);
                                        logosPanel.setVisibility(View.VISIBLE);
                                        return;
                                    case button_15:
                                        bgPanel.setVisibility(View.INVISIBLE);
                                        logosPanel.startAnimation(slideUpAnim);
                                        logosPanel.setVisibility(View.VISIBLE);
                                        return;
                                    case button_16:
                                        logosPanel.setVisibility(View.INVISIBLE);
                                        bgPanel.startAnimation(slideUpAnim);
                                        bgPanel.setVisibility(View.VISIBLE);
                                        return;
                                    case button_17:
                                        bgPanel.setVisibility(View.INVISIBLE);
                                        return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

            // setProgress(0) runs before the listener is attached below, so it doesn't change any
            // sticker.
            scaleSeekBar.setMax(100);
            scaleSeekBar.setProgress(0);
            scaleSeekBar.invalidate();

            scaleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        // Each change, whether from the user or from selectSticker's setProgress,
                        // writes straight into the selected sticker and redraws it.
                        if (selectedSticker != null) {
                            selectedSticker.setScaleProgress(progress);
                            selectedSticker.invalidate();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

            });

            // 255 is fully opaque. As with the scale bar, the listener is attached after
            // setProgress, so this start value doesn't touch a sticker.
            opacitySeekBar.setMax(255);
            opacitySeekBar.setProgress(255);
            opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        // Has no null check on selectedSticker. A change before any sticker is
                        // selected throws NullPointerException, which the catch absorbs.
                        selectedSticker.opacity = opacitySeekBar.getProgress();
                        selectedSticker.invalidate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            try {
                cardPosition = savedInstanceState.getInt("card_position");
                // The restored index is used directly for backgrounds. The adapter gets the same
                // +1 offset it was built with, for its leading colour slot.
                cardLayout.setBackgroundResource(ImageResources.backgrounds[cardPosition]);
                backgroundAdapter.setSelectedIndex(cardPosition + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        try {
            savedInstanceState.putInt("card_position", cardPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each constant picks one branch of slideDownAnim's end listener: which panel to hide and, for
     * the swap cases, which panel to slide up next.
     */
    private enum ButtonTarget {
        button_2_1,button_3 ,
        button_4_1,button_5 ,
        button_6,button_7,
        button_8,button_9,
        button_10_1,button_11,button_12,
        button_13,button_14,button_15,button_16,button_17
    }

    /**
     * Captures the card on the main thread in onPreExecute and writes it to a file on a worker
     * thread. onPostExecute then shows an ad whose callback opens the share screen with the saved
     * path.
     */
    @SuppressLint("StaticFieldLeak")
    private class ShareCardTask extends AsyncTask {
        /**
         * Holds the capture from onPreExecute until onPostExecute recycles it. It may be null when
         * the capture failed.
         */
        private Bitmap cardBitmap;

        /**
         * Sends only the file path. The bitmap can be recycled before the share screen reads
         * anything.
         */
        private void startShareActivity() {
            Intent shareActivityLandScape = new Intent(VisitingCardActivity.this, ShareActivityLandScape.class);
            shareActivityLandScape.putExtra("share_path", sharePath);
            startActivity(shareActivityLandScape);
        }

        /**
         * Saves the capture and stores the path in sharePath. It always returns null, so
         * onPostExecute gets no result and the path is passed through the field.
         */
        protected String saveCardBitmap(String... params) {
            cacheCardPath(cardBitmap);
            return null;
        }

        /**
         * result is always null here. The share activity starts from the ad callback, and the
         * bitmap is recycled once showAd returns, since the saved file is all the share screen
         * needs.
         */
        protected void showAdThenShare(String result) {
            try {
                AdDisplayer.showAd(VisitingCardActivity.this, () -> {
                    startShareActivity();
                }, 1);

                if (cardBitmap != null && !cardBitmap.isRecycled()) {
                    cardBitmap.recycle();
                    cardBitmap = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // execute was given a String[], and the raw varargs call passes that array through
            // unchanged, so this cast succeeds.
            return saveCardBitmap((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showAdThenShare((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Drawing a view has to happen on the UI thread, so the capture happens here
                // rather than in doInBackground.
                cardBitmap = captureView(captureLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
