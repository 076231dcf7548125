package com.belrazo.mepsdk.invite;

import android.app.Dialog;

/**
 * Shows invitations to the signed-in user, one dialog at a time.
 */
public final class InviteManager {
    /** Whether invite screens ask for a site name. */
    public static boolean siteNameEnabled;

    private static final InviteManager instance = new InviteManager();

    private Dialog dialog;

    private InviteManager() {
    }

    public static InviteManager getInstance() {
        return instance;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /** The invitation dialog belongs to the paused screen, so it goes away with it. */
    public void onPause() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
