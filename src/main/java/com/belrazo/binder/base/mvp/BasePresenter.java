package com.belrazo.binder.base.mvp;

/**
 * A presenter whose set-up step is named init.
 */
public interface BasePresenter<V, M> extends com.belrazo.binder.core.base.BasePresenter<V, M> {

    void init(M model);

    /**
     * The base's initialize calls init, so implementors write init only.
     */
    @Override
    default void initialize(M model) {
        init(model);
    }
}
