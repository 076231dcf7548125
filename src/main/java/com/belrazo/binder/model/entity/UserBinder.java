package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.isdk.protocol.DataNode;

/**
 * A binder as the signed-in user sees it: its state as a chat, a meet or a board.
 */
public class UserBinder extends Binder2 {

    /** A conversation of two members with no name of its own. */
    public boolean isPrivateChat() {
        java.util.List<String> members = getStringList("members");
        // Exactly two members and no name, null or empty; a locally set name makes it not private.
        return members != null && members.size() == 2 && TextUtils.isEmpty(getName());
    }

    /** The signed-in user made the binder. */
    public boolean isOwner() {
        String creator = getStringProperty("creator");
        // Null-safe: a binder with no creator is owned by nobody.
        return creator != null && creator.equals(client.getUserId());
    }

    public boolean isMeet() {
        return getBooleanProperty("is_meet");
    }

    public boolean isMeetInProgress() {
        return getBooleanProperty("is_meet_in_progress");
    }

    public String getMeetId() {
        return getStringProperty("meet_id");
    }

    public boolean isLocked() {
        return getBooleanProperty("is_locked");
    }

    /** Kept on the device only until it is synced to the server. */
    public boolean isLocalBoard() {
        return getBooleanProperty("is_local");
    }

    public long getUpdatedTime() {
        return getLongProperty("updated_time");
    }

    // A meet is a binder of its own ("is_meet"): its schedule, its host and its members are the binder's.

    /** The scheduled start: "start_time" (a meet started without a schedule has its start time there too). */
    public long getStartTime() {
        return getLongProperty("start_time");
    }

    public long getEndTime() {
        return getLongProperty("end_time");
    }

    public long getScheduledStartTime() {
        return getStartTime();
    }

    public long getScheduledEndTime() {
        return getEndTime();
    }

    /** When the live meet began and ended (0 = not yet). */
    public long getMeetStartedTime() {
        return getLongProperty("started_time");
    }

    public long getMeetEndedTime() {
        return getLongProperty("ended_time");
    }

    public boolean isMeetStarted() {
        // Only a positive time counts as started.
        return getMeetStartedTime() > 0;
    }

    public boolean isMeetEnded() {
        return getMeetEndedTime() > 0;
    }

    public boolean isEnded() {
        return isMeetEnded();
    }

    /** 1 scheduled, 2 in progress, 3 ended. */
    public int getMeetStatus() {
        // Ended wins over started: started 100, ended 200 gives 3.
        return isMeetEnded() ? 3 : isMeetStarted() ? 2 : 1;
    }

    /** The meet has a schedule on the server (an instant meet has none). */
    public boolean isSaved() {
        // A start time of 0 or less means no schedule.
        return getStartTime() > 0;
    }

    public String getAgenda() {
        return getStringProperty("agenda");
    }

    public String getLocation() {
        return getStringProperty("location");
    }

    /** The id of the time zone the host scheduled the meet in. */
    public String getTimeZone() {
        return getStringProperty("timezone");
    }

    /** The meet's recurrence as an iCalendar RRULE ("FREQ=WEEKLY;UNTIL=..."); null for a one-time meet. */
    public String getRecurrenceRule() {
        return getStringProperty("recurrence");
    }

    public boolean isRecurring() {
        // An empty rule counts as one-time, like a missing one.
        return !TextUtils.isEmpty(getRecurrenceRule());
    }

    /** Imported from an outside calendar; such meets keep the outside series' schedule. */
    public boolean isExternal() {
        return getBooleanProperty("is_external");
    }

    /** The series' schedule: one stored meet is its own series here. */
    public UserBinder getSchedule() {
        return this;
    }

    public boolean isAutoRecord() {
        return getBooleanProperty("auto_record");
    }

    /** A meet going on now: its members may join it. */
    public boolean isJoinable() {
        // Needs all three: a meet, begun, and not ended.
        return isMeet() && isMeetStarted() && !isMeetEnded();
    }

    /** The meet's flow: the item of its binder that the server made for the meet ("flow" names it). */
    public BinderFlow getBinderFlow() {
        BinderFlow flow = new BinderFlow();
        flow.setBinderId(getBinderId());
        // The id is not checked, so a missing "flow" gives a flow with a null id.
        flow.setId(getStringProperty("flow"));
        return flow;
    }

    /** The signed-in user hosts the meet. */
    public boolean isHost() {
        String host = getStringProperty("host");
        // Null-safe: with no host set, nobody hosts.
        return host != null && host.equals(client.getUserId());
    }

    public String getBoardId() {
        return getBinderId();
    }

    /** The sequence of the last feed the signed-in user has read here (their member item's "read_sequence"). */
    public long getChatInfo() {
        // The member item is the item of the user's id in the binder's object; nothing read gives
        // the store's default.
        return client.getStore().getLongProperty(getBinderId(), client.getUserId(), "read_sequence");
    }

    /** The feeds others sent after the last one the signed-in user read. */
    public int getUnreadFeedCount() {
        int count = 0;
        long read = getChatInfo();
        // Walks every feed in the store on each call.
        for (DataNode node : list(client, getBinderId(), null, "feeds")) {
            Feed feed = Feed.create(node.getString("id"), getBinderId());
            // Strictly after the read one, and only others' feeds: read 5, others' feeds 4..7
            // count 2.
            count += feed.getFeedSequence() > read && !feed.isActorMyself() ? 1 : 0;
        }
        return count;
    }

    /** The signed-in user was invited and has not joined yet. */
    public boolean isPending() {
        // Constant-first: a missing status is not pending.
        return "PENDING".equals(client.getStore().getStringProperty(getBinderId(), client.getUserId(), "status"));
    }

    /** Routes its clients to an agent. */
    public boolean isAcd() {
        return getBooleanProperty("is_acd");
    }

    public String getDescription() {
        return getStringProperty("description");
    }

    /** The link that opens the meet. */
    public String getMeetUrl() {
        return getStringProperty("meet_url");
    }
}
