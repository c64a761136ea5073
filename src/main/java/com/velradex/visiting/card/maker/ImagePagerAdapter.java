/*
 * Shows images from a list of file paths in a pager. The base adapter maps pager positions to list
 * indexes and asks for a new page view only when none is waiting for reuse. This class inflates
 * that view and fills it by loading the file with Glide.
 */
package com.velradex.visiting.card.maker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Pager adapter that shows saved images loaded from their file paths.
 */
public class ImagePagerAdapter extends LoopPagerAdapter<String> {

  public ImagePagerAdapter(Context context, ArrayList<String> items, boolean infinite) {
    super(context,items, infinite);
  }

  @Override
  protected View createItemView(int viewType,ViewGroup container, int position) {
    return LayoutInflater.from(context).inflate(R.layout.item_view_pager, container, false);
  }

  @Override
  protected void bindItemView(View view, int position, int viewType) {
    ImageView image = view.findViewById(R.id.preview_image);

    Glide.with(context)
            .load(new File(items.get(position)))
            .into(image);

      // The label is one-based, so the item at index 0 reads as "Saved image 1".
      image.setContentDescription("Saved image " + (position+1));
  }
}
