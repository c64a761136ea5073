/*
 * Checks the exit screen's app list, its store links, the rating dialog and the exit button.
 * writeAdsFile leaves a JSON file in external storage listing six apps, each with its own
 * colour-coded icon file. With that file the screen shows those apps; without it, it shows the
 * AdDefaults names and links. rate drives the dialog through the rate-us prompt and tapStar. Three
 * stars or fewer lead to a mail chooser with the dialog left open, and four or five to a view of
 * the app's page with the dialog closed. Native graphics mode lets the tests read real pixel
 * colours.
 */
package com.velradex.visiting.card.maker.exitpage_new;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;


import com.velradex.visiting.card.maker.R;
import com.velradex.visiting.card.maker.TestSupport;
import com.velradex.visiting.card.maker.SimpleRatingBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExitActivityTest {

    /**
     * These arrays run in parallel: index i gives the image view, the title view and the icon
     * colour of the i-th app, so one loop index checks all three.
     */
    private static final int[] APP_IMAGES = {R.id.app_image_1, R.id.app_image_2, R.id.app_image_3, R.id.app_image_4, R.id.app_image_5, R.id.app_image_6};
    private static final int[] APP_TITLES = {R.id.app_title_1, R.id.app_title_2, R.id.app_title_3, R.id.app_title_4, R.id.app_title_5, R.id.app_title_6};
    private static final int[] ICON_COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};

    /**
     * Runs before each of the tests.
     */
    @Before
    public void forgetFileProviderFolders() throws Exception {
        TestSupport.forgetFileProviderFolders();
    }

    /**
     * Fills a 16x16 PNG with the i-th colour, so the pixel at (8,8) of a shown icon tells which
     * file it came from. The returned absolute path goes into the JSON entry.
     */
    private static String writeIcon(File folder, int i) throws Exception {
        File icon = new File(folder, "icon" + i + ".png");
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(ICON_COLORS[i]);
        try (FileOutputStream out = new FileOutputStream(icon)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return icon.getAbsolutePath();
    }

    /**
     * Writes the exit-ads file that the maker's ad service leaves on the device.
     */
    private static void writeAdsFile() throws Exception {
        // The file is vs_exitAds.txt, in a hidden scripts folder under external storage.
        File scripts = new File(Environment.getExternalStorageDirectory(), ".Visu/scripts");
        scripts.mkdirs();
        JSONArray apps = new JSONArray();
        // Entry i gets the name "Listed App i+1", its own icon file and a store link ending in
        // listed(i+1), so index 3 links to listed4.
        for (int i = 0; i < 6; i++) {
            apps.put(new JSONObject()
                    .put("app_name", "Listed App " + (i + 1))
                    .put("app_icon_link", "https://example.com/icon" + i + ".png")
                    .put("local_path_for_app_icon", writeIcon(scripts, i))
                    .put("app_play_store_link", "market://details?id=com.example.listed" + (i + 1))
                    .put("version_number", 3));
        }
        try (FileWriter out = new FileWriter(new File(scripts, "vs_exitAds.txt"))) {
            // The top-level object holds the array under exit_ads, and toString(2) indents the
            // output.
            out.write(new JSONObject().put("exit_ads", apps).toString(2));
        }
    }

    private static String title(ExitActivity exit, int i) {
        return ((TextView) exit.findViewById(APP_TITLES[i])).getText().toString();
    }

    /**
     * Clicks the i-th app image and returns the next started intent, or null if nothing was
     * started.
     */
    private static Intent tapApp(ExitActivity exit, int i) {
        exit.findViewById(APP_IMAGES[i]).performClick();
        return shadowOf(exit).getNextStartedActivity();
    }

    private static void tapStar(SimpleRatingBar bar, int star) {
        // Aims at the middle of the chosen star, taking the bar as five equal fifths: x =
        // width·(2·star − 1)/10. Star 1 lands at 0.1 of the width, star 3 at 0.5 and star 5 at
        // 0.9.
        float x = bar.getWidth() * (2 * star - 1) / 10f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make one tap at mid-height.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    /**
     * Opens the rating dialog from the rate-us prompt, gives it some stars and presses its button.
     */
    private static Dialog rate(ExitActivity exit, int stars) {
        exit.findViewById(R.id.rate_us).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // tapStar reads the bar's width and height, so the looper runs for 300 ms after the dialog
        // shows, before the bar is touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        tapStar(dialog.findViewById(R.id.simple_rating_bar), stars);
        TextView button = dialog.findViewById(R.id.rate_5_stars);
        // The button label follows the rating: three stars or fewer show the feedback text, and
        // four or five show the rate-five-star text.
        assertEquals(exit.getString(stars <= 3 ? R.string.feedback : R.string.rate_5_star), button.getText().toString());
        button.performClick();
        return dialog;
    }

    @Test
    public void showsTheAppsOfTheExitAdsFile() throws Exception {
        writeAdsFile();
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        // Gives the screen 500 ms to read the file and set the icons before they are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        for (int i = 0; i < 6; i++) {
            assertEquals("Listed App " + (i + 1), title(exit, i));
            ImageView icon = exit.findViewById(APP_IMAGES[i]);
            assertEquals("Listed App " + (i + 1), icon.getContentDescription());
            // The centre pixel must be slot i's colour, which ties each slot to its own icon file.
            assertEquals(ICON_COLORS[i], ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(8, 8));
        }
        // Tapping the fourth app opens the market link of its entry.
        assertEquals(Uri.parse("market://details?id=com.example.listed4"), tapApp(exit, 3).getData());
    }

    @Test
    public void withoutTheFileShowsTheDefaultsRatesAndExits() throws Exception {
        // No ads file is written in this test, so the screen falls back to AdDefaults.
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        for (int i = 0; i < 6; i++) {
            assertEquals(AdDefaults.APP_NAMES[i], title(exit, i));
        }
        Intent store = tapApp(exit, 5);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(AdDefaults.PLAY_STORE_LINKS[5]), store.getData());

        // Each round opens a new dialog through rate-us and rates it with one to five stars.
        for (int stars = 1; stars <= 5; stars++) {
            Dialog dialog = rate(exit, stars);
            Intent next = shadowOf(exit).getNextStartedActivity();
            if (stars <= 3) {
                assertEquals(Intent.ACTION_CHOOSER, next.getAction());
                // The chooser wraps a mail intent addressed to one fixed address.
                Intent mail = next.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SEND, mail.getAction());
                assertEquals("message/rfc822", mail.getType());
                assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
                assertTrue(dialog.isShowing());
                // A low rating leaves the dialog open after offering mail, so it is dismissed here
                // before the next round opens another.
                dialog.dismiss();
            } else {
                assertEquals(Intent.ACTION_VIEW, next.getAction());
                assertEquals(Uri.parse(exit.getString(R.string.app_url)), next.getData());
                // A high rating opens the app page and closes the dialog itself.
                assertFalse(dialog.isShowing());
            }
        }

        // The exit button finishes the screen.
        exit.findViewById(R.id.exit).performClick();
        assertTrue(exit.isFinishing());
        // No result is set; MainActivity closes on any answer from this screen.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(exit).getResultCode());
    }
}
