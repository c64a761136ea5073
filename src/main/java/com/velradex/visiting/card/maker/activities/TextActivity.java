/*
 * Lets the user type a short text, style it and send it back to the caller as a
 * TextStickerProperties extra. Each keystroke in the EditText is copied into previewView, and the
 * seek bars, the font grid and the colorize card change fields that returnResult later packs into
 * the result. When the intent carries isFromEdit true, onCreate posts restoreProperties to refill
 * every control from the incoming properties, and the modified flag records whether the user
 * changed anything. The size, colour and font panels share one area; each tab brings its panel to
 * the front, reveals it and then hides the other two. Done runs onDoneClicked, then
 * applyEditLayout, then a posted returnResult, which sets RESULT_OK and finishes.
 */
package com.velradex.visiting.card.maker.activities;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velradex.visiting.card.maker.R;
import com.velradex.visiting.card.maker.TextStickerProperties;
import com.velradex.visiting.card.maker.seek_bar.ColorPickerSeekBar;
import com.velradex.visiting.card.maker.seek_bar.DiscreteSeekBar;

import java.util.ArrayList;
import java.util.Random;

/**
 * All state lives in fields of the activity, so the listeners created in onCreate, the posted
 * runnables and the inner FontAdapter all read and write the same values.
 */
public class TextActivity extends AppCompatActivity {

    /**
     * These view references are assigned in onCreate and stay null before it runs; the panel
     * methods and reveal animations depend on them.
     */
    private RelativeLayout editTextLayout;
    private LinearLayout textSizeLayout, fontLayout, colorLayout;
    private TextView previewView;
    private FrameLayout colorFrame, fontFrame, sizeFrame;
    private ImageButton sizeButton, colorButton, fontButton;
    private ScrollView scrollView;
    // textColor of -1 means every character gets its own random colour
    private int shadowRadius = 0, textSize, textColor = Color.WHITE, shadowColor, textColorProgress, shadowColorProgress,
            fontIndex, currentCharColor;
    /**
     * fromEdit comes from the isFromEdit intent extra. Once the user changes anything while
     * editing, modified becomes true and never goes back to false. onDoneClicked reads it to
     * decide whether to finish without a result, and returnResult sends it back.
     */
    private boolean fromEdit, modified;
    /**
     * Asset names under fonts/. An index into this array is what fontIndex holds and what
     * FontAdapter uses as a row position. previewTexts is indexed by the same position in
     * bindFontItem, so both arrays must keep the same length (20 each here).
     */
    private String[] fontFiles = {"AlexBrush-Regular.ttf", "actionj.ttf", "barbatrick.ttf", "BRICK.TTF", "BroadcastTitling.ttf",
            "Casper.ttf", "chant.ttf", "CHLORINR.TTF", "ChopinScript.ttf", "DancingScript-Bold.otf", "earwig factory rg.ttf",
            "Eutemia.ttf", "glazkrak.ttf", "giant tigers.ttf", "HOMOARAK.TTF", "GreatVibes-Regular.ttf", "If.ttf", "induction.ttf",
            "James Almacen.ttf", "LittleLordFontleroyNF.ttf"},

    previewTexts = {"ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC",
            "ABC", "ABC", "ABC", "ABC"};

    /**
     * The properties received for editing. Only onCreate sets it, from the intent, so it stays
     * null when creating new text; returnResult builds its own separate instance.
     */
    private TextStickerProperties properties;
    /**
     * A non-null value means per-character colouring is active. returnResult uses that to set
     * multiColor, and the text colour bar sets it back to null when a solid colour is picked.
     */
    private SpannableString spannableText;
    /**
     * Holds one colour per character, in character order, matching the ForegroundColorSpan at the
     * same index.
     */
    private ArrayList<Integer> charColors = new ArrayList<>();

    /**
     * Uses the same offset for dx and dy, so the shadow always falls diagonally down-right. A
     * radius of 0 makes Android remove the shadow layer.
     */
    private void setPreviewShadow(float radius, int offset, int color) {
        try {
            if (previewView != null) {
                previewView.setShadowLayer(radius, offset, offset, color);
                previewView.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyPreviewTypeface(Typeface typeface) {
        try {
            if (previewView != null) {
                previewView.setTypeface(typeface);
                previewView.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives every character of the current preview text a fresh random colour. Setting textColor
     * to -1 switches onTextChanged into per-character mode, so later typing colours new text the
     * same way. Example: for "Hi" it adds spans [0,1) and [1,2) and charColors ends with two
     * entries. Whenever this runs in edit mode, modified is set.
     */
    private void colorizePreviewText(View view) {
        try {
            if (fromEdit)
                modified = true;
            textColor = -1;
            charColors.clear();
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            spannableText = new SpannableString(previewView.getText().toString());
            // Each pass colours only the single character at index, using span bounds index and
            // index + 1.
            for (int index = 0; previewView.getText().toString().length() > index; index++) {
                this.currentCharColor = randomColor();
                charColors.add(this.currentCharColor);
                spannableText.setSpan(new ForegroundColorSpan(this.currentCharColor), index, index + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append(spannableText);
            }
            // A shader on the paint would take priority over the span colours, so it is removed
            // before the spanned text is set.
            previewView.getPaint().setShader(null);
            previewView.setText(spannableText, TextView.BufferType.SPANNABLE);
            previewView.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has three outcomes. Text that is empty after trimming, such as "   ", only shows a toast and
     * the screen stays open. An edit that changed nothing finishes with no result set, so the
     * caller receives the default RESULT_CANCELED. Any other case goes on to applyEditLayout and
     * then the posted returnResult.
     */
    private void onDoneClicked(EditText editText, View view) {
        try {
            if (editText.getText().toString().trim().length() == 0) {
                Toast.makeText(getApplicationContext(), "Please enter some text", Toast.LENGTH_SHORT).show();
            } else if (fromEdit && !modified) {
                finish();
            } else {
                applyEditLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses the mappings that the listeners and returnResult apply, so each control lands back
     * where the saved values came from. It runs from a runnable that onCreate posts 300 ms after
     * creation. Whether or not it throws, it ends by scheduling the fade-out of both loading
     * progress bars.
     */
    private void restoreProperties(EditText editText, DiscreteSeekBar shadowSeekBar, DiscreteSeekBar textSizeSeekBar,
                                   ColorPickerSeekBar textColorSeekBar, ColorPickerSeekBar shadowColorSeekBar,
                                   ProgressBar editTextProgressBar, ProgressBar textProgressBar) {
        try {
            editText.setText(properties.getText());
            previewView.setText(properties.getText());
            // Undoes shadowRadius = progress / 10. Example: a saved shadow size of 3 sets progress
            // 30.
            shadowSeekBar.setProgress((int) (properties.getShadowSize() * 10f));
            // Undoes size = progress * 0.5 + 10. Example: a saved size of 50 gives (50 - 10) / 0.5
            // = progress 80.
            textSizeSeekBar.setProgress((int) ((properties.getTextSize() - 10) / 0.5f));
            textColorSeekBar.setProgress(properties.getTextColorProgress());
            // Calling loadFont as well records fontIndex, which FontAdapter uses to mark the
            // selected row and returnResult sends back.
            previewView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[properties.getFontIndex()]));
            loadFont(properties.getFontIndex());
            shadowColorSeekBar.setProgress(properties.getShadowColorProgress());
            // Rebuilds the spans from the saved colour list rather than drawing new random
            // colours, so the sticker looks the same as when it was saved. The saved list needs at
            // least one entry per character of the saved text, or get(index) throws and the catch
            // skips the rest of the restore.
            if (properties.isMultiColor()) {
                // The colour bar's restore above set a solid colour; the -1 marker comes back.
                textColor = -1;
                charColors.clear();
                charColors = properties.getCharColors();
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                spannableText = new SpannableString(properties.getText());
                for (int index = 0; properties.getText().length() > index; index++) {
                    spannableText.setSpan(new ForegroundColorSpan(charColors.get(index)), index, index + 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.append(spannableText);
                }
                previewView.getPaint().setShader(null);
                previewView.setText(spannableText, TextView.BufferType.SPANNABLE);
                previewView.invalidate();
            }
            // In edit mode the preview and the input area become visible only here, after the
            // controls have been filled.
            previewView.setVisibility(View.VISIBLE);
            editTextLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sits outside the try, so the progress bars fade away even when a restore step throws.
        new Handler().postDelayed(() -> hideProgressBars(editTextProgressBar, textProgressBar), 400);
    }

    /**
     * Entry point of the posted restore runnable class, which hands over its captured views.
     */
    static void restoreProperties(TextActivity activity, EditText editText, DiscreteSeekBar shadowSeekBar,
                                  DiscreteSeekBar textSizeSeekBar, ColorPickerSeekBar textColorSeekBar,
                                  ColorPickerSeekBar shadowColorSeekBar, ProgressBar editTextProgressBar,
                                  ProgressBar textProgressBar) {
        activity.restoreProperties(editText, shadowSeekBar, textSizeSeekBar, textColorSeekBar, shadowColorSeekBar,
                editTextProgressBar, textProgressBar);
    }

    /**
     * Both bars share one fade_out animation instance and are then set to GONE.
     */
    private void hideProgressBars(ProgressBar editTextProgressBar, ProgressBar textProgressBar) {
        Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        editTextProgressBar.setAnimation(fadeOut);
        editTextProgressBar.setVisibility(View.GONE);
        textProgressBar.setAnimation(fadeOut);
        textProgressBar.setVisibility(View.GONE);
    }

    /**
     * Makes the colour tab the active one. Its frame is made non-clickable so tapping it again
     * does nothing, its icon and label get the active tint, and the other two get the disabled
     * tint. The panel is brought to the front but kept invisible, and revealColorPanel is posted
     * 250 ms later to show it.
     */
    private void showColorPanel(TextView sizeDynamicText, TextView colorDynamicText, TextView fontDynamicText, View view) {
        try {
            fontFrame.setClickable(true);
            sizeFrame.setClickable(true);
            colorFrame.setClickable(false);
            sizeButton.setColorFilter(getResources().getColor(R.color.ic_color_disable_color));
            sizeDynamicText.setTextColor(getResources().getColor(R.color.ic_color_disable_color));
            colorButton.setColorFilter(getResources().getColor(R.color.ic_color_color));
            colorDynamicText.setTextColor(getResources().getColor(R.color.ic_color_color));
            fontButton.setColorFilter(getResources().getColor(R.color.ic_color_disable_color));
            fontDynamicText.setTextColor(getResources().getColor(R.color.ic_color_disable_color));
            colorLayout.bringToFront();
            colorLayout.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(() -> revealColorPanel(), 250);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The default progress of 81 maps through the size formula to (int) 40.5 + 10 = 50, and shadow
     * progress 0 means no shadow. It runs from a posted runnable in onCreate on the new-text path.
     */
    private static void resetSeekBars(DiscreteSeekBar textSizeSeekBar, DiscreteSeekBar shadowSeekBar) {
        textSizeSeekBar.setProgress(81);
        shadowSeekBar.setProgress(0);
    }

    /**
     * Follows the same pattern as showColorPanel but makes the font tab active, with the
     * ic_font_color tint.
     */
    private void showFontPanel(TextView sizeDynamicText, TextView colorDynamicText, TextView fontDynamicText, View view) {
        try {
            fontFrame.setClickable(false);
            sizeFrame.setClickable(true);
            colorFrame.setClickable(true);
            sizeButton.setColorFilter(getResources().getColor(R.color.ic_color_disable_color));
            sizeDynamicText.setTextColor(getResources().getColor(R.color.ic_color_disable_color));
            colorButton.setColorFilter(getResources().getColor(R.color.ic_color_disable_color));
            colorDynamicText.setTextColor(getResources().getColor(R.color.ic_color_disable_color));
            fontButton.setColorFilter(getResources().getColor(R.color.ic_font_color));
            fontDynamicText.setTextColor(getResources().getColor(R.color.ic_font_color));
            fontLayout.bringToFront();
            fontLayout.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(() -> revealFontPanel(), 250);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * fontIndex is assigned before the typeface is loaded. If the asset fails to load, the catch
     * still leaves the new index recorded.
     */
    private void loadFont(int index) {
        try {
            fontIndex = index;
            applyPreviewTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[index]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same pattern as showColorPanel for the size tab. Its active tint is
     * ic_color_color, the same colour the colour tab uses.
     */
    private void showSizePanel(TextView sizeDynamicText, TextView colorDynamicText, TextView fontDynamicText, View view) {
        try {
            fontFrame.setClickable(true);
            sizeFrame.setClickable(false);
            colorFrame.setClickable(true);
            sizeButton.setColorFilter(getResources().getColor(R.color.ic_color_color));
            sizeDynamicText.setTextColor(getResources().getColor(R.color.ic_color_color));
            colorButton.setColorFilter(getResources().getColor(R.color.ic_color_disable_color));
            colorDynamicText.setTextColor(getResources().getColor(R.color.ic_color_disable_color));
            fontButton.setColorFilter(getResources().getColor(R.color.ic_color_disable_color));
            fontDynamicText.setTextColor(getResources().getColor(R.color.ic_color_disable_color));
            textSizeLayout.bringToFront();
            textSizeLayout.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(() -> revealSizePanel(), 250);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * TextView.setTextSize(float) takes scaled pixels, so the integer from the size formula is an
     * sp value.
     */
    private void setPreviewTextSize(int size) {
        try {
            previewView.setTextSize(size);
            previewView.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the preview wrap its text in both directions, then posts returnResult 300 ms later.
     * That function reads the measured width and height, and the delay gives a layout pass the
     * chance to measure the preview with the new parameters first.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void applyEditLayout() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        previewView.setLayoutParams(layoutParams);
        new Handler().postDelayed(() -> returnResult(), 300);
    }

    /**
     * Always fully opaque. nextInt(256) gives 0 to 255 for each channel, and a new Random is
     * created on every call.
     */
    private int randomColor() {
        Random rnd = new Random();
        return Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
    }

    /**
     * Packs the current state into a new TextStickerProperties under the key
     * "TextStickerProperties", the same key onCreate reads in edit mode, so a returned result can
     * later be passed back for editing. The text is sent as a plain string; per-character colours
     * travel separately in charColors.
     */
    private void returnResult() {
        try {
            Intent data = new Intent();
            TextStickerProperties properties = new TextStickerProperties();
            properties.setText(previewView.getText().toString());
            properties.setModified(modified);
            properties.setTextColorProgress(textColorProgress);
            properties.setShadowColorProgress(shadowColorProgress);
            properties.setTextSize(textSize);
            // shadowSize gets the integer offset taken from the shadow seek bar, while
            // shadowRadius below gets the blur radius actually on the view, which is 1.5 or 0 as
            // the listeners set it.
            properties.setShadowSize(shadowRadius);
            properties.setWidth(previewView.getMeasuredWidth());
            properties.setHeight(previewView.getMeasuredHeight());
            properties.setShadowColor(shadowColor);
            properties.setShadowRadius(previewView.getShadowRadius());
            properties.setShadowDx(previewView.getShadowDx());
            properties.setShadowDy(previewView.getShadowDy());
            properties.setFontIndex(fontIndex);
            properties.setTextColor(textColor);
            // multiColor is set only while spans are active; otherwise it keeps whatever default
            // TextStickerProperties gives it.
            if (spannableText != null) {
                properties.setMultiColor(true);
                properties.setCharColors(charColors);
            }
            properties.setOpacity(previewView.getAlpha());
            data.putExtra("TextStickerProperties", properties);
            setResult(RESULT_OK, data);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On Lollipop and later, reveals the panel as a circle that grows from the middle of its left
     * edge (x 0, y height / 2) to twice the panel width over 150 ms, so a width of 1080 px gives a
     * final radius of 2160. When the animation ends, the font and size panels are set to GONE, so
     * they vanish only after the new panel is drawn over them. On older versions the panel just
     * becomes visible, and bringToFront keeps it above the others.
     */
    private void revealColorPanel() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                int centerY = (colorLayout.getHeight()) / 2;
                int finalRadius = (colorLayout.getWidth()) * 2;
                Animator anim = ViewAnimationUtils.createCircularReveal(colorLayout, 0, centerY, 0, finalRadius);
                anim.setDuration(150);
                colorLayout.setVisibility(View.VISIBLE);
                anim.start();
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (fontLayout.getVisibility() == View.VISIBLE) {
                            fontLayout.setVisibility(View.GONE);
                        }
                        if (textSizeLayout.getVisibility() == View.VISIBLE) {
                            textSizeLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            colorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does the same as revealColorPanel for the font panel, and at the end hides the colour and
     * size panels.
     */
    private void revealFontPanel() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                int centerY = (fontLayout.getHeight()) / 2;
                int finalRadius = (fontLayout.getWidth()) * 2;
                Animator anim = ViewAnimationUtils.createCircularReveal(fontLayout, 0, centerY, 0, finalRadius);
                anim.setDuration(150);
                fontLayout.setVisibility(View.VISIBLE);
                anim.start();
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (colorLayout.getVisibility() == View.VISIBLE) {
                            colorLayout.setVisibility(View.GONE);
                        }
                        if (textSizeLayout.getVisibility() == View.VISIBLE) {
                            textSizeLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            fontLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does the same as revealColorPanel for the size panel, and at the end hides the colour and
     * font panels.
     */
    private void revealSizePanel() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                int centerY = (textSizeLayout.getHeight()) / 2;
                int finalRadius = (textSizeLayout.getWidth()) * 2;
                Animator anim = ViewAnimationUtils.createCircularReveal(textSizeLayout, 0, centerY, 0, finalRadius);
                anim.setDuration(150);
                textSizeLayout.setVisibility(View.VISIBLE);
                anim.start();
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (colorLayout.getVisibility() == View.VISIBLE) {
                            colorLayout.setVisibility(View.GONE);
                        }
                        if (fontLayout.getVisibility() == View.VISIBLE) {
                            fontLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            textSizeLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The fullscreen flag is set before setContentView, so the layout is inflated into a
        // window that already has no status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.text);

        try {
            EditText editText = findViewById(R.id.et_text);
            previewView = findViewById(R.id.tv_preview);
            scrollView = findViewById(R.id.scroll_view);
            final ProgressBar textProgressBar = findViewById(R.id.progress_bar_for_text_view);
            final ProgressBar editTextProgressBar = findViewById(R.id.progress_bar_for_edit_text);
            editTextLayout = findViewById(R.id.edit_text_layout);
            // The launching intent must carry extras. A true value selects the restore path below
            // and turns on change tracking in every listener.
            fromEdit = getIntent().getExtras().getBoolean("isFromEdit");
            sizeButton = findViewById(R.id.text_size_button);
            colorButton = findViewById(R.id.color_button);
            fontButton = findViewById(R.id.font_button);
            colorFrame = findViewById(R.id.color_frame);
            sizeFrame = findViewById(R.id.size_frame);
            fontFrame = findViewById(R.id.font_frame);
            LinearLayout doneLayout = findViewById(R.id.done);
            colorLayout = findViewById(R.id.color_layout);
            textSizeLayout = findViewById(R.id.text_size_layout);
            fontLayout = findViewById(R.id.text_font_layout);
            TextView colorStaticText = findViewById(R.id.color_text);
            TextView colorDynamicText = findViewById(R.id.color_text1);
            TextView sizeDynamicText = findViewById(R.id.size_text);
            TextView fontDynamicText = findViewById(R.id.font_text);
            TextView textSizeStaticText = findViewById(R.id.text_size_text);
            TextView shadowSizeStaticText = findViewById(R.id.shadow_size_text);
            TextView shadowColorStaticText = findViewById(R.id.shadow_color_text);
            TextView textColorStaticText = findViewById(R.id.text_color_text);
            // The colour tab starts in the state that showColorPanel leaves, unable to be clicked.
            colorFrame.setClickable(false);
            colorFrame.setFocusable(false);
            // One asset typeface is shared by all the tab labels, the panel captions and the input
            // field.
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Qarmic sans Abridged.ttf");
            colorStaticText.setTypeface(typeface);
            colorDynamicText.setTypeface(typeface);
            sizeDynamicText.setTypeface(typeface);
            fontDynamicText.setTypeface(typeface);
            textSizeStaticText.setTypeface(typeface);
            shadowSizeStaticText.setTypeface(typeface);
            shadowColorStaticText.setTypeface(typeface);
            textColorStaticText.setTypeface(typeface);
            editText.setTypeface(typeface);
            RecyclerView fontRecyclerView = findViewById(R.id.font_recycler_view);
            // The font choices are shown in a vertical grid with two columns.
            fontRecyclerView.setLayoutManager(new GridLayoutManager(this, 2,
                    GridLayoutManager.VERTICAL, false));
            TextActivity.FontAdapter fontAdapter = new TextActivity.FontAdapter(this, fontFiles);
            fontRecyclerView.setAdapter(fontAdapter);
            final ColorPickerSeekBar textColorSeekBar = findViewById(R.id.text_color_seek_bar);
            final ColorPickerSeekBar shadowColorSeekBar = findViewById(R.id.shadow_color_seek_bar);
            final DiscreteSeekBar shadowSeekBar = findViewById(R.id.shadow_seek_bar);
            final DiscreteSeekBar textSizeSeekBar = findViewById(R.id.text_size);
            CardView colorizeCardView = findViewById(R.id.multi_color);
            // In edit mode the loading bars are shown and the restore runs 300 ms later. If the
            // extra is missing, only a toast appears, and the preview and input area keep the
            // visibility they have in the layout.
            if (fromEdit) {
                try {
                    textProgressBar.setVisibility(View.VISIBLE);
                    editTextProgressBar.setVisibility(View.VISIBLE);
                    properties = (TextStickerProperties) getIntent().getSerializableExtra("TextStickerProperties");
                    if (properties != null) {
                        new Handler().postDelayed(() -> restoreProperties(editText, shadowSeekBar, textSizeSeekBar, textColorSeekBar,
                                shadowColorSeekBar, editTextProgressBar, textProgressBar), 300);
                    } else {
                        Toast.makeText(this, "Error in getting properties", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Only the new-text path sets the shadow colour bar's maximum to 100.
                    shadowColorSeekBar.setMax(100);
                    previewView.setVisibility(View.VISIBLE);
                    editTextLayout.setVisibility(View.VISIBLE);
                    previewView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[0]));
                    loadFont(0);
                    // The seek bar defaults are posted instead of applied at once, so they run
                    // after onCreate returns.
                    new Handler().post(() -> resetSeekBars(textSizeSeekBar, shadowSeekBar));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            editText.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                // Copies the input into the preview on every change. In per-character mode every
                // character gets a new random colour each time, and charColors is rebuilt to
                // match; otherwise the single textColor is applied again.
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    try {
                        if (fromEdit) {
                            // The text is compared with the original saved text. Once modified is
                            // set, typing the original text back in does not clear it.
                            if (properties != null && !properties.getText().equals(editText.getText().toString())) {
                                modified = true;
                            }
                            // Setting textColor to -1 makes the block below colour this edited
                            // text per character.
                            if (properties != null && properties.isMultiColor()) {
                                textColor = -1;
                            }
                        }
                        previewView.setText(editText.getText().toString());
                        if (textColor == -1) {
                            charColors.clear();
                            SpannableStringBuilder ssb = new SpannableStringBuilder();
                            spannableText = new SpannableString(previewView.getText().toString());
                            for (int index = 0; previewView.getText().toString().length() > index; index++) {
                                currentCharColor = randomColor();
                                charColors.add(currentCharColor);
                                spannableText.setSpan(new ForegroundColorSpan(currentCharColor), index, index + 1,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                ssb.append(spannableText);
                            }
                            previewView.getPaint().setShader(null);
                            previewView.setText(spannableText, TextView.BufferType.SPANNABLE);
                            previewView.invalidate();
                        } else {
                            previewView.setTextColor(textColor);
                        }
                        // Shows a notice at 32 or more characters on each change; this code does
                        // not shorten the text.
                        if (editText.getText().length() >= 32) {
                            Toast.makeText(getApplicationContext(), "Maximum length reached", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void afterTextChanged(Editable editable) {
                    try {
                        previewView.requestLayout();
                        // Applies textSize again after each change. ScrollView clamps scrollTo, so
                        // asking for the view's height scrolls as far down as it can go.
                        previewView.setTextSize(textSize);
                        scrollView.scrollTo(0, scrollView.getHeight());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            sizeFrame.setOnClickListener(view -> showSizePanel(sizeDynamicText, colorDynamicText, fontDynamicText, view));

            fontFrame.setOnClickListener(view -> showFontPanel(sizeDynamicText, colorDynamicText, fontDynamicText, view));

            colorFrame.setOnClickListener(view -> showColorPanel(sizeDynamicText, colorDynamicText, fontDynamicText, view));

            doneLayout.setOnClickListener(view -> onDoneClicked(editText, view));

            // Choosing a solid colour ends per-character mode. The spans and the saved colours are
            // dropped, and the text is set again as a plain buffer, so returnResult will not flag
            // multiColor. Only changes made by the user set modified, so restore calls made from
            // code do not.
            textColorSeekBar.setOnColorSeekBarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                    try {
                        if (fromEdit && fromUser)
                            modified = true;
                        if (spannableText != null) {
                            spannableText = null;
                            charColors.clear();
                            previewView.setText(previewView.getText().toString(), TextView.BufferType.NORMAL);
                        }
                        textColor = color;
                        previewView.setTextColor(textColor);
                        textColorProgress = seekBar.getProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The shadow colour is always stored but applied only when the shadow size is not
            // zero. Picking a colour with no shadow therefore shows nothing, and the size listener
            // later uses the stored colour.
            shadowColorSeekBar.setOnColorSeekBarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                    try {
                        if (fromEdit && fromUser)
                            modified = true;
                        shadowColor = color;
                        if (shadowSeekBar.getProgress() != 0) {
                            previewView.setShadowLayer(1.5f, shadowRadius, shadowRadius, shadowColor);
                        }
                        shadowColorProgress = seekBar.getProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Integer division turns progress into the offset: progress 25 gives 2, and any
            // progress from 1 to 9 gives 0, which still draws a centred 1.5 blur. Progress 0
            // passes radius 0, which removes the shadow.
            shadowSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.ProgressChangeListener() {
                @Override
                public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                }

                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    try {
                        if (fromEdit && fromUser)
                            modified = true;
                        shadowRadius = (int) (value / 10f);
                        if (shadowSeekBar.getProgress() == 0) {
                            setPreviewShadow(0f, shadowRadius, shadowColor);

                        } else {
                            setPreviewShadow(1.5f, shadowRadius, shadowColor);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Each two steps of progress add 1 sp, and odd steps are cut down: progress 0 gives
            // 10, and progress 81 gives (int) 40.5 + 10 = 50.
            textSizeSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.ProgressChangeListener() {
                @Override
                public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                }

                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    try {
                        if (fromEdit && fromUser)
                            modified = true;
                        textSize = (int) (value * 0.5f) + 10;
                        setPreviewTextSize(textSize);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            colorizeCardView.setOnClickListener(view -> colorizePreviewText(view));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner, non-static class, so it reads the activity's fromEdit, fontIndex, fontFiles and
     * previewTexts and calls loadFont directly. It extends the raw Adapter type, so
     * onBindViewHolder casts each holder to FontViewHolder.
     */
    private class FontAdapter extends RecyclerView.Adapter {
        private String[] fontNames;
        private Context context;
        /**
         * Starts at 0 to match font 0, which a new text loads by default.
         */
        private int selectedPosition = 0;

        FontAdapter(Context context, String[] fontNames) {
            this.context = context;
            this.fontNames = fontNames;
        }

        /**
         * Selecting a font rebinds every row so that only the new position shows as selected.
         * Only taps come here, so while editing a pick counts as a change.
         */
        private void selectFont(int position, View view) {
            if (fromEdit)
                modified = true;
            selectedPosition = position;
            fontIndex = position;
            loadFont(fontIndex);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // The count comes from the array passed in, which onCreate supplies as fontFiles.
            return fontNames.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return inflateFontItem(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
            bindFontItem((TextActivity.FontAdapter.FontViewHolder) viewHolder, position);
        }

        /**
         * Shows "ABC" in the row's font and marks the row with the filled radio image when it is
         * selected. In edit mode selectedPosition is set from fontIndex on every bind, and
         * selectFont keeps the two equal. Each click listener keeps its row's position; since
         * notifyDataSetChanged rebinds every row, that captured position stays current.
         */
        public void bindFontItem(final FontViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            try {
                holder.sampleTextView.setText(previewTexts[position]);
                holder.sampleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[position]));
                holder.touchArea.setOnClickListener(view -> selectFont(position, view));
                if (fromEdit) {
                    selectedPosition = fontIndex;
                }
                if (selectedPosition == position) {
                    holder.selectedImage.setImageResource(R.drawable.ic_radiobutton1);
                } else {
                    holder.selectedImage.setImageResource(R.drawable.ic_radiobutton);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public FontViewHolder inflateFontItem(ViewGroup viewGroup, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view itself.
            View fontView = LayoutInflater.from(context).inflate(R.layout.font_item_layout, viewGroup, false);

            return new FontViewHolder(fontView);
        }

        /**
         * Looks up the three child views once per row view, and sets the sample text colour to
         * LightGray when the holder is created rather than on every bind.
         */
        class FontViewHolder extends RecyclerView.ViewHolder {
            private TextView sampleTextView;
            private View touchArea;
            private ImageView selectedImage;

            FontViewHolder(View view) {
                super(view);
                touchArea = view.findViewById(R.id.font_touch);
                sampleTextView = view.findViewById(R.id.tv_font);
                sampleTextView.setTextColor(context.getResources().getColor(R.color.LightGray));
                selectedImage = view.findViewById(R.id.font_selected_image_view);
            }
        }
    }
}
