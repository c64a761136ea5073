/*
 * Runs an exit screen with three parts: a grid of up to six app promotions, a "rate us" banner
 * that switches between two views, and a rating dialog. Promotions come from a JSON text file on
 * external storage, and built-in defaults from AdDefaults fill in when the file gives none. A
 * polling runnable waits for MainActivity.isExitAdLoaded(), then reads the file again and
 * refreshes the grid. The rating field is shared state: the dialog's demo animation, the rating
 * bar listener and the submit button all read or reset it. onDestroy clears the pending work on
 * the three handler fields.
 */
package com.velradex.visiting.card.maker.exitpage_new;

import android.animation.Animator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.velradex.visiting.card.maker.R;
import com.velradex.visiting.card.maker.SimpleRatingBar;
import com.velradex.visiting.card.maker.activities.MainActivity;
import com.velradex.visiting.card.maker.exitpage_new.model.AppAd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends AppCompatActivity implements SimpleRatingBar.OnRatingChangeListener {

    //region Members
    private String adsFilePath = Environment.getExternalStorageDirectory() + "/.Visu/scripts/vs_exitAds.txt";
    /**
     * Drives the poll that waits for MainActivity.isExitAdLoaded(); it is cleared in onDestroy.
     */
    private Handler handler = new Handler();
    /**
     * The last rating the user chose in the dialog. A value of 0 means no choice has been made,
     * which keeps the hand demo looping and sends a submit to the store branch.
     */
    private float rating;
    private Animation handAnimation;
    private ImageView handImageView;
    private TextView rate5StarsText;
    private SimpleRatingBar ratingBar;
    /**
     * The "RatePreference" private preferences, opened in onCreate. The submit handler writes
     * "RateClick" here.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private RelativeLayout rateUsLayout;
    private TextView rateUsText;

    /**
     * The list shown in the grid. loadAds changes this same list object in place, so click
     * listeners that captured it see the new contents.
     */
    private ArrayList<AppAd> adItems;
    private String adsJson;

    /**
     * Pairs with appTitleIds by index: entry i of each array is one grid cell. The array length
     * (6) sets how many view holders onCreate builds.
     */
    private int[] appImageIds = new int[]{R.id.app_image_1, R.id.app_image_2, R.id.app_image_3, R.id.app_image_4, R.id.app_image_5, R.id.app_image_6};
    private int[] appTitleIds = new int[]{R.id.app_title_1, R.id.app_title_2, R.id.app_title_3, R.id.app_title_4, R.id.app_title_5, R.id.app_title_6};
    private ArrayList<AdViewHolder> adViews = new ArrayList<>();

    /**
     * Holds the delayed reset steps of the hand demo, so stopHandAnimation can cancel the loop by
     * clearing this handler alone.
     */
    private Handler animHandler = new Handler();
    //endregion

    //region Private class
    private static class AdViewHolder {
        ImageView icon;
        TextView title;
    }
    //endregion

    private ArrayList<AppAd> parseAds(String json) {

        // Items are returned in array order. A JSONException from the root, from the "exit_ads"
        // array or from any required key stops the whole parse and returns what was built so far.
        // For example, if the second of three entries lacks "version_number", the result holds
        // only the first entry.
        ArrayList<AppAd> appsItems = new ArrayList<>();

        try {

            JSONObject jsonRootObject = new JSONObject(json);
            if (jsonRootObject == JSONObject.NULL)
                return appsItems;

            // getJSONArray throws when "exit_ads" is missing or is not an array, so such a file
            // yields an empty list through the outer catch.
            JSONArray jsonArray = jsonRootObject.getJSONArray("exit_ads");

            if (jsonArray == null || jsonArray.length() <= 0)
                return appsItems;

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                if (jsonObject == JSONObject.NULL)
                    continue;

                AppAd appItem = new AppAd();
                appItem.setAppName(jsonObject.getString("app_name"));
                appItem.setIconLink(jsonObject.getString("app_icon_link"));

                // The local icon path is optional. A missing key is caught here, and the item is
                // still added without a path.
                try {

                    String localIconPath = jsonObject.getString("local_path_for_app_icon");

                    if (localIconPath != null)
                        appItem.setLocalIconPath(localIconPath);
                }
                catch (JSONException e) {

                    e.printStackTrace();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // The store link and version number are required. A missing value throws to the
                // outer catch and ends parsing.
                appItem.setPlayStoreLink(jsonObject.getString("app_play_store_link"));
                appItem.setVersionNumber(jsonObject.getInt("version_number"));

                appsItems.add(appItem);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return appsItems;
    }

    //region handle actions
    private void onRateSubmitClick(final Dialog dialog, View view) {

        try {

            // The flag is saved before the branch, so any submit tap records it, even one with no
            // stars chosen.
            prefsEditor = prefs.edit();
            prefsEditor.putBoolean("RateClick", true);
            prefsEditor.apply();

            // A rating from 1 up to below 4 sends feedback. A rating of 0 (nothing chosen) or 4
            // and above opens the store. For example, 2.0 opens the email chooser and keeps the
            // dialog open, while 0 or 5.0 opens the store and then dismisses.
            if (rating != 0 && rating < 4) {

                // feedback; the dialog stays open
                try {

                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int height = dm.heightPixels;
                    int width = dm.widthPixels;

                    // The message body holds only device details: model, maker, OS release, device
                    // name and screen size in pixels.
                    String deviceInformation = "\n Model: " + Build.MODEL + " (" + Build.MANUFACTURER + ")";
                    deviceInformation += "\n OS: " + Build.VERSION.RELEASE;
                    deviceInformation += "\n Device: " + Build.DEVICE;
                    deviceInformation += "\n Screen: " + width + " X" + height;

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // The rfc822 type limits the chooser to apps that handle email messages.
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                    intent.putExtra(Intent.EXTRA_TEXT, deviceInformation);

                    startActivity(Intent.createChooser(intent, "Send feedback..."));
                }
                catch (ActivityNotFoundException anfe) {
                    // Raised when no app can handle the send intent. The user sees a toast and the
                    // dialog stays open.
                    Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // Returning skips dismiss, so the user can come back from the mail app to the
                // still-open dialog.
                return;

            } else {
                // rating
                openAppStore();
            }

            // Dismissing fires onRateDialogDismiss, which stops the hand demo.
            dialog.dismiss();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onRateDialogDismiss(DialogInterface dialog) {

        // Stops the demo loop whenever the dialog closes, whether by close icon, back press or
        // submit.
        stopHandAnimation();
    }

    private void onExitClick(View view) {
        finish();
    }

    private void populateAds(final ArrayList<AppAd> apps) {

        try {

            // The loop runs over the view holders, not the apps. Apps beyond the six cells are
            // ignored, and cells beyond apps.size() keep their earlier text, icon and listener.
            // For example, four apps leave cells 4 and 5 untouched.
            for (int i = 0; i < adViews.size(); i++) {

                final AdViewHolder holder = adViews.get(i);

                if (i >= apps.size())
                    continue;

                holder.title.setText(apps.get(i).getAppName());

                holder.icon.setContentDescription(apps.get(i).getAppName());

                // An icon is set only when a local path is given and the file exists. Otherwise
                // the cell keeps the layout's image, which is the case for the defaults.
                if (apps.get(i).getLocalIconPath() != null) {

                    try {

                        File iconFile = new File(apps.get(i).getLocalIconPath());

                        if (iconFile.exists()) {

                            // Above API 22 the file is wrapped in a FileProvider content URI,
                            // using the authority in R.string.provider. Older versions use a plain
                            // file URI.
                            Uri uri = Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 ? FileProvider.getUriForFile(this, getString(R.string.provider), iconFile) : Uri.fromFile(iconFile);
                            holder.icon.setImageURI(uri);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Copies the index into a final local so the lambda can capture it.
                final int pos = i;

                // The listener reads apps.get(pos) at click time, so it follows any later changes
                // to the same list.
                holder.icon.setOnClickListener(v -> onAdClick(apps, pos, v));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onAdClick(ArrayList<AppAd> apps, int pos, View view) {

        try {

            // Any failure here, whether from parsing the link or starting the activity, is only
            // printed, and the tap does nothing.
            Uri uri = Uri.parse(apps.get(pos).getPlayStoreLink());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void onCloseDialogClick(Dialog dialog, View view) {

        dialog.dismiss();
    }

    private Handler toggleHandler = new Handler();
    /**
     * Each run swaps which banner view is shown, rateUsText or rateUsLayout. The finally block
     * posts the runnable again after 1500 ms, so the loop keeps going even after an exception,
     * until stopToggle or onDestroy removes it.
     */
    private Runnable toggleRunnable = new Runnable() {

        @Override
        public void run() {

            try {

                // If the text is showing, the layout is revealed over it. Otherwise the text is
                // revealed over the layout.
                if (rateUsText.getVisibility() == View.VISIBLE) {

                    // The incoming view is brought to the front and kept invisible until its
                    // reveal starts, so it draws above the outgoing view.
                    rateUsLayout.bringToFront();
                    rateUsLayout.setVisibility(View.INVISIBLE);

                    // Circular reveal needs API 21, so older versions swap the two views at once.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                        if (rateUsText.getVisibility() == View.VISIBLE)
                            rateUsText.setVisibility(View.GONE);

                        rateUsLayout.setVisibility(View.VISIBLE);
                    }
                    else {

                        try {

                            // The circle is centred on the left edge at half height and grows from
                            // radius 0 to twice the width. For example, a 300x60 view reveals from
                            // (0,30) out to radius 600.
                            Animator anim = ViewAnimationUtils.createCircularReveal(rateUsLayout, 0, rateUsLayout.getHeight() / 2, 0, rateUsLayout.getWidth() * 2);
                            // A 1000 ms reveal ends before the next swap, which comes 1500 ms
                            // after each run.
                            anim.setDuration(1000);
                            rateUsLayout.setVisibility(View.VISIBLE);
                            anim.start();

                            anim.addListener(new Animator.AnimatorListener() {

                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {

                                    // The outgoing view is hidden only once the reveal ends, so it
                                    // stays visible under the growing circle.
                                    if (rateUsText.getVisibility() == View.VISIBLE)
                                        rateUsText.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {

                    rateUsText.bringToFront();
                    rateUsText.setVisibility(View.INVISIBLE);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                        if (rateUsLayout.getVisibility() == View.VISIBLE)
                            rateUsLayout.setVisibility(View.GONE);

                        rateUsText.setVisibility(View.VISIBLE);
                    } else {

                        try {

                            Animator anim = ViewAnimationUtils.createCircularReveal(rateUsText, 0, rateUsText.getHeight() / 2, 0, rateUsText.getWidth() * 2);
                            anim.setDuration(1000);
                            rateUsText.setVisibility(View.VISIBLE);
                            anim.start();

                            anim.addListener(new Animator.AnimatorListener() {

                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {

                                    if (rateUsLayout.getVisibility() == View.VISIBLE)
                                        rateUsLayout.setVisibility(View.GONE);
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
                    }
                }
            } finally {
                // Reschedules in finally, so the toggle never stops by itself.
                toggleHandler.postDelayed(this, 1500);
            }
        }
    };

    private void onRateUsLayoutClick(View view) {

        try {
            // Opening the dialog also freezes the banner in whatever state it is in at that
            // moment.
            showRateDialog();
            stopToggle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onRateUsTextClick(View view) {

        try {
            showRateDialog();
            stopToggle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region UI helper methods
    private void showRateDialog() {

        try {

            // Clears any rating left from an earlier dialog, so the new demo loop starts.
            rating = 0;

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_rate_app);
            // Taps outside the dialog do not close it, but the back key does.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            // Copies the window's current attributes and sets wrap-content size. These are applied
            // at setAttributes, after the content view is set.
            android.view.WindowManager.LayoutParams windowParams = new android.view.WindowManager.LayoutParams();
            windowParams.copyFrom(dialog.getWindow().getAttributes());
            windowParams.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
            windowParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

            // These fields are replaced each time a dialog opens, so the demo and rating callbacks
            // always act on the newest dialog's views.
            handImageView = dialog.findViewById(R.id.hand_image_view);
            ImageView close = dialog.findViewById(R.id.close_rate_dialog);
            close.setColorFilter(ContextCompat.getColor(this, R.color.rate_close_color), PorterDuff.Mode.SRC_IN);
            rate5StarsText = dialog.findViewById(R.id.rate_5_stars);
            ratingBar = dialog.findViewById(R.id.simple_rating_bar);
            ratingBar.setOnRatingBarChangeListener(this);

            close.setOnClickListener(v -> onCloseDialogClick(dialog, v));

            // The hand demo starts 200 ms after setup, on a separate Handler rather than
            // animHandler.
            new Handler().postDelayed(() -> startHandAnimation(), 200);

            rate5StarsText.setOnClickListener(v -> onRateSubmitClick(dialog, v));

            dialog.getWindow().setAttributes(windowParams);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Stopping the demo on dismiss covers every way the dialog can close.
            dialog.setOnDismissListener(this::onRateDialogDismiss);

            // Skips showing the dialog while the activity is finishing.
            if (!isFinishing())
                dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openAppStore() {

        try {

            // The store address comes from R.string.app_url. A missing handler is only printed.
            Uri uri = Uri.parse(getString(R.string.app_url));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopHandAnimation() {

        try {
            // Removes any pending resetAnimation posts so the demo cannot restart after the hand
            // is hidden.
            animHandler.removeCallbacksAndMessages(null);
            handImageView.clearAnimation();
            handImageView.setVisibility(View.INVISIBLE);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopToggle() {

        try {
            // removeCallbacksAndMessages(null) also removes everything else queued on
            // toggleHandler, which only the toggle uses.
            toggleHandler.removeCallbacks(toggleRunnable);
            toggleHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startHandAnimation() {

        try {

            // Resets the rating so the end-of-animation check lets the demo continue.
            rating = 0;
            handImageView.startAnimation(handAnimation);
            handImageView.setVisibility(View.VISIBLE);
            // The listener is set on the shared handAnimation object, so each new dialog replaces
            // the previous listener.
            handAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    try {
                        // The demo continues only while the user has not rated. It fills the bar
                        // to 5 stars, hides the hand, then after 800 ms clears the bar and replays
                        // the hand. That replay ends here again, which forms the loop.
                        if (rating == 0) {
                            ratingBar.getAnimationBuilder().setRepeatCount(0).setInterpolator(new LinearInterpolator()).setRatingTarget(5.0f).start();
                            handImageView.setVisibility(View.INVISIBLE);
                            animHandler.postDelayed(() -> resetAnimation(), 800);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void resetAnimation() {

                    // Clears the demo's stars before the hand plays again.
                    ratingBar.setRating(0.0f);
                    handImageView.startAnimation(handAnimation);
                    handImageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scheduleToggle() {

        // View.post runs the first toggle from the view's message queue on the UI thread, where
        // the view's width and height are used for the reveal radius.
        rateUsLayout.post(() -> runToggle());
    }

    private void runToggle() {

        toggleRunnable.run();
    }
    //endregion

    @Override
    public void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser) {

        // Only user touches count. Other changes do not store a rating or stop the demo.
        if (fromUser) {
            try {
                this.rating = rating;
                stopHandAnimation();
                // The button label follows the rating: 3.0 or less shows the feedback text, and
                // above 3.0 shows the five-star text.
                rate5StarsText.setText(rating <= 3 ? getString(R.string.feedback) : getString(R.string.rate_5_star));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public String readAdsFile() {

        // Lines are joined without separators. A missing file gives "", and an IOException during
        // reading also gives "" because partial text is cleared.
        StringBuilder contents = new StringBuilder();
        File adsFile = new File(adsFilePath);

        if (adsFile.exists()) {

            BufferedReader reader = null;

            try {

                reader = new BufferedReader(new FileReader(adsFile));
                String text;

                // Dropping line breaks does not affect JSON, where line breaks are only whitespace
                // between tokens.
                while ((text = reader.readLine()) != null)
                    contents.append(text);

            } catch (IOException e) {
                e.printStackTrace();
                // Discards partial content so a half-read file is not handed to the parser.
                if (contents.length() > 0)
                    contents.delete(0, contents.length());
            } finally {
                try {
                    // Closes the reader on every path. A failure while closing is only printed.
                    if (reader != null)
                        reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return contents.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_exit_net);

        try {

            // One 1700 ms animation object is started on all six icons.
            Animation exitAnimation = AnimationUtils.loadAnimation(this, R.anim.exit_anim);
            exitAnimation.setDuration(1700);
            handAnimation = AnimationUtils.loadAnimation(this, R.anim.hand_up);

            rateUsLayout = findViewById(R.id.rate_us_relative_layout);
            rateUsText = findViewById(R.id.rate_us);

            Button exit = findViewById(R.id.exit);

            prefs = getApplicationContext().getSharedPreferences("RatePreference", Context.MODE_PRIVATE);

            rateUsText.setOnClickListener(v -> onRateUsTextClick(v));

            rateUsLayout.setOnClickListener(v -> onRateUsLayoutClick(v));

            exit.setOnClickListener(v -> onExitClick(v));

            // Builds one holder per cell from the paired id arrays and starts the icon animation
            // on each.
            for (int i = 0; i < appImageIds.length; i++) {

                AdViewHolder holder = new AdViewHolder();
                holder.icon = findViewById(appImageIds[i]);
                holder.title = findViewById(appTitleIds[i]);
                holder.icon.startAnimation(exitAnimation);

                adViews.add(holder);
            }

            // Starting with an empty list means the isEmpty check below works even when the file
            // is empty and parsing is skipped.
            adItems = new ArrayList<>();

            try {
                adsJson = readAdsFile();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            if (adsJson != null && adsJson.length() > 0) {

                adItems = parseAds(adsJson);
            }

            // A file that gives no app, such as one with broken JSON, leaves the defaults too.
            if (adItems.isEmpty()) {

                // The defaults set only a name and a store link, so their cells keep the layout's
                // icons.
                for (int i = 0; i < 6; i++) {

                    AppAd defaultApp = new AppAd();
                    defaultApp.setPlayStoreLink(AdDefaults.PLAY_STORE_LINKS[i]);
                    defaultApp.setAppName(AdDefaults.APP_NAMES[i]);
                    adItems.add(defaultApp);
                }
            }

            populateAds(adItems);

            // The poll starts at once and checks again every 2000 ms. Once the ad flag is true it
            // stops polling and reads the file 500 ms later.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    try {

                        if (MainActivity.isExitAdLoaded()) {

                            // Hands the load step to the UI thread and returns without reposting,
                            // which ends the poll.
                            runOnUiThread(() -> postLoad());

                            return;
                        }

                        handler.postDelayed(this, 2000);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void postLoad() {

                    new Handler().postDelayed(() -> loadAds(), 500);
                }

                private void loadAds() {

                    String json = null;

                    try {
                        json = readAdsFile();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (json != null && json.length() > 0) {

                        ArrayList<AppAd> tempItems = parseAds(json);

                        // The list is replaced only when the new parse gives items. An empty
                        // result leaves the current list as it is, because adding an empty list
                        // changes nothing.
                        if (tempItems.size() > 0)
                            adItems.clear();

                        adItems.addAll(tempItems);

                        // Refreshes the cells. Cells beyond the new list's size keep their earlier
                        // content.
                        populateAds(adItems);
                    }
                }
            }, 0);

            // The banner toggle begins 1.5 s after creation.
            new Handler().postDelayed(() -> scheduleToggle(), 1500);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {

        try {

            super.onDestroy();

            // Clearing the three handlers stops the ad poll, the hand demo and the banner toggle
            // after the activity is gone.
            if (handler != null)
                handler.removeCallbacksAndMessages(null);

            if (animHandler != null)
                animHandler.removeCallbacksAndMessages(null);

            if (toggleHandler != null)
                toggleHandler.removeCallbacksAndMessages(null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
