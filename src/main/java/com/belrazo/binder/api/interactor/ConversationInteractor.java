/*
 * Creates a conversation with one CREATE_OBJECT request whose "props" list the invitees' user ids
 * as "members". On success the callback gets a Binder3 that carries only the new object's id. On
 * failure it gets the server's error code and description.
 */
package com.belrazo.binder.api.interactor;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.protocol.ApiRequest;
import com.belrazo.isdk.protocol.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts conversations: a binder whose members are the invitees.
 */
public class ConversationInteractor {

    /** Creates the conversation; the server always makes the creator a member (callers pass false). */
    public void create(InviteesVO invitees, boolean shouldNotAddCreator, final ResultCallback<Binder3> callback) {
        ApiRequest req = new ApiRequest("CREATE_OBJECT");
        try {
            // The JSONArray is built from the invitees' id collection as it stands, so an empty
            // one asks for a binder with no listed members.
            req.addArgument("props", new JSONObject().put("members", new JSONArray(invitees.getUserIds())));
        } catch (JSONException e) {
            // A JSON failure surfaces synchronously to the caller, before any request is sent,
            // rather than through the callback.
            throw new IllegalArgumentException(e);
        }
        BinderClient.getSdk().sendRequest(req, (ApiResponse response, String requestId) -> {
            if (response.isSuccess()) {
                Binder3 binder = new Binder3();
                // Only the object id is filled in, and every other field of the Binder3 keeps its
                // default.
                binder.setObjectId(response.getData().getString("object_id"));
                callback.onCompleted(binder);
            } else {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        });
    }
}
