package com.belrazo.binder.common.mvp;

/**
 * A presenter that keeps its view in mView from onViewCreated (attachView) until detachView or cleanup.
 */
public abstract class AbstractPresenter<V, P> implements BasePresenter<V, P> {
    protected V mView;

    /**
     * Goes through onViewCreated, so a subclass that overrides it sees every attach.
     */
    @Override
    public void attachView(V view) {
        onViewCreated(view);
    }

    public void onViewCreated(V view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }

    /**
     * Same as detachView: it only drops the view.
     */
    @Override
    public void cleanup() {
        mView = null;
    }
}
