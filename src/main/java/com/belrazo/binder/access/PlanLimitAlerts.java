/*
 * Turns each plan limit the server reports into an alert over the screen in front, and is the
 * listener BinderAccess hands out. It covers both the binder limits and the meet limits of
 * LimitAccessListener. Each callback picks a string resource and passes it to show, which formats
 * it and puts up the dialog.
 */
package com.belrazo.binder.access;

import android.app.Activity;

import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.common.framework.R;

/**
 * The app's listener of plan limits: tells the user which limit was reached, in an alert over the screen shown.
 */
class PlanLimitAlerts implements LimitAccessListener {

    /**
     * With no current activity the limit goes untold; args fill the string's format placeholders
     * through getString.
     */
    private static void show(int message, Object... args) {
        Activity screen = AppResources.getCurrentActivity();
        if (screen != null) {
            MXAlertDialog.show(screen, screen.getString(message, args), null);
        }
    }

    @Override
    public void onSessionUsersLimit(long max) {
        // Gives the same message as onMeetUsersLimit, and the max is not shown.
        show(R.string.The_meet_has_more_participants_than_your_plan_allows);
    }

    @Override
    public void onBoardUsersLimit() {
        show(R.string.The_binder_has_as_many_members_as_your_plan_allows);
    }

    @Override
    public void onBoardHistoryLimit(long max) {
        show(R.string.Older_messages_are_past_your_plan_s_history);
    }

    @Override
    public void onMeetUsersLimit(String emailOrSessionId, long max) {
        show(R.string.The_meet_has_more_participants_than_your_plan_allows);
    }

    @Override
    public void onMeetDurationLimit(long max) {
        // Dividing by 60000 turns milliseconds into whole minutes, truncating: 2700000 gives 45,
        // and 90500 gives 1.
        show(R.string.Meets_may_last_up_to_minutes_on_your_plan, max / 60000);
    }
}
