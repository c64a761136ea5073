package com.velradex.visiting.card.maker.e;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.velradex.visiting.card.maker.R;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * Dialog with no title that previews one image file in a zoomable view. setImagePath must be
 * called before the view is created, because the path is read only in onCreateView; the path is
 * kept in the saved state, so a dialog that the system recreates shows the same image.
 */
public class ImagePreviewFragment extends DialogFragment {

    private Activity activity;
    private String imagePath;

    /**
     * When attached to an Activity, closing goes through that activity's back handling. Otherwise
     * it calls dismiss(). Errors are only logged.
     */
    private void onCloseClicked(View v) {
        try {
            if (activity != null) {
                activity.onBackPressed();
            } else {
                dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString("image_path");
        }
        View view = inflater.inflate(R.layout.dialog_expand_image, container, false);
        SubsamplingScaleImageView previewImage = view.findViewById(R.id.preview_image_dialog);
        previewImage.setImage(ImageSource.uri(imagePath));
        view.findViewById(R.id.bt_close).setOnClickListener(this::onCloseClicked);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only Activity contexts are kept. With any other context, closing takes the fallback
        // branch.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("image_path", imagePath);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * The image view fits the image to its own size, so the window is given the whole screen; a
     * wrap-content window would let the view take the image's size and cut it off.
     */
    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
