/*
 * The calls a presenter makes on the documents-to-sign screen: fill the list, open a file to view
 * or sign within its binder, and show a deleted-file alert or a retry message.
 */
package com.belrazo.binder.ui.files.signature;

import com.belrazo.binder.common.mvp.BaseView;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.SignatureFile;

import java.util.List;

/**
 * The documents-to-sign screen, as its presenter (SignatureFileListView) drives it.
 */
public interface SignatureFileListScreen extends BaseView {

    void setListItems(List<SignatureFile> files);

    void showFileDeletedAlert();

    void openFileViewer(Binder2 binder, SignatureFile file);

    void openSignActivity(Binder2 binder, SignatureFile file);

    void showRetryMessage();
}
