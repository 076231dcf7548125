package com.belrazo.binder.auth.interactor;

import com.belrazo.binder.auth.BinderInteractorImpl;
import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BaseUser;
import com.belrazo.binder.model.entity.Signee;

/**
 * CREATE_SIGNEE on the signature file: the server adds the signee (an item listed under the file's "signee") last
 * in signing order and puts the file in progress.
 */
public class SigneeAuthorizerImpl implements SigneeAuthorizer {
    /**
     * Set by init. create reads it, so init must come first.
     */
    private BaseEntity file;

    @Override
    public void init(BaseEntity signatureFile, Object listener) {
        file = signatureFile;
    }

    @Override
    public void createSignee(BaseUser user, ResultCallback<Signee> callback) {
        // The signee is for the user's id, so user must not be null.
        create(callback, "user", user.getId());
    }

    @Override
    public void createSignee(String annotationId, ResultCallback<Signee> callback) {
        create(callback, "annotation", annotationId);
    }

    private void create(ResultCallback<Signee> callback, String key, String value) {
        // Sent to the file's binder (its object id) for the file (its id). The reply's item id
        // becomes the new signee's id in that binder.
        BinderInteractorImpl.send("CREATE_SIGNEE", file.getObjectId(), file.getId(),
                BinderInteractorImpl.mapped(callback, itemId -> {
                    Signee signee = new Signee();
                    signee.setObjectId(file.getObjectId());
                    signee.setId(itemId);
                    return signee;
                }), key, value);
    }
}
