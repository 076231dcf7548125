package com.belrazo.binder.access;

/**
 * Also told of the meet limits.
 */
public interface LimitAccessListener extends BinderAccessListener {
    void onMeetUsersLimit(String emailOrSessionId, long max);

    /**
     * PlanLimitAlerts reads max as milliseconds and shows it in minutes.
     */
    void onMeetDurationLimit(long max);
}
