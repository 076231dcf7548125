package com.belrazo.binder.core.mvp;

import com.belrazo.binder.core.base.BaseView;

/** The presenter-driven view under its mvp name. */
public interface MvpView extends BaseView {
}
