package com.belrazo.mepwl.onboarding.unlocking;

/**
 * The onboarding screen as its SSO presenter drives it.
 */
public interface OnBoardingView {

    /**
     * The organization's id, sent once the presenter has fetched it after connecting.
     */
    void onOrgIdReceived(String orgId);

    /** The user must sign in at the identity provider again (see OnBoardingActivity.openSsoPage). */
    void onSsoLoginUrlRequested();

    /**
     * error is the message the server returned.
     */
    void showError(String error);

    void showProgress();

    void hideProgress();

    /** The user signed in through the identity provider; the session is being set up. */
    void onSsoAuthRequired(String idpId, String idpName);

    void onSsoLoginSuccess(String idpId, String idpName);

    /** status: 0 while a sign-in runs (pending), then its result code (200 or the error). */
    void onSsoStatusChanged(int status, boolean pending);

    /**
     * autoLogin is the flag the sign-in was started with.
     */
    void onSsoFinished(boolean autoLogin);
}
