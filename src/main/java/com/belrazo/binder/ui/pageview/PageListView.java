package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.Attachment;

import java.util.List;

/**
 * A screen listing a file's pages.
 */
public interface PageListView {

    /**
     * The pages to list, as the file hands them over.
     */
    void setListItems(List<Attachment> pages);
}
