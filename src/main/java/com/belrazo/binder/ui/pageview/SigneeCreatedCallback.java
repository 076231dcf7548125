/*
 * Final stage of the user-based chain: once the signee exists, it hides progress and opens or
 * announces the signature file stored on the presenter by the previous stage. On error it hides
 * progress and reports the creation as failed. It reaches the presenter and options through the
 * file callback and its name callback, and it leaves the AnnotationManager alone because the
 * signer was set before the request.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.model.entity.Signee;
import com.belrazo.util.Log;

class SigneeCreatedCallback implements ResultCallback<Signee> {
    final SignatureFileCreatedCallback fileCallback;

    SigneeCreatedCallback(SignatureFileCreatedCallback fileCallback) {
        this.fileCallback = fileCallback;
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        Log.i(PageViewPresenter.TAG,
                "createSignee - onError() called with: "
                        + "errorCode = {}, message = {}",
                errorCode, errorMsg);
        // A signee failure is reported as a failed signature-file creation, even though the file
        // itself was already created and stored on the presenter.
        if (fileCallback.nameCallback.presenter.view != null) {
            fileCallback.nameCallback.presenter.view.hideProgress();
            fileCallback.nameCallback.presenter.view.onCreateSignatureFileFailed();
        }
    }

    @Override
    public void onCompleted(Signee response) {
        // The signee response is only logged and is not passed to the view.
        Log.i(PageViewPresenter.TAG,
                "createSignee - onCompleted() called with: response = {}",
                response);
        // With no view attached, a successful chain leaves only the log entry.
        if (fileCallback.nameCallback.presenter.view != null) {
            fileCallback.nameCallback.presenter.view.hideProgress();
            if (fileCallback.nameCallback.openAfterCreate) {
                fileCallback.nameCallback.presenter.view
                        .openSignatureFile(fileCallback.nameCallback.presenter.signatureFile);
            } else {
                fileCallback.nameCallback.presenter.view.onSignatureFileCreated(
                        fileCallback.nameCallback.presenter.signatureFile);
            }
        }
    }
}
