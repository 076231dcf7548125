package com.belrazo.binder.ui.files.pages;

import com.belrazo.binder.model.entity.Attachment;

/**
 * Told of the pages chosen in a list of a file's pages (MultiPagesContainer).
 */
public interface PageItemListener {

    void openPage(Attachment page);

    /**
     * selected is the page's new state.
     */
    void onPageSelectionChanged(Attachment page, boolean selected);
}
