/*
 * RecyclerView holder base that keeps a listener of type L for subclasses and requires them to
 * bind one item of type T.
 */
package com.velradex.visiting.card.maker.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemViewHolder<T, L> extends RecyclerView.ViewHolder {

  private L listener;

  ItemViewHolder(View itemView, L listener) {
    super(itemView);
    this.listener = listener;
  }

  protected L getListener() {
    return listener;
  }

  public abstract void bind(T item, int position,
                                   int totalCount, boolean selectable);
}
