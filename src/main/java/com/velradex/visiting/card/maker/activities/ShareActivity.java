package com.velradex.visiting.card.maker.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.velradex.visiting.card.maker.ImagePagerAdapter;
import com.velradex.visiting.card.maker.MediaScanner;
import com.velradex.visiting.card.maker.R;
import com.velradex.visiting.card.maker.e.ImagePreviewFragment;

import java.io.File;
import java.util.ArrayList;

/**
 * Pages through the saved images opened from CreationsActivity, starting at the tapped one, and
 * shares or deletes the shown image. Every way out returns RESULT_OK with the deleted paths under
 * "deleted_list", which CreationsActivity applies to its grid.
 */
public class ShareActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private ImagePagerAdapter pagerAdapter;
    /**
     * The same list object the pager shows, so a removal here is what setItems hands back to it.
     */
    private ArrayList<String> imagePaths;
    /**
     * Kept in deletion order and returned even when empty.
     */
    private ArrayList<String> deletedPaths = new ArrayList<>();
    private ImagePreviewFragment previewFragment;

    private void onBackClicked(View view) {
        closeWithResult();
    }

    private void closeWithResult() {
        try {
            Intent intent = new Intent();
            // The ArrayList goes in as a Serializable extra, so the receiver reads it with
            // getSerializableExtra.
            intent.putExtra("deleted_list", deletedPaths);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the shown file to the system chooser through a FileProvider content URI, with read
     * permission granted so the picked app can open it.
     */
    private void onShareClicked(View view) {
        try {
            File file = new File(imagePaths.get(viewPager.getCurrentItem()));
            // The authority in R.string.provider must match the manifest's provider, and the file
            // must lie in its paths; otherwise this throws and nothing is shared.
            Uri shareUri = FileProvider.getUriForFile(this, getString(R.string.provider), file);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
            shareIntent.setType("image/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Share using..."));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the shown file and drops it from the pager, which then shows the next image, or the
     * previous one when the last was deleted. The screen closes once no image is left.
     */
    private void onDeleteClicked(View view) {
        try {
            int pos = viewPager.getCurrentItem();
            String path = imagePaths.get(pos);
            new File(path).delete();
            new MediaScanner(this, path);

            // Removes by index, so it drops the page shown. This must come before setItems so the
            // pager loses that page.
            imagePaths.remove(pos);
            pagerAdapter.setItems(imagePaths);
            deletedPaths.add(path);

            // With no image left the pager would be empty, so the screen closes instead.
            if (imagePaths.size() == 0) {
                closeWithResult();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openPreview(int position) {
        try {
            previewFragment = new ImagePreviewFragment();
            // Kept in previewFragment so that back dismisses the preview first.
            previewFragment.setImagePath(imagePaths.get(position));
            previewFragment.show(getSupportFragmentManager(), "image_preview");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The preview's close button calls this too, so while the preview is shown only the preview
     * is dismissed.
     */
    @Override
    public void onBackPressed() {
        try {
            // isAdded skips a fragment reference that is no longer attached.
            if (previewFragment != null && previewFragment.isAdded()) {
                previewFragment.dismiss();
                previewFragment = null;
            } else {
                closeWithResult();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share);

        try {
            ImageButton backButton = findViewById(R.id.share_back_btn);
            ImageButton shareButton = findViewById(R.id.share_btn);
            ImageButton deleteButton = findViewById(R.id.share_delete_btn);
            viewPager = findViewById(R.id.share_view_pager);
            // A preview that the system recreated is the one that back and its close button dismiss.
            previewFragment = (ImagePreviewFragment) getSupportFragmentManager().findFragmentByTag("image_preview");

            imagePaths = (ArrayList<String>) getIntent().getSerializableExtra("list");
            // Defaults to 0, the first image.
            int pos = getIntent().getIntExtra("pos", 0);

            // Each bound page opens the preview of its own image when tapped.
            pagerAdapter = new ImagePagerAdapter(this, imagePaths, false) {
                @Override
                protected void bindItemView(View view, int position, int viewType) {
                    super.bindItemView(view, position, viewType);
                    view.setOnClickListener(v -> openPreview(position));
                }
            };
            viewPager.setAdapter(pagerAdapter);
            // Must follow setAdapter, since before it the pager has no pages to move to.
            viewPager.setCurrentItem(pos);

            backButton.setOnClickListener(this::onBackClicked);
            shareButton.setOnClickListener(this::onShareClicked);
            deleteButton.setOnClickListener(this::onDeleteClicked);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
