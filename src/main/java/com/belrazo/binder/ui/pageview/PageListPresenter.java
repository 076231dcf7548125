package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.common.mvp.BasePresenter;
import com.belrazo.binder.model.entity.BinderFile;

/**
 * Lists the pages of the file it is initialized with.
 */
public interface PageListPresenter extends BasePresenter<PageListView, BinderFile> {
}
