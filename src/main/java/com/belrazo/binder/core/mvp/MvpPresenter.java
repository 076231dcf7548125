package com.belrazo.binder.core.mvp;

import com.belrazo.binder.core.base.BasePresenter;

/** The presenter contract under its mvp name. */
public interface MvpPresenter<V, P> extends BasePresenter<V, P> {
}
