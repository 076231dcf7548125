package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

/**
 * A list whose items' long press opens the list's context menu, with the item's position in its menu info.
 */
public class ContextMenuRecyclerView extends RecyclerView {
    private AdapterView.AdapterContextMenuInfo menuInfo;

    public ContextMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean showContextMenuForChild(View child) {
        int position = getChildAdapterPosition(child);
        if (position < 0) {
            return false;
        }
        menuInfo = new AdapterView.AdapterContextMenuInfo(child, position, position);
        return super.showContextMenuForChild(child);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return menuInfo;
    }
}
