package com.belrazo.binder.auth;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.vo.InviteesVO;

/**
 * Scheduled meets on the server: schedule (the signed-in user hosts), update, invite into and delete.
 */
public interface MeetInteractor {

    /** meetId: the meet to schedule anew (its host only), or null for a new meet; recurrence: an RRULE or null;
     * timeZoneId: null leaves the meet's own. */
    void scheduleMeet(String topic, long start, long end, String location, String meetId, String agenda,
                      boolean recording, String recurrence, String timeZoneId, ResultCallback<Binder3> callback);

    /**
     * Leaves the time zone out, so the meet keeps its own.
     */
    default void scheduleMeet(String topic, long start, long end, String location, String meetId, String agenda,
                              boolean recording, String recurrence, ResultCallback<Binder3> callback) {
        scheduleMeet(topic, start, end, location, meetId, agenda, recording, recurrence, null, callback);
    }

    /** A start or end of 0 leaves that time as it is. */
    void updateMeet(Binder3 meet, String meetId, String topic, long start, long end, String location, String agenda,
                    boolean recording, String recurrence, ResultCallback<Binder3> callback);

    /** callback may be null. */
    void inviteMembers(Binder3 meet, Object message, InviteesVO invitees, ResultCallback<Void> callback);

    void deleteMeet(Binder3 meet, ResultCallback<Binder3> callback);

    /**
     * After cleanup, replies to requests already sent are no longer passed to callbacks.
     */
    void cleanup();
}
