package com.belrazo.binder.access;

/**
 * Told when the user hits a limit of the organization's plan.
 */
public interface BinderAccessListener {
    void onSessionUsersLimit(long max);

    /**
     * The one call that is given no maximum.
     */
    void onBoardUsersLimit();

    void onBoardHistoryLimit(long max);
}
