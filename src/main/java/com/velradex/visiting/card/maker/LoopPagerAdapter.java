/*
 * Base pager adapter that can wrap around. When infinite mode is on and there are at least two
 * items, it reports one extra page at each end and maps them to the opposite ends of the list.
 * Subclasses create and bind the item views. All pages share one view type, and a removed page's
 * view is kept for the next page that is created, unless it was removed during a data-change
 * notification.
 */
package com.velradex.visiting.card.maker;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pager adapter that can loop its items by adding an extra page at each end,
 * and recycles item views between pages.
 */
public abstract class LoopPagerAdapter<T> extends PagerAdapter {
  protected Context context;
  protected boolean infinite;
  List<T> items;
  private SparseArray<View> views = new SparseArray<>();
  private boolean looping = true;
  private boolean notifying = false;

  LoopPagerAdapter(Context context, List<T> items, boolean infinite) {
    this.context = context;
    this.infinite = infinite;
    setItems(items);
  }

  /**
   * With 3 items the count is 5. Page 0 maps to item 2, page 4 (above count minus 2) maps to item
   * 0, and pages 1 to 3 map to items 0 to 2.
   */
  private int toRealPosition(int position) {
    if (!infinite || !looping)
      return position;

    if (position == 0) {
      position = getCount() - 1 - 2;
    } else if (position > getCount() - 2) {
      position = 0;
    } else {
      position -= 1;
    }
    return position;
  }

  private int getViewType() {
    return 0;
  }

  @Override
  public int getItemPosition(Object object) {
    // This makes it force reload the pages
    return POSITION_NONE;
  }

  protected abstract View createItemView(int viewType, ViewGroup container, int position);

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    if (infinite && looping) {
      position = toRealPosition(position);
    }
    // Identify the view type that should be displayed at this position
    int viewType = getViewType();
    View view;
    if (views.get(viewType, null) == null) {
      view = createItemView(viewType, container, position);
    } else {
      // Recycle an old view for reuse if it is present
      view = views.get(viewType);
      views.remove(viewType);
    }
    bindItemView(view, position, viewType);
    container.addView(view);
    return view;
  }

  protected abstract void bindItemView(View view, int position, int viewType);

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    if (infinite && looping) {
      position = toRealPosition(position);
    }
    View view = (View) object;
    container.removeView(view);
    // Views removed while notifyDataSetChanged is running are not kept for reuse.
    if (!notifying)
      views.put(getViewType(), view);
  }

  public void setItems(List<T> items) {
    views = new SparseArray<>();
    this.items = items;
    // Looping needs at least two items. With one item or none, no extra pages are counted and
    // positions pass through unchanged.
    looping = items.size() > 1;
    notifyDataSetChanged();
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  @Override
  public int getCount() {

    return (infinite && looping) ? getRealCount() + 2 : getRealCount();
  }

  @Override
  public void notifyDataSetChanged() {
    notifying = true;
    super.notifyDataSetChanged();
    notifying = false;
  }

  public int getRealCount() {

    return items == null ? 0 : items.size();

  }
  public int getLastRealPosition(){

      // In infinite mode the size equals the page index of the last real item, because the leading
      // extra page shifts every page index up by one.
      if (infinite) return items != null? items.size(): 0;
      else return items != null? items.size()-1: 0;
  }


}
