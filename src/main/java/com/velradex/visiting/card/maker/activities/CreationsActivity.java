/*
 * Shows the saved card images from a folder on external storage in a two-column grid, and lets the
 * user open one for sharing or select several for deletion. onCreate binds the views and starts
 * LoadImagesTask, which fills imagePaths off the main thread and then builds ImagesAdapter; it
 * also sets up a banner ad. The activity and adapter share imagePaths, selectedPaths,
 * selectedStates and selectionMode. A long press turns selection on and the last deselection turns
 * it off. Deletions from the confirm dialog, or reported back by ShareActivity, remove each path
 * from disk, from imagePaths and from the grid by its current index.
 */
package com.velradex.visiting.card.maker.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.velradex.visiting.card.maker.MediaScanner;
import com.velradex.visiting.card.maker.R;
import com.velradex.visiting.card.maker.comparators.ImageFileComparators;
import com.velradex.visiting.card.maker.ads.AdDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;

public class CreationsActivity extends AppCompatActivity {

    /**
     * Created in onCreate and hidden by onLoadFinished when the folder holds no matching images.
     */
    private AdView adView;

    private ImageButton backButton;
    private Dialog dialog;
    private ImageView noImagesView;
    private ImageView deleteButtonView;
    private ImageView cancelButtonView;
    private TextView deleteCountView;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ImagesAdapter imagesAdapter;
    /**
     * Absolute paths in grid order, so index i here is grid position i and selectedStates index i.
     * Replaced by a fresh list on each load.
     */
    private ArrayList<String> imagePaths;
    /**
     * Paths chosen for deletion, in selection order. Entries are removed with remove(Object), so
     * they match by string equality with imagePaths entries.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * One flag per imagePaths entry, seeded with false by the adapter constructor.
     * deleteSelectedImages removes entries at the same index as imagePaths so the two lists stay
     * aligned.
     */
    private ArrayList<Boolean> selectedStates = new ArrayList<>();
    /**
     * While true, a tap toggles an item's selection instead of opening the share screen.
     */
    private boolean selectionMode;
    /**
     * Overwritten by loadImageSize for each bound item and read straight after in
     * onBindViewHolder, so they only ever describe the image being bound.
     */
    private int imageHeight,imageWidth;


    /**
     * Posts exitSelectionMode 250 ms later on the main thread, rather than clearing the selection
     * inside the click itself.
     */
    private void exitSelectionModeDelayed(View v){
        new Handler().postDelayed(() -> exitSelectionMode(),250);
    }

    /**
     * With inJustDecodeBounds set, decodeFile reads only the image header. It fills outWidth and
     * outHeight without allocating pixel memory, which keeps this cheap enough to call on every
     * bind.
     */
    private void loadImageSize(String path){
        try{
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            imageHeight = options.outHeight;
            imageWidth = options.outWidth;
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Builds a new confirmation dialog on every delete tap and stores it in the dialog field,
     * which deleteSelectedImages and dismissDialog later read to close it. Cancel dismisses the
     * dialog; yes runs deleteSelectedImages.
     */
    private void showDeleteDialog(View view){
        try{
            dialog = null;
            dialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // If no inflater service is returned, requireNonNull throws, the catch below runs, and
            // no dialog is shown.
            View v = Objects.requireNonNull(
                    (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_dialog, null);
            dialog.setContentView(v);
            dialog.setCancelable(true);
            // A transparent window background lets only the inflated layout's own shape show
            // around the content.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setGravity(Gravity.CENTER);
            }

            LinearLayout cancelLayout = v.findViewById(R.id.cancel_layout);
            LinearLayout yesLayout = v.findViewById(R.id.yes_layout);
            cancelLayout.setOnClickListener(this::dismissDialog);
            yesLayout.setOnClickListener(this::deleteSelectedImages);

            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Handles the list ShareActivity returns under "deleted_list". Each file that still exists is
     * deleted and MediaScanner is told about the path, then the entry is removed from the grid. A
     * null or empty list changes nothing.
     */
    private void removeDeletedImages(Intent intent){
        try{
            ArrayList<String> deletedList = (ArrayList<String>)intent.getSerializableExtra("deleted_list");
            if(deletedList!=null){
                if(deletedList.size()>0){
                    for(int i=0;i<deletedList.size();i++){
                        // The index is looked up again for each entry because earlier removals
                        // shift later ones. For example, deleting a then c from [a,b,c] removes
                        // index 0, and c is then found at 1 rather than 2.
                        int pos = imagePaths.indexOf(deletedList.get(i));
                        File file = new File(deletedList.get(i));
                        if(file.exists()){
                            file.delete();
                            new MediaScanner(this, deletedList.get(i));
                        }

                        imagePaths.remove(pos);
                        imagesAdapter.notifyItemRemoved(pos);
                        // Rebinds every item from pos onward so their click lambdas, which capture
                        // the position given at bind time, pick up the shifted indices.
                        imagesAdapter.notifyItemRangeChanged(pos,imagePaths.size());
                    }

                    if(imagePaths.size()==0){
                        noImagesView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Runs from the dialog's yes button. For each selected path it deletes the file, rescans it,
     * and removes it from imagePaths and selectedStates at the same index. It then restores the
     * normal toolbar, as exitSelectionMode does.
     */
    private void deleteSelectedImages(View v){
        try{
            selectionMode = false;
            for(int i=0;i<selectedPaths.size();i++){
                // Looked up per path, since each removal shifts the positions of the paths still
                // to be deleted.
                int pos = imagePaths.indexOf(selectedPaths.get(i));
                File file = new File(selectedPaths.get(i));
                if(file.exists()){
                    file.delete();
                    new MediaScanner(this, selectedPaths.get(i));
                }

                imagePaths.remove(pos);
                selectedStates.remove(pos);
                imagesAdapter.notifyItemRemoved(pos);
                imagesAdapter.notifyItemRangeChanged(pos,imagePaths.size());
            }

            // Cleared so the next long press starts a fresh selection; selectionMode was already
            // reset at the top.
            selectedPaths.clear();
            deleteButtonView.setVisibility(View.GONE);
            deleteCountView.setVisibility(View.GONE);
            cancelButtonView.setVisibility(View.GONE);
            toolbar.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);

            // Shows the placeholder once the last image is gone.
            if(imagePaths.size()==0){
                noImagesView.setVisibility(View.VISIBLE);
            }
            // The dialog is closed only after the grid and toolbar are updated.
            if(dialog.isShowing()){
                dialog.dismiss();
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Bound to the dialog's cancel area; the selection is left as it was.
     */
    private void dismissDialog(View v){
        if(dialog.isShowing()){
            dialog.dismiss();
        }
    }

    private void onBackClicked(View view){
        finish();
    }

    /**
     * The adaptive banner API takes its width in dp, so the screen width in pixels is divided by
     * density. For example, 1080 px at density 2.75 gives 392 dp.
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadBannerAd(){
        try{
            // Builds the request with the device id held in the test_device string resource.
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device)).build();
            AdSize adSize = createAdSize();
            adView.setAdSize(adSize);
            adView.loadAd(adRequest);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Runs on the background thread of LoadImagesTask. It creates the folder if needed, sorts the
     * listing with ImageFileComparators.FILE_COMPARATOR, and keeps only names containing "V_C_M_"
     * that end in png, jpg or jpeg. It then reverses that order.
     */
    private void loadImages() {
        try{
            File directory = new File(Environment.getExternalStorageDirectory().toString() + "/VISITING CARD MAKER/Creations");
            if (!directory.exists()) {
                directory.mkdirs();
            }
            File[] files = directory.listFiles();

            // Assigned before the listing is sorted, so if any later step throws, the catch leaves
            // an empty list and onLoadFinished shows the no-images view rather than reading null.
            imagePaths = new ArrayList<>();

            Arrays.sort(files, ImageFileComparators.FILE_COMPARATOR);

            if (files.length > 0) {
                for (File file : files) {
                    String name = file.getName();
                    if (name.contains("V_C_M_")){
                        // The suffix check is case-sensitive: "V_C_M_1.jpg" is kept, while
                        // "V_C_M_1.JPG" and "card.png" are skipped.
                        if(name.endsWith("png") || name.endsWith("jpg") || name.endsWith("jpeg")){
                            imagePaths.add(file.getAbsolutePath());
                        }
                    }

                }
            }
            // The grid shows files in the reverse of the comparator's order.
            Collections.reverse(imagePaths);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Inner class, so it holds the enclosing activity. doInBackground fills imagePaths off the
     * main thread, and onPostExecute then builds the grid on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadImagesTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try{
                loadImages();
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String response) {
            onLoadFinished(response);
        }

        /**
         * With images present it builds the adapter, which also seeds selectedStates, in a
         * two-column grid. Change animations are turned off so that toggling a checkmark or
         * rebinding after deletion does not cross-fade items. With no images it shows the
         * placeholder and hides the banner.
         */
        protected void onLoadFinished(String response) {
            try{
                if(imagePaths.size()>0){
                    noImagesView.setVisibility(View.GONE);
                    imagesAdapter = new ImagesAdapter(CreationsActivity.this);
                    recyclerView.setHasFixedSize(true);
                    GridLayoutManager layoutManager = new GridLayoutManager(CreationsActivity.this,2);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(imagesAdapter);
                    ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
                }else{
                    noImagesView.setVisibility(View.VISIBLE);
                    adView.setVisibility(View.GONE);
                }
            }catch (Exception e){
                e.printStackTrace();
                e.printStackTrace();
            }

        }
    }

    /**
     * Binds each path to a card. A tap opens sharing, or toggles selection while selectionMode is
     * on, and a long press always toggles selection.
     */
    private class ImagesAdapter extends RecyclerView.Adapter<ImageViewHolder> {

        private Context context;
        private float itemWidth;

        /**
         * Sets each column's width to the screen width divided by 2.07, so a 1080 px wide screen
         * gives about 521.7 px. It also adds one false flag per image to selectedStates.
         */
        private ImagesAdapter(Context context) {
            try{
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                itemWidth = metrics.widthPixels;
                itemWidth = itemWidth/2.07f;
                this.context = context;

                for(int i=0;i<imagePaths.size();i++){
                    selectedStates.add(false);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflated without a parent, so the item's size is set explicitly in onBindViewHolder
            // instead of coming from the layout root.
            View v = getLayoutInflater().inflate(R.layout.image_square_creations,null);
            return new ImageViewHolder(v);
        }

        /**
         * Glide loads the image asynchronously behind a placeholder. The view's height follows the
         * file's own aspect ratio from its header. For example, with itemWidth 521.7 and a
         * 1050x600 image, the height is (int)(521.7*600/1050) = 298.
         */
        @Override
        public void onBindViewHolder(ImageViewHolder imageViewHolder, @SuppressLint("RecyclerView") final int position) {
            try{
                Glide.with(context).load(imagePaths.get(position)).placeholder(R.drawable.visiting_card_loading).into(imageViewHolder.image);
                loadImageSize(imagePaths.get(position));
                int height = (int) (itemWidth*imageHeight/imageWidth);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)itemWidth,height);
                imageViewHolder.image.setLayoutParams(params);

                // Set on every bind because holders are recycled and would otherwise keep another
                // item's checkmark.
                if(selectedStates.get(position)){
                    imageViewHolder.doneIcon.setVisibility(View.VISIBLE);
                }else{
                    imageViewHolder.doneIcon.setVisibility(View.GONE);
                }


                // Both listeners capture this bind's position, which is why removals trigger
                // notifyItemRangeChanged to rebind later items.
                imageViewHolder.cardView.setOnClickListener(view -> onItemClick(position,imageViewHolder,view));
                imageViewHolder.cardView.setOnLongClickListener(view->toggleSelection(position,imageViewHolder,view));

            }catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            return imagePaths.size();
        }

        /**
         * In selection mode a tap adds or removes the item. Removing the last one leaves selection
         * mode and brings back the toolbar and back button. Outside selection mode,
         * AdDisplayer.showAd is called with openShare as the follow-up action.
         */
        private void onItemClick(int pos,ImageViewHolder viewHolder,View v){
            try{
                if(selectionMode){
                    if(selectedPaths.contains(imagePaths.get(pos))){
                        selectedPaths.remove(imagePaths.get(pos));
                        selectedStates.set(pos,false);
                        viewHolder.doneIcon.setVisibility(View.GONE);

                        if(selectedPaths.size()==0){
                            selectionMode = false;
                            deleteButtonView.setVisibility(View.GONE);
                            deleteCountView.setVisibility(View.GONE);
                            cancelButtonView.setVisibility(View.GONE);
                            toolbar.setVisibility(View.VISIBLE);
                            backButton.setVisibility(View.VISIBLE);
                        }

                    }else{
                        selectedPaths.add(imagePaths.get(pos));
                        selectedStates.set(pos,true);
                        viewHolder.doneIcon.setVisibility(View.VISIBLE);
                    }

                    // Updated after either branch so the counter matches selectedPaths.
                    deleteCountView.setText(String.valueOf(selectedPaths.size()));

                }else{
                    AdDisplayer.showAd(CreationsActivity.this,()->openShare(pos),2);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        /**
         * Sends ShareActivity the chosen path, its position and the whole list. The request code
         * 12345 is what onActivityResult matches to apply deletions reported back.
         */
        private void openShare(int pos){
            try{
                Intent intent = new Intent(CreationsActivity.this,ShareActivity.class);
                intent.putExtra("isFrom",true);
                intent.putExtra("share_path",imagePaths.get(pos));
                intent.putExtra("pos",pos);
                intent.putExtra("list",imagePaths);
                startActivityForResult(intent,12345);
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        /**
         * Handles a long press. The first selection enters selection mode, swapping the toolbar
         * and back button for the delete, cancel and count views. Deselecting the last item
         * reverses this.
         */
        private boolean toggleSelection(int pos,ImageViewHolder viewHolder,View v){
            try{
                if(selectedPaths.contains(imagePaths.get(pos))){
                    selectedPaths.remove(imagePaths.get(pos));
                    selectedStates.set(pos,false);
                    viewHolder.doneIcon.setVisibility(View.GONE);

                    if(selectedPaths.size()==0){
                        selectionMode = false;
                        deleteButtonView.setVisibility(View.GONE);
                        deleteCountView.setVisibility(View.GONE);
                        cancelButtonView.setVisibility(View.GONE);
                        toolbar.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }

                }else {
                    if(selectedPaths.size()==0){
                        selectionMode=true;
                        deleteButtonView.setVisibility(View.VISIBLE);
                        deleteCountView.setVisibility(View.VISIBLE);
                        cancelButtonView.setVisibility(View.VISIBLE);
                        toolbar.setVisibility(View.GONE);
                        backButton.setVisibility(View.GONE);
                    }

                    selectedPaths.add(imagePaths.get(pos));
                    selectedStates.set(pos,true);
                    viewHolder.doneIcon.setVisibility(View.VISIBLE);

                }

                deleteCountView.setText(String.valueOf(selectedPaths.size()));

            }catch (Exception e){
                e.printStackTrace();
            }

            // Returning true consumes the long press, so no tap is also delivered for it.
            return true;
        }
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView image,doneIcon;
        CardView cardView;

        ImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.square_img_view);
            doneIcon = itemView.findViewById(R.id.done_image_view);
            cardView = itemView.findViewById(R.id.item_card_view);
        }
    }



    /**
     * Restores the normal toolbar and clears only the flags that were set, rebinding just those
     * positions so their checkmarks disappear. It then empties selectedPaths.
     */
    private void exitSelectionMode(){
        try{
            deleteButtonView.setVisibility(View.GONE);
            deleteCountView.setVisibility(View.GONE);
            cancelButtonView.setVisibility(View.GONE);
            toolbar.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);

            for(int i=0;i<selectedStates.size();i++){
                if(selectedStates.get(i)){
                    selectedStates.set(i,false);
                    imagesAdapter.notifyItemChanged(i);
                }
            }
            selectedPaths.clear();
            selectionMode = false;
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The short delay lets this activity resume before the grid changes.
        if(requestCode==12345 && resultCode==RESULT_OK) {
            // data is ShareActivity's result, which removeDeletedImages reads for the deleted
            // paths.
            new Handler().postDelayed(() -> removeDeletedImages(data),250);
        }
    }

    /**
     * In selection mode, back clears the selection the same way exitSelectionMode does instead of
     * leaving the screen.
     */
    @Override
    public void onBackPressed() {
        try{
            if(selectionMode){
                deleteButtonView.setVisibility(View.GONE);
                deleteCountView.setVisibility(View.GONE);
                cancelButtonView.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);

                for(int i=0;i<selectedStates.size();i++){
                    if(selectedStates.get(i)){
                        selectedStates.set(i,false);
                        imagesAdapter.notifyItemChanged(i);
                    }
                }
                selectedPaths.clear();
                selectionMode = false;
            }else{
                super.onBackPressed();
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is requested before setContentView so the layout is drawn without the status
        // bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_my_creations);

        try{
            backButton = findViewById(R.id.creations_back_btn);
            toolbar  = findViewById(R.id.creations_tool_bar);
            toolbar.setTitle("Creations");

            noImagesView = findViewById(R.id.no_images);
            deleteButtonView = findViewById(R.id.delete_image_view);
            cancelButtonView = findViewById(R.id.cancel_image_view);
            deleteCountView = findViewById(R.id.delete_count);
            recyclerView = findViewById(R.id.creations_recycler_view);

            backButton.setOnClickListener(this::onBackClicked);
            // onPostExecute runs on the main thread only after onCreate returns, so adView,
            // created below, is already set when onLoadFinished may hide it.
            new LoadImagesTask().execute(); //load images in background.
            deleteButtonView.setOnClickListener(this::showDeleteDialog);
            cancelButtonView.setOnClickListener(this::exitSelectionModeDelayed);

            // The banner view is created in code and added to the container. loadBannerAd sets its
            // size before the first loadAd, because the ad size has to be set before an ad is
            // loaded.
            FrameLayout adContainerView = findViewById(R.id.ad_view_container);
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.banner_id));
            adContainerView.addView(adView);
            loadBannerAd();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
