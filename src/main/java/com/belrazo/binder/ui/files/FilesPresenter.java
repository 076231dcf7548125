package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.Attachment;

import java.util.Collection;

/**
 * The files tab's content: what each page holds.
 */
public interface FilesPresenter {

    /** The items (comments, annotations) on the page. */
    Collection<?> getItems(Attachment page);
}
