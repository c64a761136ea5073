/*
 * Tests the shape crop screen with native graphics, so bitmaps hold real pixels that can be read
 * back. The test writes a solid photo to disk and passes its path in. It checks the first frame
 * and mask, switches to frame 3, and drags and pinches the photo through hand-built touch events.
 * Then it swaps the photo through the gallery result and presses Done. The PNG that comes back is
 * checked pixel by pixel against the diamond frame. `writePhoto` is package-private because the
 * card editor test reuses it.
 */
package com.velradex.visiting.card.maker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velradex.visiting.card.maker.R;
import com.velradex.visiting.card.maker.TestSupport;
import com.velradex.visiting.card.maker.customGalleryFiles.MyPhotoCustomGalleryActivity;
import com.velradex.visiting.card.maker.views.MyViewFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeCropActivityTest {

    /**
     * Writes a solid-colour PNG of the given size into the app's files directory and returns its
     * absolute path; a file with the same name is overwritten.
     */
    static String writePhoto(String name, int width, int height, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so every pixel decodes to exactly `color`; the quality argument has
            // no effect for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }


    private static Bitmap shownPhoto(MyViewFrame photo) {
        // Gives null while no drawable is set, so the wait below can poll before the photo has
        // loaded.
        return photo.getDrawable() == null ? null : ((BitmapDrawable) photo.getDrawable()).getBitmap();
    }

    /**
     * Sends one touch event that carries every point in `points`; pointer ids equal their index,
     * so a second point becomes pointer 1.
     */
    private static void touch(View view, int action, float[][] points) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        long now = SystemClock.uptimeMillis();
        // After the pointer arrays, the arguments are metaState 0, buttonState 0, x and y
        // precision 1, deviceId 0, edgeFlags 0, source 0 and flags 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void cropsThePhotoToTheChosenFrame() throws Exception {
        String photoPath = writePhoto("photo.png", 200, 100, Color.RED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShapeCropActivity.class);
        intent.putExtra("gallery_image_path", photoPath);
        ShapeCropActivity activity = Robolectric.buildActivity(ShapeCropActivity.class, intent).setup().get();
        MyViewFrame photo = activity.findViewById(R.id.my_view_gal_img);
        ImageView frame = activity.findViewById(R.id.img_view_frame);
        ImageView mask = activity.findViewById(R.id.img_view_mask);
        View area = activity.findViewById(R.id.my_view_rel_layout);
        // The photo is decoded off the main thread and the square area is sized during layout, so
        // both must be ready before anything is measured.
        TestSupport.waitUntil(() -> shownPhoto(photo) != null && area.getWidth() > 0);

        // The 200 x 100 photo is shown at full width, so it is not scaled down on loading.
        assertEquals(200, shownPhoto(photo).getWidth());
        assertEquals(area.getLayoutParams().width, area.getLayoutParams().height);
        assertEquals(R.drawable.frame1, shadowOf(frame.getDrawable()).getCreatedFromResId());
        Bitmap firstMask = ((BitmapDrawable) mask.getDrawable()).getBitmap();

        RecyclerView frames = activity.findViewById(R.id.frames_recycle_view);
        // Child 2 is the third tile in the list, which holds frame3.
        frames.getChildAt(2).findViewById(R.id.img_bg).performClick();
        assertEquals(R.drawable.frame3, shadowOf(frame.getDrawable()).getCreatedFromResId());
        // A new frame brings a new mask bitmap, not the first one redrawn.
        assertNotEquals(firstMask, ((BitmapDrawable) mask.getDrawable()).getBitmap());

        Matrix before = new Matrix(photo.getImageMatrix());
        // Dragging one finger from (50,50) to (70,60) shifts the image matrix by exactly 20 in x
        // and 10 in y.
        touch(photo, MotionEvent.ACTION_DOWN, new float[][]{{50, 50}});
        touch(photo, MotionEvent.ACTION_MOVE, new float[][]{{70, 60}});
        float[] moved = new float[9];
        photo.getImageMatrix().getValues(moved);
        float[] start = new float[9];
        before.getValues(start);
        assertEquals(start[Matrix.MTRANS_X] + 20, moved[Matrix.MTRANS_X], 0.01f);
        assertEquals(start[Matrix.MTRANS_Y] + 10, moved[Matrix.MTRANS_Y], 0.01f);
        // Pointer 1 goes down 40 px from pointer 0 and then moves to 80 px away, so the pinch
        // doubles the distance and the x scale must double.
        touch(photo, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[][]{{70, 60}, {110, 60}});
        touch(photo, MotionEvent.ACTION_MOVE, new float[][]{{70, 60}, {150, 60}});
        float[] zoomed = new float[9];
        photo.getImageMatrix().getValues(zoomed);
        assertEquals(start[Matrix.MSCALE_X] * 2, zoomed[Matrix.MSCALE_X], 0.01f);

        activity.findViewById(R.id.change_image_card_view).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyPhotoCustomGalleryActivity.class.getName(), picker.getComponent().getClassName());
        String secondPath = writePhoto("second.png", 120, 240, Color.BLUE);
        // Returns the gallery result as the picker would; the 120 px width seen afterwards shows
        // the second photo replaced the first.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("gallery_image", secondPath));
        TestSupport.waitUntil(() -> shownPhoto(photo).getWidth() == 120);

        activity.findViewById(R.id.img_btn_frame_done).performClick();
        // Advances the main looper clock by 500 ms so main-thread work that Done posts with a
        // delay can run before the wait below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestSupport.waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String result = shadowOf(activity).getResultIntent().getStringExtra("final_result");
        // The crop is written to a fixed file in the cache directory, and its path comes back
        // under "final_result".
        assertEquals(new File(activity.getCacheDir(), "shape_crop.png").getAbsolutePath(), result);

        Bitmap saved = BitmapFactory.decodeFile(result);
        assertNotNull(saved);
        int side = saved.getWidth();
        // The saved image is square and as wide as the on-screen crop area.
        assertEquals(area.getWidth(), side);
        assertEquals(side, saved.getHeight());
        // Frame 3 is a diamond: the photo stays inside it, the corners are cleared, and the
        // frame's border lies on top at the diamond's tips.
        assertEquals(Color.BLUE, saved.getPixel(side / 2, side / 2));
        assertEquals(0, Color.alpha(saved.getPixel(2, 2)));
        int tip = saved.getPixel(side / 2, 3);
        assertEquals(255, Color.alpha(tip));
        assertNotEquals(Color.BLUE, tip);
    }
}
