/*
 * Exercises the photo picker against images placed in Robolectric's MediaStore. addImage puts a
 * real PNG file behind each MediaStore row. waitFor polls until a list that fills after the
 * activity starts reaches a given size, and folderName reads a folder row's label. The single test
 * builds two folders and checks the folder list and the photo grid. It then narrows the grid by
 * tapping a folder, taps a photo and reads the path the activity returns.
 */
package com.velradex.visiting.card.maker.customGalleryFiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velradex.visiting.card.maker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MyPhotoCustomGalleryActivityTest {

    /**
     * Adds an image row to the MediaStore and writes a small PNG to the path it gets.
     */
    static String addImage(String name, String relativePath) throws Exception {
        // The row gets only a name, a MIME type and a relative path. Its file path is then read
        // back from the DATA column.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        // The returned path can sit in a folder that does not exist yet, so the parent folders are
        // made before the file is opened.
        new java.io.File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            // An 8x8 ARGB_8888 bitmap gives the file real PNG content.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return path;
    }

    /**
     * Polls up to 200 times, 10 ms apart (about two seconds), until the list has an adapter with
     * at least count items. Each round idles the main looper so that posted work runs. On timeout
     * it returns quietly, and the asserts that follow fail instead.
     */
    static void waitFor(RecyclerView list, int count) throws InterruptedException {
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getItemCount() < count); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Reads attached child views, not adapter positions, so it only works for rows that are laid
     * out.
     */
    static String folderName(RecyclerView folders, int row) {
        return ((TextView) folders.getChildAt(row).findViewById(R.id.tv_dir_name)).getText().toString();
    }

    @Test
    public void listsFoldersThenReturnsTheTappedImageOfTheChosenFolder() throws Exception {
        addImage("card.png", "Pictures/Cards");
        String dcimImage = addImage("trip.png", "DCIM/Trip");
        String secondDcimImage = addImage("trip2.png", "DCIM/Trip");

        ActivityController<MyPhotoCustomGalleryActivity> controller =
                Robolectric.buildActivity(MyPhotoCustomGalleryActivity.class).setup();
        MyPhotoCustomGalleryActivity activity = controller.get();
        RecyclerView folders = activity.findViewById(R.id.gallery_folders_recycler_view);
        // Three entries are expected: All Images, plus one row for each top folder (Pictures and
        // DCIM).
        waitFor(folders, 3);

        assertEquals(3, folders.getAdapter().getItemCount());
        assertEquals("All Images", folderName(folders, 0));
        // The two folders can come in either order, so the DCIM row is found by name. 3 − dcim
        // then gives the other row: 1 gives 2, and 2 gives 1.
        int dcim = folderName(folders, 1).equals("DCIM") ? 1 : 2;
        assertEquals("Pictures", folderName(folders, 3 - dcim));

        // The fragment tag gives its id to the fragment's root, the photo grid.
        RecyclerView photos = activity.findViewById(R.id.photoPickerFragment);
        waitFor(photos, 3);
        // Before a folder is chosen, the grid shows all three images.
        assertEquals(3, photos.getAdapter().getItemCount());

        folders.getChildAt(dcim).findViewById(R.id.folder_card_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the two DCIM/Trip images remain.
        assertEquals(2, photos.getAdapter().getItemCount());
        // The border moves to the chosen folder.
        assertNotNull(folders.getChildAt(dcim).findViewById(R.id.border_layout).getBackground());
        assertNull(folders.getChildAt(0).findViewById(R.id.border_layout).getBackground());
        // The chosen folder's images fill the first row of the four columns.
        assertEquals(photos.getChildAt(0).getTop(), photos.getChildAt(1).getTop());
        // The second child starting a quarter of the grid's width from the left means four equal
        // columns.
        assertEquals(photos.getWidth() / 4, photos.getChildAt(1).getLeft());

        photos.getChildAt(0).findViewById(R.id.iv_photo).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String chosen = shadowOf(activity).getResultIntent().getStringExtra("gallery_image");
        // Either DCIM image may come first, so the returned gallery_image path is matched against
        // both.
        assertTrue(chosen.equals(dcimImage) || chosen.equals(secondDcimImage));
    }
}
