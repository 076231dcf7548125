/*
 * A row that asks its PageAdapter whether it is selected. The adapter keys selection by adapter
 * position, so the id passed is always 0.
 */
package com.belrazo.binder.ui.files;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row that its adapter can select.
 */
public abstract class SelectableViewHolder extends RecyclerView.ViewHolder {
    protected final PageAdapter adapter;

    public SelectableViewHolder(View itemView, PageAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
    }

    public boolean isSelected() {
        return adapter.isItemSelected(getPosition(), 0L);
    }
}
