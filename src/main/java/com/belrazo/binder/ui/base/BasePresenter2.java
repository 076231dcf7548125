package com.belrazo.binder.ui.base;

import com.belrazo.binder.common.mvp.BaseView;

/**
 * The presenter base of the agents screen: initialize hands it its model, onViewCreate its view (attachedView),
 * on which it shows progress until cleanup.
 */
public abstract class BasePresenter2<V extends BaseView, M> {
    protected V attachedView;

    public abstract void initialize(M model);

    public void onViewCreate(V view) {
        attachedView = view;
    }

    public void showProgress() {
        // The view is null before onViewCreate and after cleanup, so progress calls then do
        // nothing.
        if (attachedView != null) {
            attachedView.showProgress();
        }
    }

    public void hideProgress() {
        if (attachedView != null) {
            attachedView.hideProgress();
        }
    }

    public void cleanup() {
        // Drops the view so no later call reaches it.
        attachedView = null;
    }
}
