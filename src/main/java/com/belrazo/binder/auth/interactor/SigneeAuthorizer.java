package com.belrazo.binder.auth.interactor;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BaseUser;
import com.belrazo.binder.model.entity.Signee;

/**
 * Adds signees to a signature file.
 */
public interface SigneeAuthorizer {

    /** The signature file the signees are added to. */
    void init(BaseEntity signatureFile, Object listener);

    /** A signee for a member of the file's binder. */
    void createSignee(BaseUser user, ResultCallback<Signee> callback);

    /** A signee for the signature field of an annotation. */
    void createSignee(String annotationId, ResultCallback<Signee> callback);
}
