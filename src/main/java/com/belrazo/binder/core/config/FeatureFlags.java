/*
 * Answers feature switches from boolean resources, and a run-time override takes the place of the
 * resource value. A single eager instance holds the override map. Each static meet accessor reads
 * through that instance, so an override set through getInstance is seen by all of them. Reads and
 * writes of the map are synchronized on that instance.
 */
package com.belrazo.binder.core.config;

import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.common.framework.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's feature switches: each is an R.bool value, unless it was turned off at run time.
 * There is one instance, so a switch turned off here is off for every reader.
 */
public final class FeatureFlags {
    private static final FeatureFlags instance = new FeatureFlags();

    /**
     * Keyed by the R.bool id. An entry holds the run-time value and hides the resource for that
     * id.
     */
    private final Map<Integer, Boolean> overrides = new HashMap<>();

    private FeatureFlags() {
    }

    public static FeatureFlags getInstance() {
        return instance;
    }

    /**
     * An override of false wins over a resource of true, and an override of true turns on a switch
     * the resource leaves off. With no entry, the resource is read from the app context on each
     * call.
     */
    public synchronized boolean isEnabled(int boolRes) {
        Boolean value = overrides.get(boolRes);
        return value != null ? value : AppResources.getAppContext().getResources().getBoolean(boolRes);
    }

    /**
     * Gives the same answer as isEnabled under another name.
     */
    public boolean getBoolean(int boolRes) {
        return isEnabled(boolRes);
    }

    /**
     * Stores false as the override. It lasts only while the process runs, since the map is held in
     * memory.
     */
    public void disable(int boolRes) {
        set(boolRes, false);
    }

    /** Turns a switch on or off at run time, over its resource value. */
    public synchronized void set(int boolRes, boolean enabled) {
        // A second call for the same id replaces the first value.
        overrides.put(boolRes, enabled);
    }

    // The live meet's switches.

    public static boolean isCallIdEnabled() {
        // Each static accessor from here on reads one meet switch through the shared instance, so
        // set and disable on it change what they return.
        return instance.isEnabled(R.bool.meet_call_id);
    }

    public static boolean isSaveMeetFilesEnabled() {
        return instance.isEnabled(R.bool.meet_save_files);
    }

    public static boolean isSharePagesEnabled() {
        return instance.isEnabled(R.bool.meet_share_pages);
    }

    public static boolean isShareScreenEnabled() {
        return instance.isEnabled(R.bool.meet_share_screen);
    }

    public static boolean isVideoEnabled() {
        return instance.isEnabled(R.bool.meet_video);
    }

    public static boolean isAutoShareDocument() {
        return instance.isEnabled(R.bool.meet_auto_share_document);
    }

    public static boolean isAutoShareWhiteboard() {
        return instance.isEnabled(R.bool.meet_auto_share_whiteboard);
    }

    public static boolean isAutoJoinVoip() {
        return instance.isEnabled(R.bool.meet_auto_join_voip);
    }

    public static boolean isAutoStartVideo() {
        return instance.isEnabled(R.bool.meet_auto_start_video);
    }

    public static boolean isAutoSpeaker() {
        return instance.isEnabled(R.bool.meet_auto_speaker);
    }

    public static boolean isVoipEnabled() {
        return instance.isEnabled(R.bool.meet_voip);
    }

    public static boolean isDialInEnabled() {
        return instance.isEnabled(R.bool.meet_dial_in);
    }

    public static boolean isSelfUnmuteAllowed() {
        return instance.isEnabled(R.bool.meet_self_unmute);
    }

    public static boolean isHostInviteEnabled() {
        return instance.isEnabled(R.bool.meet_host_invite);
    }

    public static boolean isAttendeeInviteEnabled() {
        return instance.isEnabled(R.bool.meet_attendee_invite);
    }

    public static boolean isParticipantListEnabled() {
        return instance.isEnabled(R.bool.meet_participant_list);
    }

    public static boolean isRecordingEnabled() {
        return instance.isEnabled(R.bool.meet_recording);
    }

    public static boolean isRecordingRestricted() {
        return instance.isEnabled(R.bool.meet_recording_restricted);
    }

    public static boolean isCopyLinkEnabled() {
        return instance.isEnabled(R.bool.meet_copy_link);
    }

    public static boolean isSmsLinkEnabled() {
        return instance.isEnabled(R.bool.meet_sms_link);
    }

    public static boolean isPeerStatusEnabled() {
        return instance.isEnabled(R.bool.meet_peer_status);
    }
}
