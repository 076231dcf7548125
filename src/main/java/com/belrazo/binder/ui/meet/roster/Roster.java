/*
 * Holds one meeting participant's display state: identity, role flags, mute, block, video start
 * and video size. It is seeded from a ParticipantEntity and then updated through setters. Views
 * compare snapshots with isEquivalentTo to skip redundant refreshes. copyFrom overwrites every
 * field from another instance, and endsWithParticipantId gives a looser identity match by id
 * suffix.
 */
package com.belrazo.binder.ui.meet.roster;

import com.belrazo.binder.model.entity.ParticipantEntity;
import com.belrazo.meetsdk.Document;

public class Roster {
    private String participantId;

    private boolean myself;

    private boolean presenter;

    private boolean host;

    private boolean blocked;

    private boolean audioMuted;

    private boolean videoStarted;

    private String name;

    private Document.DocumentOption videoSize;

    /**
     * True when this id ends with the other's id, e.g. "abc-42" against "42". False if either
     * roster or either id is null. Not symmetric: swapping the two rosters can change the result.
     */
    public boolean endsWithParticipantId(Roster other) {
        if (other == null)
            return false;
        String me = this.getParticipantId();
        String him = other.getParticipantId();
        if (me == null || him == null) {
            return false;
        }
        return me.endsWith(him);
    }

    /**
     * Compares field by field. Two null ids or two null names count as equal, and video sizes must
     * be both null or match in width and height. The myself flag is not compared.
     */
    public boolean isEquivalentTo(Roster other) {
        if (other == null) {
            return false;
        }

        if (participantId == null) {
            if (other.getParticipantId() != null) {
                return false;
            }
        } else {
            if (!participantId.equals(other.getParticipantId()))
                return false;
        }

        if (name == null) {
            if (other.getName() != null) {
                return false;
            }
        } else {
            if (!name.equals(other.getName())) {
                return false;
            }
        }

        Document.DocumentOption itsVideoSize = other.getVideoSize();
        if (videoSize != null && itsVideoSize != null) {
            if ((videoSize.width != itsVideoSize.width) || (videoSize.height != itsVideoSize.height)) {
                return false;
            }
        } else if (videoSize != null || itsVideoSize != null) {
            return false;
        }

        return (videoStarted == other.isVideoStarted() &&
                blocked == other.isBlocked() &&
                audioMuted == other.isAudioMuted() &&
                host == other.isHost() &&
                presenter == other.isPresenter());
    }

    /**
     * Assigns every field, including myself, from other. The video size reference is assigned, so
     * both rosters point at the same DocumentOption object. Throws NullPointerException if other
     * is null.
     */
    public void copyFrom(Roster other) {
        this.videoStarted = other.isVideoStarted();
        this.host = other.isHost();
        this.presenter = other.isPresenter();
        this.myself = other.isMyself();
        this.participantId = other.getParticipantId();
        this.audioMuted = other.isAudioMuted();
        this.blocked = other.isBlocked();
        this.name = other.getName();
        this.videoSize = other.getVideoSize();
    }

    public boolean isAudioMuted() {
        return audioMuted;
    }

    public boolean isHost() {
        return host;
    }

    public boolean isMyself() {
        return myself;
    }

    public boolean isPresenter() {
        return presenter;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isVideoStarted() {
        return videoStarted;
    }

    @Override
    public String toString() {
        return getName() + ":" + getParticipantId() +
                " videoStart=" + isVideoStarted() +
                " isBlocked=" + isBlocked() +
                " isPresenter=" + isPresenter();
    }

    /**
     * Refreshes only the host and presenter flags, leaving mute, block, video and name untouched.
     */
    public void updateRole(ParticipantEntity p) {
        this.host = p.isHost();
        this.presenter = p.isPresenter();
    }

    /**
     * Audio mute and blocked start false and video size starts null. They change only through
     * their setters or copyFrom.
     */
    public Roster(ParticipantEntity p) {
        videoStarted = p.isVideoOn();
        name = p.getName();
        host = p.isHost();
        presenter = p.isPresenter();
        myself = p.isMyself();
        participantId = p.getParticipantId();
    }

    public String getName() {
        return name;
    }

    public void setAudioMuted(boolean mute) {
        audioMuted = mute;
    }

    public void setVideoSize(Document.DocumentOption size) {
        videoSize = size;
    }

    public void setVideoStarted(boolean start) {
        videoStarted = start;
    }

    public Document.DocumentOption getVideoSize() {
        return videoSize;
    }

    public String getParticipantId() {
        return participantId;
    }

    public void setBlocked(boolean block) {
        blocked = block;
    }
}
