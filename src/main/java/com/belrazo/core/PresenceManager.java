package com.belrazo.core;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.auth.Session;
import com.belrazo.binder.auth.SessionImpl;
import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.data.interactor.PresenceInteractor.PresenceStatus;
import com.belrazo.binder.model.entity.BaseUser;
import com.belrazo.isdk.protocol.ApiRequest;
import com.belrazo.isdk.protocol.ApiResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Users' presence and the signed-in user's own: asked of the server, set there, and followed live for the
 * signed-in user (each change the server pushes to the user is asked again and told to the listeners).
 */
public class PresenceManager {

    public interface PresenceListener {
        void onPresenceChanged(PresenceStatus status);
    }

    /**
     * Keyed by listener, so adding a listener twice registers one follower, and removal finds the
     * follower to detach.
     */
    private final Map<PresenceListener, Session.UserProfileListener> followers = new HashMap<>();

    public void queryPresence(BaseUser user, final ResultCallback<PresenceStatus> callback) {
        ApiRequest request = new ApiRequest("QUERY_PRESENCE");
        request.addArg("user_id", user.getUserId());
        BinderClient.getSdk().sendRequest(request, (ApiResponse response, String requestId) -> {
            if (response.isSuccess()) {
                callback.onCompleted(new PresenceStatus(response.getData()));
            } else {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        });
    }

    /** Asks the presence of each user; the callback hears when every answer is in (or the first error). */
    public void queryPresence(final List<BaseUser> users, final ResultCallback<Void> callback) {
        // An empty list completes at once with null. This is also how the recursion below
        // finishes.
        if (users.isEmpty()) {
            callback.onCompleted(null);
            return;
        }
        // The requests go one at a time, so user n+1 is asked only after user n answers. The first
        // error stops the rest, and the statuses themselves are not passed on.
        queryPresence(users.get(0), new ResultCallback<PresenceStatus>() {
            @Override
            public void onCompleted(PresenceStatus status) {
                // For n users this makes n sequential requests, each over a sublist view one
                // shorter.
                queryPresence(users.subList(1, users.size()), callback);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    /** Sets the signed-in user's status (100 available, 200 busy, 300 invisible) and message (null for none). */
    public void setPresence(int status, String message, ResultCallback<Void> callback) {
        SessionImpl.send("SET_PRESENCE", callback, "status", status, "message", message);
    }

    /** Sets the signed-in user's out-of-office time; start 0 turns it off, end 0 leaves it open. */
    public void setOutOfOffice(long start, long end, ResultCallback<Void> callback) {
        SessionImpl.send("SET_PRESENCE", callback, "out_of_office_start_time", start, "out_of_office_end_time", end);
    }

    /** Tells the listener each change of the signed-in user's presence. */
    public void addListener(final PresenceListener listener) {
        // A repeated add is ignored, so the listener is told once per change.
        if (followers.containsKey(listener)) {
            return;
        }
        Session.UserProfileListener follower = new Session.UserProfileListener() {
            @Override
            public void onUserProfileUpdated() {
                // Every profile update costs one QUERY_PRESENCE, whatever part of the profile
                // changed.
                queryPresence(SessionImpl.getInstance().getCurrentUser(), new ResultCallback<PresenceStatus>() {
                    @Override
                    public void onCompleted(PresenceStatus status) {
                        listener.onPresenceChanged(status);
                    }

                    // A failed query is dropped, and the listener hears nothing for that update.
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                    }
                });
            }
        };
        followers.put(listener, follower);
        SessionImpl.getInstance().addListener(follower);
    }

    public void removeListener(PresenceListener listener) {
        // Removing a listener that was never added does nothing.
        Session.UserProfileListener follower = followers.remove(listener);
        if (follower != null) {
            SessionImpl.getInstance().removeListener(follower);
        }
    }
}
