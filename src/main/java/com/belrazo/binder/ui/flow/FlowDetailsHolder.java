package com.belrazo.binder.ui.flow;

import android.content.Context;
import android.view.View;

import com.belrazo.binder.model.entity.BaseEntity;

/**
 * The header of a screen about one object of type T (e.g. a todo): the flow header bound to the object, telling
 * its OnActionListener when the title changed.
 */
public class FlowDetailsHolder<T extends BaseEntity> extends FlowDetailsHeader {

    public interface OnActionListener extends FlowDetailsHeader.Callback {
        void onTitleChanged(String title);
    }

    protected T flowObject;
    protected final OnActionListener listener;
    protected boolean titleFocused;
    /** An alert for a blank title may show (cleared while one is up). */
    protected boolean titleAlertEnabled = true;

    public FlowDetailsHolder(Context context, View view, OnActionListener listener, boolean isTablet) {
        super(context, view);
        this.listener = listener;
        // The adapter opens links through header.callback, so this routes those to the same
        // listener.
        callback = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setFlowObject(BaseEntity object) {
        // Unchecked: a non-T object fails only when flowObject is used as a T, not here.
        flowObject = (T) object;
    }

    /** The title as saved. */
    protected String getTitle() {
        return savedTitle;
    }

    /** The object changed: the views follow. */
    public void onStateChanged(int oldState) {
        // oldState is not used; the views are always refreshed in full.
        refreshViews();
    }

    public void onItemClick(View v, int position) {
    }
}
