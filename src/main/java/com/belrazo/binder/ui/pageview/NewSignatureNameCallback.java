/*
 * First stage of the user-based signature chain, shaped like the annotation variant but carrying a
 * BaseUser instead of an annotation id. SignatureFileCreatedCallback and SigneeCreatedCallback
 * read its fields through their nameCallback reference.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.model.entity.BaseUser;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.util.Log;

/**
 * Creates the signature file under the found name; a signee is then created for the user, if one is given.
 */
class NewSignatureNameCallback implements ResultCallback<String> {

    final PageViewPresenter presenter;
    final BinderFile file;
    /**
     * This may be null, in which case the next stage skips signee creation and finishes at once.
     */
    final BaseUser user;
    final boolean openAfterCreate;

    NewSignatureNameCallback(PageViewPresenter presenter, BinderFile file, BaseUser user,
                             boolean openAfterCreate) {
        this.presenter = presenter;
        this.file = file;
        this.user = user;
        this.openAfterCreate = openAfterCreate;
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        Log.e(PageViewPresenter.TAG,
                "createSignatureFile() - find new name "
                        + "failed: errorCode = {}, message = {}",
                errorCode, errorMsg);
        // Without an attached view, the failure is only logged.
        if (presenter.view != null) {
            presenter.view.hideProgress();
            presenter.view.onCreateSignatureFileFailed();
        }
    }

    @Override
    public void onCompleted(String name) {
        // The found name is passed on unchanged, and the user binder is taken from the presenter
        // at this moment.
        presenter.binderInteractor.createSignatureFile(file, presenter.userBinder, name,
                new SignatureFileCreatedCallback(this));
    }
}
