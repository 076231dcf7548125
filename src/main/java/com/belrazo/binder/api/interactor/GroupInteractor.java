package com.belrazo.binder.api.interactor;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.model.entity.Contact;

import java.util.Map;

/**
 * A group: the contact who shared an invitation or QR token, joined through that token.
 */
public interface GroupInteractor {
    /** Binds the interactor to the client and the group it works on (null before joining one). */
    void init(BinderClient client, Contact group);

    /** Joins the token's group: completes with the group's contact and the id of the conversation with it. */
    void joinByToken(String token, ResultCallback<Map.Entry<Contact, String>> callback);
}
