/*
 * Lets the user place a photo inside a chosen frame shape and returns the combined image as a PNG
 * in the cache directory. A background task loads the photo whose path comes in the launching
 * intent and turns it upright by its EXIF rotation. A one-time layout listener squares the root
 * layout to the smaller of its sides and builds the mask for the first frame. Picking a frame
 * rebuilds the mask at that square size, and picking a new photo from the gallery reloads it
 * through the same load task. Tapping done plays a bounce animation whose end starts the save
 * task, which composites photo, mask and frame, writes the file and finishes with its path under
 * "final_result"; saving needs both the photo and the mask to have been built first.
 */
package com.velradex.visiting.card.maker.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velradex.visiting.card.maker.BitmapLoader;
import com.velradex.visiting.card.maker.ElementTypes;
import com.velradex.visiting.card.maker.ImageResources;
import com.velradex.visiting.card.maker.R;
import com.velradex.visiting.card.maker.adapter.ImageResourceAdapter;
import com.velradex.visiting.card.maker.customGalleryFiles.MyPhotoCustomGalleryActivity;
import com.velradex.visiting.card.maker.views.MyViewFrame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

/**
 * Implements the adapter's StickerListener, whose onStickerSelected callback is how a chosen frame
 * position reaches setFrame.
 */
public class ShapeCropActivity extends AppCompatActivity implements ImageResourceAdapter.StickerListener {
    private RelativeLayout rootLayout;
    private MyViewFrame photoView;
    private ImageView maskView;
    private ImageView frameView;
    private ImageButton doneButton;
    private ProgressBar progressBar;
    private Animation bounceAnimation;

    /**
     * Matched in onActivityResult to tell the gallery's reply apart from other results.
     */
    private int galleryRequestCode = 1048;
    private Integer[] frameIds;
    private int[] maskIds;
    /**
     * Index into both frameIds and maskIds for the frame shown; setFrame sets it and
     * saveCroppedImage reads it.
     */
    private int frameIndex;
    /**
     * Side in pixels of the square crop area; it stays 0 until the layout listener runs, and while
     * it is 0 setFrame builds no mask.
     */
    private int cropSize;

    /**
     * Upright photo, written by the load task's background thread and drawn by the save step.
     */
    private Bitmap sourceBitmap;
    /**
     * White cropSize square with the frame shape cut out; its size fixes the size of the saved
     * image.
     */
    private Bitmap maskBitmap;
    /**
     * Saved PNG, or null when the write failed; its path is what the caller receives.
     */
    private File outputFile;

    /**
     * Maps the EXIF orientation tag to clockwise degrees: 90, 180 or 270 for the three plain
     * rotation tags, and 0 for normal or mirrored values, a missing tag, or a file that cannot be
     * read.
     */
    public static int getExifRotation(String imgPath) {
        try {
            ExifInterface exif = new ExifInterface(new File(imgPath).getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or any other request is ignored, leaving the current photo in place.
        if (requestCode == galleryRequestCode && resultCode == RESULT_OK) {
            try {
                Bundle bundle;
                // The chosen path comes back in the "gallery_image" extra; with no extras nothing
                // changes.
                if ((bundle = data.getExtras()) != null) {
                    String imagePath = bundle.getString("gallery_image");

                    // Center-crop scales the new photo to fill the whole square view, trimming
                    // whichever side overflows.
                    photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ShapeCropActivity.LoadImageTask loadImageTask = new ShapeCropActivity.LoadImageTask();
                    // The old bitmap stays on screen until showPhoto replaces it after loading.
                    loadImageTask.execute(new String[]{imagePath});

                    photoView.interactive = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_shape_crop);
        try {
            RecyclerView rvFrames = findViewById(R.id.frames_recycle_view);
            rootLayout = findViewById(R.id.my_view_rel_layout);
            photoView = findViewById(R.id.my_view_gal_img);
            maskView = findViewById(R.id.img_view_mask);
            frameView = findViewById(R.id.img_view_frame);
            doneButton = findViewById(R.id.img_btn_frame_done);
            progressBar = findViewById(R.id.progress_bar);
            CardView changeImageCardView = findViewById(R.id.change_image_card_view);
            bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce);

            Bundle bundle = getIntent().getExtras();

            // requireNonNull throws when the activity starts without extras; the outer catch then
            // ends setup early, so the frame list and listeners below are never set up.
            String imagePath = Objects.requireNonNull(bundle).getString("gallery_image_path");
            ShapeCropActivity.LoadImageTask loadImageTask = new ShapeCropActivity.LoadImageTask();
            loadImageTask.execute(new String[]{imagePath});

            // The two arrays are used in pairs by position.
            frameIds = ImageResources.frames;
            maskIds = ImageResources.masks;

            rvFrames.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            rvFrames.setAdapter(new ImageResourceAdapter(this, ElementTypes.Category.FRAMES, frameIds));

            // Width and height are still 0 before the first layout pass, so sizing waits for this
            // callback.
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        int w = rootLayout.getWidth();
                        int h = rootLayout.getHeight();
                        // Removing the listener first makes it run once; the new layout params set
                        // below cause another layout pass that would otherwise call it again.
                        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Example: a 1080 by 1500 root gives cropSize 1080, so the layout becomes
                        // a 1080 square centred in its parent.
                        cropSize = Math.min(w, h);
                        // Setting height and width
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(cropSize, cropSize);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                        rootLayout.setLayoutParams(layoutParams);
                        rootLayout.invalidate();

                        photoView.interactive = false;
                        // The first frame is applied here rather than in onCreate because setFrame
                        // needs cropSize to build the mask.
                        setFrame(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            changeImageCardView.setOnClickListener(this::openGallery);
            // Done only starts the animation; saving begins when the animation ends, through the
            // listener below.
            doneButton.setOnClickListener(this::animateDoneButton);
            bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        // A new task starts each time the animation ends, so each tap on done
                        // starts another save.
                        new SaveImageTask().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void animateDoneButton(View view) {
        try {
            doneButton.startAnimation(bounceAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the decoded bitmap turned upright, or null if loading gave null or memory ran out
     * for both attempts; showPhoto treats null as no new photo.
     */
    private Bitmap loadRotatedBitmap(String path) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapLoader.loadBitmap(path);
            int rotation = getExifRotation(path);
            // Only 90, 180 and 270 need a new bitmap; 0 and 360 leave the decoded one as is.
            if (rotation != 0 && rotation != 360) {
                if (bitmap != null) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(rotation);
                    try {
                        // Filtering smooths the rotated pixels; at 90 or 270 the sides swap, so a
                        // 4000 by 3000 image becomes 3000 by 4000.
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    } catch (OutOfMemoryError out) {
                        out.printStackTrace();
                        // When memory runs out, the retry rotates a copy of the whole image scaled
                        // to half its width and height. If this also runs out of memory, the outer
                        // catch returns null.
                        matrix.postScale(0.5f, 0.5f);
                        // Example: 4000 by 3000 at 90 degrees then yields 1500 by 2000.
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }
                }
            }
        } catch (OutOfMemoryError out) {
            // Only memory errors stop here; other exceptions go on to the catch in loadPhoto.
            out.printStackTrace();
        }
        return bitmap;
    }

    private void openGallery(View view) {
        try {
            Intent customGalleryIntent = new Intent(this, MyPhotoCustomGalleryActivity.class);
            // The reply arrives in onActivityResult under galleryRequestCode.
            startActivityForResult(customGalleryIntent, galleryRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the frame at position and rebuilds maskBitmap from the matching mask resource; before
     * layout sets cropSize only the frame image changes and maskBitmap keeps its old value.
     */
    private void setFrame(int position) {
        try {
            frameIndex = position;
            frameView.setImageResource(frameIds[frameIndex]);
            Bitmap maskShape = BitmapFactory.decodeResource(getResources(), maskIds[frameIndex]);
            if (cropSize > 0) {
                maskBitmap = Bitmap.createBitmap(cropSize, cropSize, Bitmap.Config.ARGB_8888);
                Canvas maskCanvas = new Canvas(maskBitmap);
                Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

                // Starts fully opaque white; DST_OUT then clears the canvas wherever the shape is
                // opaque, leaving white only outside the shape.
                maskCanvas.drawColor(Color.WHITE);
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                // The shape is stretched over the whole square whatever its own size, so a 500 by
                // 500 shape on a 1080 square is scaled by 2.16.
                maskCanvas.drawBitmap(maskShape, null, new Rect(0, 0, maskCanvas.getWidth(), maskCanvas.getHeight()), maskPaint);

                frameView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                maskView.setImageBitmap(maskBitmap);
                maskView.invalidate();
                frameView.invalidate();
            }
        } catch (OutOfMemoryError out) {
            // A mask that cannot be allocated is reported to the user, and the previous mask stays
            // in place.
            Toast.makeText(this, "Error Occurred", Toast.LENGTH_SHORT).show();
            out.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the final image at the mask's size in three layers and writes it to the cache; it
     * runs on the save task's background thread and reads maskBitmap, sourceBitmap, frameIndex and
     * the photo view's image matrix, so a missing photo or mask makes it throw and the outer catch
     * leaves outputFile as it was.
     */
    private void saveCroppedImage() {
        try {
            // frameIds holds the frame drawn on top, and maskIds holds the matching shape
            // used to build the mask. Both arrays are indexed by the same frameIndex, so they must
            // be the same length and in the same order.
            Bitmap frameBitmap = BitmapFactory.decodeResource(getResources(), frameIds[frameIndex]);

            Bitmap resultBitmap = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas resultCanvas = new Canvas(resultBitmap);
            // Drawing with the view's image matrix applies the same scale and offset the view uses
            // on screen.
            resultCanvas.drawBitmap(sourceBitmap, photoView.getImageMatrix(), null);

            Paint maskPaint = new Paint();
            // DST_OUT with the mask as source erases the photo where the mask is white, keeping it
            // only inside the shape where the mask was cleared.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            resultCanvas.drawBitmap(maskBitmap, null, new Rect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight()), maskPaint);

            // The frame goes on a second canvas with no transfer mode, so it covers the photo
            // wherever the frame is opaque.
            Bitmap finalBitmap = Bitmap.createBitmap(resultBitmap.getWidth(), resultBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas finalCanvas = new Canvas(finalBitmap);
            finalCanvas.drawBitmap(resultBitmap, 0f, 0f, null);
            finalCanvas.drawBitmap(frameBitmap, null, new Rect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight()), null);

            // A fixed name, so each save overwrites the previous file.
            outputFile = new File(getApplicationContext().getCacheDir(), "shape_crop.png");
            FileOutputStream out = null;

            try {
                out = new FileOutputStream(outputFile);
                // compress returns false when it cannot encode, and throwing turns that into the
                // same path as a write error; PNG is lossless, so the quality of 100 has no
                // effect.
                if (!finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("The cropped image was not written");
                }
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
                // No path goes back for a file that was not written.
                outputFile = null;
            } finally {
                // The stream is closed even when compressing or flushing failed.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStickerSelected(int position) {
        try {
            setFrame(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadImageTask extends AsyncTask {
        protected String loadPhoto(String... paths) {
            try {
                // Runs on the background thread; the main thread reads the field only after
                // onPostExecute.
                sourceBitmap = loadRotatedBitmap(paths[0]);
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast works because execute got a String[], which varargs passes on as the array
            // itself.
            return loadPhoto((String[]) params);
        }

        @Override
        protected void onPreExecute() {
            try {
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            // The argument is always null; showPhoto reads sourceBitmap instead.
            showPhoto((String) o);
        }

        protected void showPhoto(String result) {
            try {
                // A null bitmap from a failed load leaves the previous photo shown, while the
                // spinner is still hidden.
                if (photoView != null && sourceBitmap != null) {
                    photoView.setImageBitmap(sourceBitmap);
                }
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class SaveImageTask extends AsyncTask<String, String, String> {
        protected String saveInBackground(String... params) {
            try {
                saveCroppedImage();
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected String doInBackground(String... params) {
            return saveInBackground(params);
        }

        @Override
        protected void onPostExecute(String s) {
            // The string is always null; the path comes from outputFile.
            finishWithResult(s);
        }

        protected void finishWithResult(String result) {
            try {
                progressBar.setVisibility(View.GONE);
                try {
                    Intent returnIntent = new Intent();
                    // The caller reads the saved image's absolute path from the "final_result"
                    // extra.
                    returnIntent.putExtra("final_result", outputFile.getAbsolutePath());
                    setResult(RESULT_OK, returnIntent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                // The spinner stays visible until finishWithResult hides it.
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
