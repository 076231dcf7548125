/*
 * First stage of the annotation-based signature chain: once a free file name arrives, it asks the
 * presenter's binder interactor to create the signature file and hands the result to an
 * AnnotatedSignatureFileCreatedCallback. The later stages read the presenter, file, annotation id
 * and open flag through this object.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.util.Log;

class AnnotatedNewSignatureNameCallback implements ResultCallback<String> {

    /**
     * The stages after this one reach the presenter's view and signatureFile through this
     * reference.
     */
    final PageViewPresenter presenter;
    final BinderFile file;
    final String annotationId;
    final boolean openAfterCreate;

    AnnotatedNewSignatureNameCallback(PageViewPresenter presenter,
                                      BinderFile file,
                                      String annotationId, boolean openAfterCreate) {
        this.presenter = presenter;
        this.file = file;
        this.annotationId = annotationId;
        this.openAfterCreate = openAfterCreate;
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        Log.e(PageViewPresenter.TAG,
                "createSignatureFile() - find new name "
                        + "failed: errorCode = {}, message = {}",
                errorCode, errorMsg);
        // The view may have detached before the lookup failed, so progress is hidden and the
        // failure reported only while it is attached.
        if (presenter.view != null) {
            presenter.view.hideProgress();
            presenter.view.onCreateSignatureFileFailed();
        }
    }

    @Override
    public void onCompleted(String name) {
        // The user binder is read from the presenter when the name arrives, not when this callback
        // was built.
        presenter.binderInteractor.createSignatureFile(file, presenter.userBinder, name,
                new AnnotatedSignatureFileCreatedCallback(this));
    }
}
