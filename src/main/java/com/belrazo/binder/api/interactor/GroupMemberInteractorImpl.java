package com.belrazo.binder.api.interactor;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.model.entity.UserSummary;
import com.belrazo.isdk.protocol.ApiRequest;
import com.belrazo.isdk.protocol.ApiResponse;

/**
 * Asks the server for the member a token names; the server puts the member's user object into the store first.
 */
public class GroupMemberInteractorImpl implements GroupMemberInteractor {

    @Override
    public void retrieveMember(String token, final ResultCallback<UserSummary> callback) {
        ApiRequest req = new ApiRequest("RETRIEVE_MEMBER_BY_TOKEN");
        req.addArgument("token", token);
        BinderClient.getSdk().sendRequest(req, (ApiResponse response, String requestId) -> {
            if (response.isSuccess()) {
                // Only the user id is carried, and the name is left empty.
                callback.onCompleted(new UserSummary(response.getData().getString("user_id"), ""));
            } else {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        });
    }
}
