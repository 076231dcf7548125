/*
 * Adds starting a meet and leaving one, and wraps every send, including the superclass's, so each
 * outcome goes to up to two callbacks: the one given with the call, then the one set through
 * setCallback. A success also goes to the listener, sorted by request name into added, deleted or
 * updated. Either callback or the listener may be null and is then skipped.
 */
package com.belrazo.binder.auth.interactor;

import com.belrazo.binder.auth.MeetInteractorImpl;
import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.isdk.protocol.Request;

import java.util.Collections;
import java.util.List;

/**
 * The MeetInteractorImpl's requests, plus START_MEET and REMOVE_MEMBER (of the user); each change that succeeds is
 * told to the callback and, as a meet added, updated or deleted, to the listener.
 */
public class MeetManagerImpl extends MeetInteractorImpl implements MeetManager {
    private Listener listener;
    private ResultCallback<Binder3> callback;

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setCallback(ResultCallback<Binder3> callback) {
        this.callback = callback;
    }

    @Override
    public void removeMeet(Binder3 meet, ResultCallback<Binder3> callback) {
        Request req = new Request("REMOVE_MEMBER");
        req.setObjectId(meet.getBinderId());
        // The item is the signed-in user, so the user is removed from the meet's binder.
        req.setItemId(BinderClient.getSdk().getUserId());
        send(req, callback);
    }

    @Override
    public void startMeet(Binder3 meet, ResultCallback<Binder3> callback) {
        Request req = new Request("START_MEET");
        req.setObjectId(meet.getBinderId());
        send(req, callback);
    }

    @Override
    protected void send(final Request req, final ResultCallback<Binder3> callback) {
        // The wrapper is never null, so inviteMembers with a null callback still tells the
        // manager's callback and the listener. After cleanup no reply reaches the wrapper.
        super.send(req, new ResultCallback<Binder3>() {
            @Override
            public void onCompleted(Binder3 meet) {
                for (ResultCallback<Binder3> c : new ResultCallback[]{callback, MeetManagerImpl.this.callback}) {
                    if (c != null) {
                        c.onCompleted(meet);
                    }
                }
                List<Binder3> meets = Collections.singletonList(meet);
                // Checked after the callbacks, so they are told even when no listener is set.
                if (listener == null) {
                    return;
                }
                // Leaving counts as a deletion too. SCHEDULE_MEET with no meet id counts as added;
                // every other request, such as a reschedule, UPDATE_MEET, START_MEET or
                // INVITE_MEMBERS, counts as updated.
                if (req.getName().equals("DELETE_MEET") || req.getName().equals("REMOVE_MEMBER")) {
                    listener.onBinderDeleted(meets);
                } else if (req.getName().equals("SCHEDULE_MEET") && req.getObjectId() == null) {
                    listener.onBinderAdded(meets);
                } else {
                    listener.onBinderUpdated(meets);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Errors reach only the callbacks; the listener hears nothing.
                for (ResultCallback<Binder3> c : new ResultCallback[]{callback, MeetManagerImpl.this.callback}) {
                    if (c != null) {
                        c.onError(errorCode, errorMsg);
                    }
                }
            }
        });
    }
}
