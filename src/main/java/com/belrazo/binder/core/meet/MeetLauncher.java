package com.belrazo.binder.core.meet;

import android.net.Uri;

import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.mepwl.meet.HandleJoinMeetActivity;

/**
 * Opens a meet by its link.
 */
public final class MeetLauncher {

    private MeetLauncher() {
    }

    /** The link (MeetManager.getMeetLink) joins the meet, or opens it when it is the running one. */
    public static void openMeetUrl(String url) {
        // Started from the current activity. Uri.parse does not check the link, so a malformed url
        // goes through as it is.
        HandleJoinMeetActivity.start(AppResources.getCurrentActivity(), Uri.parse(url), null, null, false);
    }
}
