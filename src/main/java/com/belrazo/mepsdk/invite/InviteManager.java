package com.belrazo.mepsdk.invite;

/**
 * Invitations to the signed-in user: whether invite screens ask for a site name. No invitation dialog of its own
 * shows, so none is ever showing or dismissed on pause.
 */
public final class InviteManager {
    /** Whether invite screens ask for a site name. */
    public static boolean siteNameEnabled;

    /**
     * One shared instance; siteNameEnabled is static and shared by every caller.
     */
    private static final InviteManager instance = new InviteManager();

    private InviteManager() {
    }

    public static InviteManager getInstance() {
        return instance;
    }

    /**
     * Always false, since this class shows no dialog.
     */
    public boolean isShowing() {
        return false;
    }

    public void onPause() {
    }
}
