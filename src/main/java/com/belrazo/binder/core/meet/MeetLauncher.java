package com.belrazo.binder.core.meet;

import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.common.ChatNavigator;

/**
 * Opens a meet by its link.
 */
public final class MeetLauncher {

    private MeetLauncher() {
    }

    /** Meets open through the navigator. */
    public static void openMeetUrl(String url) {
        ChatNavigator.openMeet(AppResources.getCurrentActivity(), null, null);
    }
}
