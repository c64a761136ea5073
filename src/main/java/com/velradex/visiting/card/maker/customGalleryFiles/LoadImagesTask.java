/*
 * Queries the device's external image store off the main thread, then groups the rows into folders
 * for the picker on the main thread. The query keeps JPEG and PNG files (and GIF when includeGifs
 * is set), newest first. Each row becomes a MediaItem that is added both to the folder for its
 * bucket and to a combined folder, which is inserted at index 0 before the list goes to the
 * callback. A null cursor ends the work without a callback, and the cursor is closed once grouping
 * is done.
 */
package com.velradex.visiting.card.maker.customGalleryFiles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.velradex.visiting.card.maker.R;

import java.util.ArrayList;
import java.util.List;

class LoadImagesTask extends AsyncTask {

    @SuppressLint("StaticFieldLeak")
    private Context context;
    private final String[] projection = new String[]{MediaStore.Files.FileColumns._ID,
            MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};
    private boolean includeGifs = false;

    private ResultCallback callback;


    LoadImagesTask(Context context, ResultCallback callback) {
        this.context = context;

        this.callback = callback;
    }

    protected Cursor queryImages(String... params) {
        Cursor cursor = null;
        try {
            String order = MediaStore.Images.Media.DATE_ADDED + " DESC";
            // The number of placeholders follows includeGifs so it matches the length of
            // selectionArgs: two by default, three with GIFs.
            String selection = MediaStore.Files.FileColumns.MIME_TYPE
                    + "=?" + " or "
                    + MediaStore.Files.FileColumns.MIME_TYPE
                    + "=?" + " " + (includeGifs ? "or "
                    + MediaStore.Files.FileColumns.MIME_TYPE + "=?"
                    : "");
            String[] selectionArgs;
            selectionArgs = includeGifs ? new String[]{"image/jpeg", "image/png", "image/gif"}
                    : new String[]{"image/jpeg", "image/png"};
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, order);
            if (cursor != null) {
                cursor.getCount();
            }

        } catch (Exception e) {
            // A failed query is printed and null is returned, which onImagesLoaded treats as
            // nothing to show.
            e.printStackTrace();
        }
        return cursor;
    }

    protected void onImagesLoaded(Cursor cursor) {
        super.onPostExecute(cursor);
        if (null == cursor) {
            return;
        }
        try {
            List<Folder> folders = new ArrayList<>();

            Folder mediaFolder = new Folder();
            mediaFolder.setName(context.getString(R.string.all_image));
            // "ALL" is the bucket id of the combined folder that holds every image.
            mediaFolder.setBucketId("ALL");
            while (cursor.moveToNext()) {

                int mediaId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
                String bucketId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
                String parentName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));

                // A throwaway folder is built for each row only to look up the matching one by
                // bucket id and name.
                Folder folder = new Folder();
                folder.setBucketId(bucketId);
                folder.setName(parentName);

                MediaItem item = new MediaItem(mediaId, path);

                // Rows come newest first, so the first row of each bucket sets its cover, and the
                // cover is the bucket's newest image.
                if (!folders.contains(folder)) {
                    folder.setCoverPath(path);
                    folder.addItem(item);
                    folder.setDateAdded(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)));
                    folders.add(folder);
                } else {
                    Folder existingFolder = folders.get(folders.indexOf(folder));
                    existingFolder.addItem(item);
                }
                mediaFolder.addItem(item);
            }

            // The combined folder's cover is its first, and therefore newest, image; with no rows
            // it gets no cover.
            if (mediaFolder.getItemPaths().size() > 0) {
                mediaFolder.setCoverPath(mediaFolder.getItemPaths().get(0));

            }
            // The combined folder goes first, so index 0 always means all images.
            folders.add(0, mediaFolder);

            if (callback != null) {
                callback.onResultCallback(folders);
            }
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed even when grouping throws, and in that case the callback is not
            // called.
            cursor.close();
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The strings passed to execute are not used by the query.
        return queryImages((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        onImagesLoaded((Cursor) o);
    }

    interface ResultCallback {
        void onResultCallback(List folders);
    }
}
