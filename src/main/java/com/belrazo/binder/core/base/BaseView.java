package com.belrazo.binder.core.base;

/**
 * A screen driven by a presenter: shows and hides progress while a request runs.
 */
public interface BaseView {

    void showProgress();

    void hideProgress();
}
