package com.belrazo.binder.common.mvp;

/**
 * A screen's presenter: initialized with its argument P, drives the view V while attached, and
 * lets go of it in cleanup.
 */
public interface BasePresenter<V, P> {

    void initialize(P param);

    void attachView(V view);

    void cleanup();
}
