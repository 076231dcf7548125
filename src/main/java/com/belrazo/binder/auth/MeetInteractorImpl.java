/*
 * Builds one named request per meet operation and sends it through the SDK client. Each successful
 * reply reaches the callback as a new Binder3 that holds only the meet's id, and the full meet is
 * read from the store. scheduleMeet and updateMeet both build their request in meetRequest, so
 * they send the same arguments, and only scheduleMeet can add a timezone. Subclasses can override
 * send to see every outcome, including those of inviteMembers and deleteMeet.
 */
package com.belrazo.binder.auth;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.NetworkDefs;
import com.belrazo.isdk.protocol.Request;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends SCHEDULE_MEET, UPDATE_MEET, INVITE_MEMBERS and DELETE_MEET; the server pushes the meet (a binder of its own)
 * to its members, so the results are read from the store.
 */
public class MeetInteractorImpl implements MeetInteractor {
    /**
     * Taken once, when the object is made; every request from this instance goes through this
     * client.
     */
    private final NetworkDefs client = BinderClient.getSdk();
    /**
     * Set only by cleanup and never reset, so once it is set no later reply reaches any callback
     * of this instance.
     */
    private boolean cleanedUp;

    @Override
    public void scheduleMeet(String topic, long start, long end, String location, String meetId, String agenda,
                             boolean recording, String recurrence, String timeZoneId, ResultCallback<Binder3> callback) {
        Request req = meetRequest("SCHEDULE_MEET", meetId, topic, start, end, location, agenda, recording, recurrence);
        if (timeZoneId != null) { // none given: the meet keeps its own
            req.addArgument("timezone", timeZoneId);
        }
        send(req, callback);
    }

    @Override
    public void updateMeet(Binder3 meet, String meetId, String topic, long start, long end, String location,
                           String agenda, boolean recording, String recurrence, ResultCallback<Binder3> callback) {
        send(meetRequest("UPDATE_MEET", meetId, topic, start, end, location, agenda, recording, recurrence), callback);
    }

    private static Request meetRequest(String name, String meetId, String topic, long start, long end,
                                       String location, String agenda, boolean recording, String recurrence) {
        Request req = new Request(name);
        // A null meetId gives a request with no object id; MeetManagerImpl relies on this to tell
        // a new meet from a rescheduled one.
        req.setObjectId(meetId);
        req.addArgument("name", topic);
        // A start of 0 or less sends no start_time, so the server keeps the time; for example
        // start 0 with end 5000 sends only end_time.
        if (start > 0) {
            req.addArgument("start_time", start);
        }
        if (end > 0) {
            req.addArgument("end_time", end);
        }
        // These are passed as given, null included, unlike the two times.
        req.addArgument("location", location);
        req.addArgument("agenda", agenda);
        req.addArgument("auto_record", recording);
        req.addArgument("recurrence", recurrence);
        return req;
    }

    /** Teams are no members here: they are not sent. */
    @Override
    public void inviteMembers(Binder3 meet, Object message, InviteesVO invitees, final ResultCallback<Void> callback) {
        // A new list, so adding the usernames leaves the invitees' own list as it was; usernames
        // and user ids go out together as user_ids.
        List<String> userIds = new ArrayList<>(invitees.getUserIds());
        userIds.addAll(invitees.getUsernames());
        Request req = new Request("INVITE_MEMBERS");
        req.setObjectId(meet.getBinderId());
        req.addArgument("emails", new JSONArray(invitees.getEmails()));
        req.addArgument("phone_numbers", new JSONArray(invitees.getPhones()));
        req.addArgument("unique_ids", new JSONArray(invitees.getUniqueIds()));
        req.addArgument("user_ids", new JSONArray(userIds));
        // The adapter turns the Binder3 result into the Void the caller wants; a null callback
        // stays null, so send drops the reply.
        send(req, callback == null ? null : ItemManagerImpl.done(callback));
    }

    @Override
    public void deleteMeet(Binder3 meet, ResultCallback<Binder3> callback) {
        Request req = new Request("DELETE_MEET");
        req.setObjectId(meet.getBinderId());
        send(req, callback);
    }

    /** The callback hears the meet the reply names (by "meet_id", else the request's). */
    protected void send(final Request req, final ResultCallback<Binder3> callback) {
        client.sendRequest(req, (NetworkDefs.ResponseHandler) (response, id) -> {
            if (callback == null || cleanedUp) {
                return;
            }
            if (response.isSuccess()) {
                // A "meet_id" in the reply wins; without one the request's id is used, which is
                // null for a new meet whose reply names none.
                String meetId = response.getData() == null ? null : response.getData().getString("meet_id");
                Binder3 meet = new Binder3();
                meet.setObjectId(meetId != null ? meetId : req.getObjectId());
                callback.onCompleted(meet);
            } else {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        });
    }

    /** Replies that arrive later are not told. */
    @Override
    public void cleanup() {
        cleanedUp = true;
    }
}
