/*
 * Last stage of the annotation-based chain: after the signee is created, it records the signee's
 * user as signer in the AnnotationManager. It then hides progress and opens or announces the
 * signature file the previous stage stored on the presenter. It reaches the presenter and options
 * through the file callback and its name callback.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.model.entity.Signee;
import com.belrazo.binder.ui.annotation.model.AnnotationManager;
import com.belrazo.util.Log;

class AnnotatedSigneeCreatedCallback implements ResultCallback<Signee> {
    final AnnotatedSignatureFileCreatedCallback fileCallback;

    AnnotatedSigneeCreatedCallback(AnnotatedSignatureFileCreatedCallback fileCallback) {
        this.fileCallback = fileCallback;
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        Log.i(PageViewPresenter.TAG,
                "createSignee - onError() called with: "
                        + "errorCode = {}, message = {}",
                errorCode, errorMsg);
        // A failure here ends the flow the same way as the earlier stages: progress is hidden and
        // onCreateSignatureFileFailed is called.
        if (fileCallback.nameCallback.presenter.view != null) {
            fileCallback.nameCallback.presenter.view.hideProgress();
            fileCallback.nameCallback.presenter.view.onCreateSignatureFileFailed();
        }
    }

    @Override
    public void onCompleted(Signee response) {
        // This runs before the view check, so the signer is recorded even if the view has gone.
        AnnotationManager.getInstance().setSigner(
                response.getUser());
        Log.i(PageViewPresenter.TAG,
                "createSignee - onCompleted() called with: response = {}",
                response);
        // The view receives the presenter's stored signature file, not the signee from the
        // response.
        if (fileCallback.nameCallback.presenter.view != null) {
            fileCallback.nameCallback.presenter.view.hideProgress();
            if (fileCallback.nameCallback.openAfterCreate) {
                fileCallback.nameCallback.presenter.view
                        .openSignatureFile(fileCallback.nameCallback.presenter.signatureFile);
            } else {
                fileCallback.nameCallback.presenter.view
                        .onSignatureFileCreated(fileCallback.nameCallback.presenter.signatureFile);
            }
        }
    }
}
