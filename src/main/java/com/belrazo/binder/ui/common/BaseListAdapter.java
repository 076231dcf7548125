/*
 * Adapts a private item list to list rows. clearItems, addItems and sortItems each change that
 * list and then call notifyDataSetChanged so the list view redraws. getView reuses the convertView
 * it is given, or asks newView for a row of the position's view type, and then always calls
 * bindView.
 */
package com.belrazo.binder.ui.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A list's rows over a list of items: a row is made by newView and filled by bindView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    private final Context context;
    /**
     * addItems copies element references into this list, so later changes to the caller's list are
     * not seen here.
     */
    private final List<T> items = new ArrayList<>();

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    protected abstract View newView(Context context, int position, ViewGroup parent, int viewType);

    protected abstract void bindView(View view, Context context, int position);

    public Context getAdapterContext() {
        return context;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addItems(List<T> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void sortItems(Comparator<T> comparator) {
        Collections.sort(items, comparator);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position. After sortItems, an id names whatever item now sits at that
        // position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Because a reused row still shows its old item, bindView must set every field of the row,
        // not only the fields that differ from a fresh row.
        View view = convertView != null ? convertView
                : newView(context, position, parent, getItemViewType(position));
        bindView(view, context, position);
        return view;
    }
}
