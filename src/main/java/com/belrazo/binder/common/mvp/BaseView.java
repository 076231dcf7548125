package com.belrazo.binder.common.mvp;

/**
 * What every presenter may ask of its screen.
 */
public interface BaseView {

    void showProgress();

    void hideProgress();

    void showError(String error);
}
