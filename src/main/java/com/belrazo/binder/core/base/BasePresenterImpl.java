package com.belrazo.binder.core.base;

/**
 * Holds the attached view; callbacks that arrive after detach find it null and stop.
 */
public abstract class BasePresenterImpl<V, P> implements BasePresenter<V, P> {
    /**
     * Null before attachView and after detachView or cleanup, so check it before each use.
     */
    protected V view;

    @Override
    public void attachView(V view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void cleanup() {
        view = null;
    }
}
