package com.belrazo.binder.model.entity;

/**
 * A participant of a live meet with the audio the meet screens show: joined over the internet (VoIP) or not,
 * muted or not. There is no telephone conference here, so nobody joins by phone.
 */
public class SessionRoster extends ParticipantEntity {

    public enum AudioStatus {
        NONE, JOINED
    }

    public SessionRoster(String meetId, String itemId) {
        super(meetId, itemId);
    }

    public String getId() {
        return getParticipantId();
    }

    public String getUniqueId() {
        // The email stands for the unique id, so it is null for anonymous participants.
        return getEmail();
    }

    public String getFirstName() {
        return getStringProperty("first_name");
    }

    public String getLastName() {
        return getStringProperty("last_name");
    }

    public String getEmail() {
        return getStringProperty("email");
    }

    public boolean isAnonymous() {
        // No email means anonymous.
        return getStringProperty("email") == null;
    }

    public boolean isDialInUser() {
        return getBooleanProperty("telephony");
    }

    public AudioStatus getAudioStatus() {
        // Joined when either VoIP audio or the "telephony" flag is on.
        return isVoipJoined() || isTelephonyJoined() ? AudioStatus.JOINED : AudioStatus.NONE;
    }

    public boolean isVoipJoined() {
        return getBooleanProperty("audio");
    }

    public boolean isVoipMuted() {
        return getBooleanProperty("muted");
    }

    public MuteState getVoipMuteState() {
        return isVoipMuted() ? MuteState.Mute : MuteState.Unmute;
    }

    public boolean isTelephonyJoined() {
        // Telephony counts as joined whenever the participant is marked dial-in.
        return isDialInUser();
    }

    public boolean isTelephonyMuted() {
        // Muted by phone only when dial-in and "muted" are both set.
        return isDialInUser() && isVoipMuted();
    }
}
