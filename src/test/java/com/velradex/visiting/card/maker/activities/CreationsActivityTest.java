/*
 * Robolectric tests of the saved-cards screen and the share screen it opens. Cards are PNG bitmaps
 * written to the Creations folder on external storage with chosen modification times, so their
 * order can be checked. The helpers wait for the grid's adapter to fill from background work,
 * confirm that a card is wholly visible before touching it, and capture the intent a tap starts.
 * The tests cover filtering and newest-first order, the empty state, multi-select and deletion,
 * and the share screen's share, preview, recreation and delete, with its result passed back to the
 * grid.
 */
package com.velradex.visiting.card.maker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.velradex.visiting.card.maker.R;
import com.velradex.visiting.card.maker.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CreationsActivityTest {

    /**
     * FileProvider caches its roots across tests. Clearing them before each test lets content URIs
     * in the share test resolve against this test's folders.
     */
    @Before
    public void forgetFileProviderFolders() throws Exception {
        TestSupport.forgetFileProviderFolders();
    }

    static File creationsFolder() {
        // The screen lists files from this folder; mkdirs makes sure it exists even for the
        // empty-folder test.
        File folder = new File(Environment.getExternalStorageDirectory(), "VISITING CARD MAKER/Creations");
        folder.mkdirs();
        return folder;
    }

    static String writeCard(String name, long modified) throws Exception {
        File file = new File(creationsFolder(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 420 by 240 bitmap is enough, because the tests check names, order and
            // counts, not pixels.
            Bitmap.createBitmap(420, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The modification time set here is what the newest-first order is checked against.
        file.setLastModified(modified);
        return file.getAbsolutePath();
    }


    private static RecyclerView showGrid(CreationsActivity activity, int count) throws InterruptedException {
        RecyclerView grid = activity.findViewById(R.id.creations_recycler_view);
        // The adapter appears only once background loading ends, so the wait checks both that it
        // exists and that it has the expected count.
        TestSupport.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == count);
        return grid;
    }

    /**
     * The view is wholly on screen, with a size.
     */
    private static boolean shownWhole(View view) {
        Rect shown = new Rect();
        // getGlobalVisibleRect returns false for a view that is off screen. Comparing the visible
        // rect to the view's size also rejects a view that is only partly shown.
        return view.getGlobalVisibleRect(shown) && !shown.isEmpty()
                && shown.width() == view.getWidth() && shown.height() == view.getHeight();
    }

    /**
     * A card that the user sees, after the screen's own layout pass.
     */
    private static View card(RecyclerView grid, int position) {
        // Idling first lets the grid finish the layout pass it posted, so a view holder exists for
        // the position.
        shadowOf(Looper.getMainLooper()).idle();
        View card = grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_card_view);
        assertTrue(shownWhole(card));
        return card;
    }

    private static boolean checked(RecyclerView grid, int position) {
        // A card counts as chosen when its done mark is visible.
        return card(grid, position).findViewById(R.id.done_image_view).getVisibility() == View.VISIBLE;
    }

    /**
     * A tap outside selection opens the share screen from a worker thread.
     */
    private static Intent tapToShare(CreationsActivity activity, RecyclerView grid, int position) throws InterruptedException {
        card(grid, position).performClick();
        // peek leaves the intent in place, so the get below still returns it.
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void listsOnlyCardImagesNewestFirst() throws Exception {
        String oldest = writeCard("V_C_M_1.jpg", 1_000_000L);
        String newest = writeCard("V_C_M_2.png", 3_000_000L);
        String middle = writeCard("V_C_M_3.jpeg", 2_000_000L);
        // Only names starting with V_C_M_ and ending in jpg, png or jpeg are expected. So
        // other.jpg and V_C_M_4.txt must be left out, even though they are the newest.
        writeCard("other.jpg", 4_000_000L);
        writeCard("V_C_M_4.txt", 5_000_000L);

        CreationsActivity activity = Robolectric.buildActivity(CreationsActivity.class).setup().get();
        RecyclerView grid = showGrid(activity, 3);
        assertEquals(View.GONE, activity.findViewById(R.id.no_images).getVisibility());

        // The share intent carries the whole list, and its order is the grid's order. Times of 3,
        // 2 and 1 million ms give newest, middle, oldest.
        Intent share = tapToShare(activity, grid, 0);
        assertEquals(Arrays.asList(newest, middle, oldest), share.getSerializableExtra("list"));
    }

    @Test
    public void anEmptyFolderShowsTheNoImagesView() throws Exception {
        creationsFolder();
        CreationsActivity activity = Robolectric.buildActivity(CreationsActivity.class).setup().get();
        TestSupport.waitUntil(() -> activity.findViewById(R.id.no_images).getVisibility() == View.VISIBLE);
        RecyclerView grid = activity.findViewById(R.id.creations_recycler_view);
        // With no cards, the grid never gets an adapter.
        assertEquals(null, grid.getAdapter());
    }

    @Test
    public void selectsAndDeletesCards() throws Exception {
        String first = writeCard("V_C_M_1.png", 3_000_000L);
        String second = writeCard("V_C_M_2.png", 2_000_000L);
        String third = writeCard("V_C_M_3.png", 1_000_000L);
        CreationsActivity activity = Robolectric.buildActivity(CreationsActivity.class).setup().get();
        RecyclerView grid = showGrid(activity, 3);
        View toolbar = activity.findViewById(R.id.creations_tool_bar);
        View delete = activity.findViewById(R.id.delete_image_view);
        TextView count = activity.findViewById(R.id.delete_count);

        // A long press starts selection with that card chosen. It hides the toolbar behind the
        // delete and cancel controls and shows a count of one.
        card(grid, 0).performLongClick();
        assertEquals(View.GONE, toolbar.getVisibility());
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cancel_image_view).getVisibility());
        assertEquals("1", count.getText().toString());
        card(grid, 1).performClick();
        assertEquals("2", count.getText().toString());
        // Tapping a chosen card again drops it from the selection.
        card(grid, 1).performClick();
        assertEquals("1", count.getText().toString());
        assertFalse(checked(grid, 1));

        // Cancel, back and removing the last choice each leave selection.
        activity.findViewById(R.id.cancel_image_view).performClick();
        // Advancing the main looper 300 ms lets any work the cancel posts, even delayed, run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertFalse(checked(grid, 0));
        card(grid, 0).performLongClick();
        activity.onBackPressed();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // Back during selection only leaves selection; it does not close the screen.
        assertFalse(activity.isFinishing());
        card(grid, 1).performLongClick();
        card(grid, 1).performClick();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(View.GONE, delete.getVisibility());

        // Cards 0 and 2 are chosen and card 1 is not, so after confirming only the middle file
        // survives and the grid drops to one card.
        card(grid, 0).performLongClick();
        card(grid, 2).performClick();
        delete.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming deletes at once; the asserts follow with no looper idling.
        dialog.findViewById(R.id.yes_layout).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(new File(first).exists());
        assertFalse(new File(third).exists());
        assertTrue(new File(second).exists());
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, toolbar.getVisibility());
    }

    @Test
    public void opensTheShareScreenWhichSharesPreviewsAndDeletes() throws Exception {
        String first = writeCard("V_C_M_1.png", 3_000_000L);
        String second = writeCard("V_C_M_2.png", 2_000_000L);
        writeCard("V_C_M_3.png", 1_000_000L);
        CreationsActivity creations = Robolectric.buildActivity(CreationsActivity.class).setup().get();
        RecyclerView grid = showGrid(creations, 3);

        // Tapping the second card passes its index as pos, and the share pager opens on that page.
        Intent open = tapToShare(creations, grid, 1);
        assertEquals(ShareActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("pos", -1));

        // A device hands the share screen a copy of the intent, list and all.
        Parcel parcel = Parcel.obtain();
        // Writing the intent to a Parcel and reading it back checks that the list extra survives
        // serialization, not just the in-memory object.
        open.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ActivityController<ShareActivity> shareController =
                Robolectric.buildActivity(ShareActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup();
        ShareActivity share = shareController.get();
        ViewPager pager = share.findViewById(R.id.share_view_pager);
        assertEquals(1, pager.getCurrentItem());
        // Moving to the first page makes the share and delete below act on the newest card,
        // V_C_M_1.png.
        pager.setCurrentItem(0);

        share.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must be a content URI under the app's FileProvider authority, not a file
        // path.
        assertTrue(stream.toString().startsWith("content://" + share.getString(R.string.provider)));
        assertTrue(stream.getPath().endsWith("V_C_M_1.png"));

        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page to tap is found by its content description rather than by child index.
            if ("Saved image 1".contentEquals(pager.getChildAt(i).getContentDescription())) {
                pager.getChildAt(i).performClick();
            }
        }
        // Idling runs the fragment transaction that shows the preview before the preview is looked
        // up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment preview = (DialogFragment) share.getSupportFragmentManager().findFragmentByTag("image_preview");
        SubsamplingScaleImageView image = preview.getView().findViewById(R.id.preview_image_dialog);
        // The view loads its image when first drawn.
        image.draw(new Canvas(Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888)));
        TestSupport.waitUntil(image::isReady);
        // The whole card shows, fitted, with its close button.
        assertTrue(shownWhole(image));
        // The scaled source width fitting within the view shows that the whole card is fitted, not
        // cropped.
        assertTrue(image.getScale() * image.getSWidth() <= image.getWidth());
        assertTrue(shownWhole(preview.getView().findViewById(R.id.bt_close)));

        // Turned, the screen and its preview come back with the same card, and the preview's
        // close button closes the preview alone.
        share = shareController.recreate().get();
        pager = share.findViewById(R.id.share_view_pager);
        shadowOf(Looper.getMainLooper()).idle();
        preview = (DialogFragment) share.getSupportFragmentManager().findFragmentByTag("image_preview");
        SubsamplingScaleImageView restored = preview.getView().findViewById(R.id.preview_image_dialog);
        restored.draw(new Canvas(Bitmap.createBitmap(restored.getWidth(), restored.getHeight(), Bitmap.Config.ARGB_8888)));
        TestSupport.waitUntil(restored::isReady);
        // An equal source width shows that the restored preview loaded the same card.
        assertEquals(image.getSWidth(), restored.getSWidth());
        preview.getView().findViewById(R.id.bt_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(share.isFinishing());
        assertEquals(null, share.getSupportFragmentManager().findFragmentByTag("image_preview"));

        // Deletes the card on the current page, the first one, which leaves two pages.
        share.findViewById(R.id.share_delete_btn).performClick();
        assertFalse(new File(first).exists());
        assertTrue(new File(second).exists());
        assertEquals(2, pager.getAdapter().getCount());
        share.findViewById(R.id.share_back_btn).performClick();
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        Intent result = shadowOf(share).getResultIntent();
        // The result lists each deleted path so the grid can drop those cards.
        assertEquals(new ArrayList<>(Arrays.asList(first)), result.getSerializableExtra("deleted_list"));

        // Feeding that result back to the creations screen, with the original intent, removes the
        // deleted card from its grid.
        shadowOf(creations).receiveResult(open, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(2, grid.getAdapter().getItemCount());
    }
}
