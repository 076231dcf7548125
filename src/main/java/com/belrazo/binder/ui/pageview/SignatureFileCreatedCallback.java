/*
 * Second stage of the user-based chain: it stores the created signature file on the presenter and
 * then ends the flow in the view. When a user was supplied, it first sets that user as signer in
 * the AnnotationManager and asks a SigneeAuthorizer to create a signee, chaining to
 * SigneeCreatedCallback. The user and open flag come from the wrapped name callback.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.auth.interactor.SigneeAuthorizer;
import com.belrazo.binder.auth.interactor.SigneeAuthorizerImpl;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.annotation.model.AnnotationManager;
import com.belrazo.util.Log;

class SignatureFileCreatedCallback implements ResultCallback<SignatureFile> {
    final NewSignatureNameCallback nameCallback;

    SignatureFileCreatedCallback(NewSignatureNameCallback nameCallback) {
        this.nameCallback = nameCallback;
    }

    /**
     * An error at file creation ends the chain here, and no signee is attempted.
     */
    @Override
    public void onError(int errorCode, String errorMsg) {
        Log.e(PageViewPresenter.TAG,
                "createSignatureFile() - onError() called with: "
                        + "errorCode = {}, message = {}",
                errorCode, errorMsg);
        if (nameCallback.presenter.view != null) {
            nameCallback.presenter.view.hideProgress();
            nameCallback.presenter.view.onCreateSignatureFileFailed();
        }
    }

    @Override
    public void onCompleted(SignatureFile response) {
        Log.i(PageViewPresenter.TAG,
                "createSignatureFile() - onCompleted() "
                        + "called with: response = {}",
                response);
        // This is stored even when the view has detached, and SigneeCreatedCallback later reads it
        // back from the presenter.
        nameCallback.presenter.signatureFile = response;
        if (nameCallback.presenter.view == null) {
            return;
        }
        if (nameCallback.user != null) {
            // Unlike the annotation variant, the signer is set before the signee request, so it
            // stays set even if that request fails.
            AnnotationManager.getInstance().setSigner(nameCallback.user);
            SigneeAuthorizer helper = new SigneeAuthorizerImpl();
            // The authorizer is set up with the new file's binder, and progress stays up until
            // SigneeCreatedCallback hides it.
            helper.init(nameCallback.presenter.signatureFile.getBinder(), null);
            helper.createSignee(nameCallback.user, new SigneeCreatedCallback(this));
        } else {
            nameCallback.presenter.view.hideProgress();
            // openAfterCreate chooses between opening the new file and only reporting that it was
            // created.
            if (nameCallback.openAfterCreate) {
                nameCallback.presenter.view
                        .openSignatureFile(nameCallback.presenter.signatureFile);
            } else {
                nameCallback.presenter.view
                        .onSignatureFileCreated(nameCallback.presenter.signatureFile);
            }
        }
    }
}
