/*
 * Full-screen screen that lets the user pick one image and returns its path to the caller. It
 * hosts the picker fragment and a vertical folder list driven by the fragment's folder adapter.
 * Picking a folder switches the photo adapter to that folder's index and refreshes the grid.
 * Tapping a photo puts its path under "gallery_image" in the result with RESULT_OK and closes the
 * screen.
 */
package com.velradex.visiting.card.maker.customGalleryFiles;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.velradex.visiting.card.maker.R;

import java.util.Objects;

public class MyPhotoCustomGalleryActivity extends AppCompatActivity implements FolderAdapter.OnFolderSelectedListener {

    private PhotoPickerFragment_singleSelection photoPicker;
    private RecyclerView folderList;


    /**
     * Only the item's path is used; the position, mode and limit are ignored.
     */
    private void onMediaSelected(int position, MediaItem item, int selectedMode, int maxSelection) {
        returnImagePath(item.getPath());
    }

    private void onBackClicked(View view) {
        finish();

    }

    private void returnImagePath(String imagePath) {
        Intent intent = new Intent();
        intent.putExtra("gallery_image", imagePath);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onFolderSelected(int position) {
        photoPicker.getPhotoAdapter().setSelectedIndex(position);
        photoPicker.getPhotoAdapter().notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back first brings a hidden folder list back instead of closing the screen.
        if (folderList.getVisibility() == View.INVISIBLE) {
            folderList.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("StringFormatMatches")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_my_photo_custom_gallery);

        try {
            final ImageButton backButton = findViewById(R.id.img_btn_back_gal);
            backButton.setOnClickListener(this::onBackClicked);

            folderList = findViewById(R.id.gallery_folders_recycler_view);
            // The adapters are read from the fragment, so its view must already exist here; a
            // missing fragment or adapter throws, and the exception is caught and printed below.
            photoPicker = (PhotoPickerFragment_singleSelection) getSupportFragmentManager().findFragmentById(R.id.photoPickerFragment);

            Objects.requireNonNull(photoPicker).getPhotoAdapter().setOnItemClickListener(this::onMediaSelected);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            folderList.setLayoutManager(linearLayoutManager);
            SimpleItemAnimator itemAnimator = (SimpleItemAnimator) folderList.getItemAnimator();
            // Change animations are off so that rebinding a row on selection redraws it in place
            // without a crossfade.
            Objects.requireNonNull(itemAnimator).setSupportsChangeAnimations(false);
            FolderAdapter folderAdapter = photoPicker.getFolderAdapter();
            folderAdapter.setListener(this);
            folderList.setAdapter(folderAdapter);

            // The grid and the highlight both start on the first folder, which after loading is
            // the combined folder of all images.
            onFolderSelected(0);
            folderAdapter.resetSelection();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
