package com.belrazo.binder.base.mvp;

import com.belrazo.binder.common.mvp.BaseView;
import com.belrazo.binder.core.base.BasePresenterImpl;

/**
 * The presenter base of the signature screens: holds the view while attached and shows progress and errors on it.
 */
public abstract class BasePresenter2<V extends BaseView, M> extends BasePresenterImpl<V, M>
        implements BasePresenter<V, M> {

    public void showProgress() {
        // Calls are dropped while no view is attached, e.g. a reply that arrives after the screen
        // went.
        if (view != null) {
            view.showProgress();
        }
    }

    public void hideProgress() {
        if (view != null) {
            view.hideProgress();
        }
    }

    public void handleError(String message) {
        if (view != null) {
            view.showError(message);
        }
    }
}
