package com.belrazo.mepsdk.invite;

import android.net.Uri;

/**
 * A meeting the user asked to join before signing in, joined once the sign-in completes.
 */
public final class PendingMeetInfo {
    /**
     * One instance for the process.
     */
    private static final PendingMeetInfo instance = new PendingMeetInfo();

    private Uri meetUri;
    private String userId;
    private String tag;

    private PendingMeetInfo() {
    }

    public static PendingMeetInfo getInstance() {
        return instance;
    }

    /**
     * Only meetUri decides; userId and tag are not checked.
     */
    public boolean hasPendingMeet() {
        return meetUri != null;
    }

    public Uri getMeetUri() {
        return meetUri;
    }

    public String getUserId() {
        return userId;
    }

    public String getTag() {
        return tag;
    }
}
