package com.belrazo.binder.auth;

import android.content.Context;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.isdk.NetworkDefs;
import com.belrazo.isdk.protocol.ApiRequest;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;


import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The binder layer's view of the session with the server. Each profile listener is subscribed to the signed-in
 * user (SUBSCRIBE_USER): each change the server pushes to the user's profile or presence tells it.
 */
public class SessionImpl implements Session {
    private static final SessionImpl instance = new SessionImpl();

    /**
     * A plain HashMap, so add and remove listeners from one thread.
     */
    private final Map<UserProfileListener, String> subscriptions = new HashMap<>(); // listener -> request id

    public static SessionImpl getInstance() {
        return instance;
    }

    /** The signed-in user as a member of the organization: the user's slot in the org object. */
    @Override
    public OrgMember getCurrentUser() {
        // Only the two ids are set: the org id as object id and the user id as item id. No name or
        // profile is loaded.
        OrgMember member = new OrgMember();
        member.setObjectId(BinderClient.getSdk().getOrgId());
        member.setItemId(BinderClient.getSdk().getUserId());
        return member;
    }

    /** The listener gets its own subscription, made in the session signed in now. */
    @Override
    public void addListener(final UserProfileListener listener) {
        // A second add keeps the first subscription, so the listener is not told twice.
        if (subscriptions.containsKey(listener)) {
            return;
        }
        // The random id names both the handler and the request, so events with it reach only this
        // listener. removeListener ends the subscription by the same id.
        String id = UUID.randomUUID().toString();
        subscriptions.put(listener, id);
        BinderClient.getSdk().registerHandler(id, new NetworkDefs.SubscriptionHandler() {
            @Override
            public void onEvent(Response event, String requestId) {
                // Every pushed event, whatever changed, is told as onUserProfileUpdated. The
                // event's content is not read.
                listener.onUserProfileUpdated();
            }

            @Override
            public void onResponse(Response response, String requestId) {
            }
        });
        Request request = new Request("SUBSCRIBE_USER");
        request.setRequestId(id);
        request.setSubscribe(true);
        BinderClient.getSdk().postRequest(request);
    }

    @Override
    public void removeListener(UserProfileListener listener) {
        // The listener is forgotten first, so a second remove finds no id and sends nothing.
        String id = subscriptions.remove(listener);
        if (id != null) {
            ItemManagerImpl.unsubscribe(BinderClient.getSdk(), "UNSUBSCRIBE_USER", id, null);
        }
    }

    /** Sets properties of the signed-in user's profile (first_name, last_name, title, invitation_message). */
    public void updateProfile(ResultCallback<Void> callback, String... keysAndValues) {
        // Names and values alternate, e.g. ("title", "Lead"). The cast hands the array over as the
        // varargs themselves, not as one argument.
        send("UPDATE_USER", callback, "props", ItemManagerImpl.props((Object[]) keysAndValues));
    }

    /** Changes the signed-in user's password; the server checks the old one (403 when wrong) and its rules (422). */
    public void changePassword(String oldPassword, String newPassword, ResultCallback<Void> callback) {
        send("CHANGE_PASSWORD", callback, "old_password", oldPassword, "password", newPassword);
    }

    /** Sends a request with these arguments; the callback hears whether it succeeded. */
    public static void send(String name, final ResultCallback<Void> callback, Object... keysAndValues) {
        ApiRequest request = new ApiRequest(name);
        // Reads pairs, with the key at an even index and the value after it. A trailing key with
        // no value is dropped, e.g. 5 items give 2 args.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            request.addArg((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        BinderClient.getSdk().sendRequest((Request) request, ItemManagerImpl.replyTo(callback));
    }

    /** Binds the client core to the application. */
    public static void init(Context context) {
        BinderClient.getInstance().init(context);
    }
}
