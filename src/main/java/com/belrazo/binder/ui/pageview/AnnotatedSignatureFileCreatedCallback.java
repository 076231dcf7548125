/*
 * Second stage of the annotation-based chain: it stores the created signature file on the
 * presenter and then ends the flow in the view. When an annotation id was given, it first selects
 * that annotation and asks a SigneeAuthorizer to create a signee, chaining to
 * AnnotatedSigneeCreatedCallback. The annotation id and open flag come from the name callback it
 * wraps.
 */
package com.belrazo.binder.ui.pageview;

import android.text.TextUtils;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.auth.interactor.SigneeAuthorizer;
import com.belrazo.binder.auth.interactor.SigneeAuthorizerImpl;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.annotation.model.AnnotationManager;
import com.belrazo.util.Log;

class AnnotatedSignatureFileCreatedCallback implements ResultCallback<SignatureFile> {
    final AnnotatedNewSignatureNameCallback nameCallback;

    AnnotatedSignatureFileCreatedCallback(AnnotatedNewSignatureNameCallback nameCallback) {
        this.nameCallback = nameCallback;
    }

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
        // This is stored before the view check, so the presenter keeps the new file even after the
        // view detaches, and the signee stage reads it back from here.
        nameCallback.presenter.signatureFile = response;
        if (nameCallback.presenter.view == null) {
            return;
        }
        // TextUtils.isEmpty is true for both null and "", so either value skips the signee step
        // and finishes at once.
        if (!TextUtils.isEmpty(nameCallback.annotationId)) {
            AnnotationManager.getInstance().selectAnnotation(
                    nameCallback.annotationId);
            SigneeAuthorizer helper = new SigneeAuthorizerImpl();
            // The authorizer is set up with the new file's binder, and progress stays visible
            // until the signee callback hides it.
            helper.init(nameCallback.presenter.signatureFile.getBinder(), null);
            helper.createSignee(nameCallback.annotationId,
                    new AnnotatedSigneeCreatedCallback(this));
        } else {
            nameCallback.presenter.view.hideProgress();
            // openAfterCreate chooses between opening the file directly and only telling the view
            // that it exists.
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
