package com.belrazo.mepwl.onboarding.unlocking;

/**
 * The onboarding screen as its SSO presenter drives it.
 */
public interface OnBoardingView {

    void onOrgIdReceived(String orgId);

    void onSsoLoginUrlRequested();

    void showError(String error);

    void showProgress();

    void hideProgress();

    /** The user signed in through the identity provider; the session is being set up. */
    void onSsoAuthRequired(String idpId, String idpName);

    void onSsoLoginSuccess(String idpId, String idpName);

    void onSsoStatusChanged(int status, boolean pending);

    void onSsoFinished(boolean autoLogin);
}
