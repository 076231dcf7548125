package com.belrazo.binder.core.mvp;

import com.belrazo.binder.core.base.BasePresenterImpl;

/** The presenter base under its mvp name. */
public abstract class MvpPresenterBase<V, P> extends BasePresenterImpl<V, P> implements MvpPresenter<V, P> {
}
