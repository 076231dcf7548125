/*
 * Holds only the listener through which a page list reports a page being checked or unchecked, and
 * a page being tapped.
 */
package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.Attachment;

/**
 * A list of a file's pages.
 */
public final class PageList {

    private PageList() {
    }

    public interface OnPageClickListener {
        void onPageChecked(Attachment page, boolean checked);

        void onPageClick(Attachment page);
    }
}
