package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.common.mvp.AbstractPresenter;
import com.belrazo.binder.model.entity.BinderFile;

/**
 * The file's pages, from the store, shown once the view is attached.
 */
public class PageListPresenterImpl extends AbstractPresenter<PageListView, BinderFile> implements PageListPresenter {
    private BinderFile file;

    @Override
    public void initialize(BinderFile file) {
        this.file = file;
    }

    @Override
    public void onViewCreated(PageListView view) {
        super.onViewCreated(view);
        // initialize must come before onViewCreated: with no file set, getPages is called on null
        // and throws.
        view.setListItems(file.getPages());
    }
}
