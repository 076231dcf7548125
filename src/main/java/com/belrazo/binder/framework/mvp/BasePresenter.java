package com.belrazo.binder.framework.mvp;

/**
 * A presenter whose set-up step is named load.
 */
public interface BasePresenter<V, D> extends com.belrazo.binder.core.base.BasePresenter<V, D> {

    void load(D data);

    /**
     * The core presenter's set-up call is sent to load, so implementers only write load.
     */
    @Override
    default void initialize(D data) {
        load(data);
    }
}
