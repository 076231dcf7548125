package com.belrazo.binder.core.base;

/**
 * A presenter for view V, set up with P.
 */
public interface BasePresenter<V, P> {

    /**
     * The param may be null, as AgentFragment passes.
     */
    void initialize(P param);

    void attachView(V view);

    void detachView();

    void cleanup();
}
