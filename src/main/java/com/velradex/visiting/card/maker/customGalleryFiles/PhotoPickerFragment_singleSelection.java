/*
 * Retained fragment that loads the image folders once and shows their photos in a four-column
 * staggered grid. One folder list is shared by the photo adapter and the folder adapter. When
 * loading finishes, the list's contents are replaced in place and both adapters are told to
 * redraw.
 */
package com.velradex.visiting.card.maker.customGalleryFiles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.velradex.visiting.card.maker.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoPickerFragment_singleSelection extends androidx.fragment.app.Fragment {
    private List<Folder> folders;

    private PhotoAdapter photoAdapter;
    private FolderAdapter folderAdapter;

    private void onFoldersLoaded(List items) {
        // Clearing and refilling the same list keeps both adapters, which hold a reference to it,
        // in step.
        folders.clear();
        folders.addAll(items);
        photoAdapter.notifyDataSetChanged();
        folderAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            folders = new ArrayList<>();
            // The instance and its folder list survive configuration changes, so loading in
            // onCreate runs only once, while onCreateView builds new adapters over the same list.
            setRetainInstance(true);
            new LoadImagesTask(getContext(), this::onFoldersLoaded).execute(new String[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_photo_picker, container, false);
            photoAdapter = new PhotoAdapter(getContext(), folders);
            folderAdapter = new FolderAdapter(getContext(), folders);
            RecyclerView rvPhotos = view.findViewById(R.id.rv_photos);
            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
            // Items may move between columns to close gaps.
            staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
            rvPhotos.setLayoutManager(staggeredGridLayoutManager);
            rvPhotos.setAdapter(photoAdapter);
            rvPhotos.setItemAnimator(new DefaultItemAnimator());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    PhotoAdapter getPhotoAdapter() {
        return photoAdapter;
    }

    FolderAdapter getFolderAdapter() {
        return folderAdapter;
    }


}
