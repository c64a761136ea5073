/*
 * Base for RecyclerView adapters that keep their own list of items plus one shared options object,
 * and hand each item to an ItemViewHolder's bind. Subclasses supply createItemViewHolder and their
 * own view types. This class inflates layouts with an inflater made from the given context. It
 * casts each holder back to VH and passes the item, its position, totalCount and the selectable
 * flag to bind.
 */
package com.velradex.visiting.card.maker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velradex.visiting.card.maker.holder.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class GenericAdapter<T, L, VH extends ItemViewHolder<T, L>>
        extends RecyclerView.Adapter {

    private L options;
    private List<T> items;
    private LayoutInflater inflater;
    private int totalCount;
    private boolean selectable;

    GenericAdapter(Context context, L options) {
        this.options = options;
        items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * The items are copied into the adapter's own list, so later changes to the caller's list are
     * not shown; a null list throws IllegalArgumentException.
     */
    private void setItems(List<T> items, boolean updateView) {
        if (items == null) {
            throw new IllegalArgumentException("Cannot set `null` item to the Recycler adapter");
        }

        this.items.clear();
        this.items.addAll(items);
        if (updateView) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    protected View inflateItem(int layoutId, ViewGroup parent) {
        return inflateItem(layoutId, parent, false);
    }

    /**
     * With isRoot false the view is returned unattached and RecyclerView attaches it itself.
     */
    protected View inflateItem(int layoutId, ViewGroup parent, boolean isRoot) {
        return inflater.inflate(layoutId, parent, isRoot);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public abstract VH createItemViewHolder(ViewGroup parent, int viewType);

    public L getOptions() {
        return options;
    }


    /**
     * Replaces in place; the position must already exist in the list, or List.set throws.
     */
    public void setItem(int position, T item) {
        items.set(position, item);
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder must be an ItemViewHolder, which createItemViewHolder ensures by returning
        // VH.
        VH h = (VH) (ItemViewHolder) holder;
        this.bindItem(h, position);
    }

    public void bindItem(VH holder, final int position) {
        // A position at or past the list size returns without binding and leaves the holder as it
        // was.
        if (items.size() <= position) return;
        holder.bind(items.get(position), position, totalCount, selectable);
    }

    public void setItems(List<T> items) {
        setItems(items, true);
    }


    /**
     * Only stored; it reaches holders on their next bind, as no redraw is requested here.
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
