package com.belrazo.binder.auth;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.ChatSession;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.NetworkDefs;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;

import org.json.JSONArray;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Follows a binder through a SUBSCRIBE_BOARD subscription (the server then keeps the store current and reports
 * each change); members and entities are read from the store, invitations sent as INVITE_MEMBERS.
 */
public class BinderInteractorImpl implements BinderInteractor {
    private final NetworkDefs client = BinderClient.getSdk();
    private BinderInteractorListener listener;
    private UserBinder binder;
    private String subscription;

    @Override
    public void setListener(BinderInteractorListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadBinder(UserBinder binder, final ResultCallback<Void> callback) {
        this.binder = binder;
        subscription = UUID.randomUUID().toString();
        client.registerHandler(subscription, new NetworkDefs.SubscriptionHandler() {
            @Override
            public void onResponse(Response response, String requestId) {
                if (response.isSuccess()) {
                    if (listener != null) {
                        listener.onBinderLoaded(false);
                    }
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (listener != null) {
                        listener.onBinderLoadFailed(response.getErrorCode(), response.getErrorMessage());
                    }
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }

            @Override
            public void onEvent(Response event, String requestId) {
                if (listener != null) {
                    listener.onBinderUpdated();
                }
            }
        });
        Request req = new Request("SUBSCRIBE_BOARD");
        req.setRequestId(subscription);
        req.setObjectId(binder.getBinderId());
        req.setSubscribe(true);
        client.postRequest(req);
    }

    @Override
    public UserBinder getUserBinder() {
        return binder;
    }

    private BinderObject binderObject() {
        BinderObject object = new BinderObject();
        object.setBinderId(binder.getBinderId());
        return object;
    }

    @Override
    public void fetchMembers(ResultCallback<List<Actor>> callback) {
        callback.onCompleted(binderObject().getMembers());
    }

    @Override
    public void inviteMembers(InviteesVO invitees, int role, String teamId, boolean notify,
                              final ResultCallback<Void> callback) {
        Request req = new Request("INVITE_MEMBERS");
        req.setObjectId(binder.getBinderId());
        req.addArgument("emails", new JSONArray(invitees.getEmails()));
        req.addArgument("unique_ids", new JSONArray(invitees.getUniqueIds()));
        req.addArgument("user_ids", new JSONArray(invitees.getUserIds()));
        req.addArgument("role", role);
        client.sendRequest(req, (NetworkDefs.ResponseHandler) (response, id) -> {
            if (response.isSuccess()) {
                callback.onCompleted(null);
            } else {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        });
    }

    /** Owners may hand the binder over when their organization allows it. */
    @Override
    public void fetchOwnerCap(ResultCallback<Map<String, Object>> callback) {
        boolean delegate = client.getBooleanProperty(client.getOrgId(), "", "has_board_owner_delegate");
        callback.onCompleted(Collections.<String, Object>singletonMap("has_board_owner_delegate", delegate));
    }

    @Override
    public void fetchEntityBySequence(final String type, long sequence, final ResultCallback<BaseEntity> callback) {
        Request req = new Request("RETRIEVE_BY_SEQUENCE");
        req.setObjectId(binder.getBinderId());
        req.addArgument("sequence", String.valueOf(sequence));
        client.sendRequest(req, (NetworkDefs.ResponseHandler) (response, id) -> {
            if (!response.isSuccess()) {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
                return;
            }
            BaseEntity entity = "feed".equals(type) ? new Feed() : "flow".equals(type) ? new BinderFlow()
                    : "todo".equals(type) ? new ChatSession() : new Attachment();
            entity.setBinderId(binder.getBinderId());
            entity.setId(response.getData().getString("item_id"));
            callback.onCompleted(entity);
        });
    }

    @Override
    public void cleanup() {
        if (subscription != null) {
            client.unregisterHandler(subscription);
            Request req = new Request("UNSUBSCRIBE_BOARD");
            req.setRequestId(subscription);
            req.setObjectId(binder.getBinderId());
            client.sendRequest(req, (NetworkDefs.ResponseHandler) null);
            subscription = null;
        }
        listener = null;
    }
}
