/*
 * Joins a group by sending its token in one JOIN_BY_TOKEN request. On success it keeps the group's
 * contact, built from the returned user_id, and completes with that contact paired with the
 * returned binder_id. The group field starts as whatever init was given.
 */
package com.belrazo.binder.api.interactor;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.isdk.protocol.ApiRequest;
import com.belrazo.isdk.protocol.ApiResponse;

import java.util.AbstractMap;
import java.util.Map;

/**
 * Joins groups through the server, which connects the two users and opens their conversation.
 */
public class GroupInteractorImpl implements GroupInteractor {
    private Contact group;

    @Override
    public void init(BinderClient client, Contact group) {
        // The client argument is not kept, since requests go through BinderClient.getSdk().
        this.group = group;
    }

    @Override
    public void joinByToken(String token, final ResultCallback<Map.Entry<Contact, String>> callback) {
        ApiRequest req = new ApiRequest("JOIN_BY_TOKEN");
        req.addArgument("token", token);
        BinderClient.getSdk().sendRequest(req, (ApiResponse response, String requestId) -> {
            if (response.isSuccess()) {
                // The field is replaced before the callback runs, so code called from the callback
                // already finds the joined group stored.
                group = new Contact(response.getData().getString("user_id"), "");
                // The pair is immutable, so calling setValue on it throws
                // UnsupportedOperationException.
                callback.onCompleted(new AbstractMap.SimpleImmutableEntry<>(group,
                        response.getData().getString("binder_id")));
            } else {
                // On failure the stored group stays as it was.
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        });
    }
}
