package com.belrazo.mepwl.onboarding.unlocking;

/**
 * Signs in from the onboarding screen: learns the organization once connected, and logs in with
 * an identity provider's token or with an id and secret. An empty baseDomain means the current
 * site.
 */
public interface SsoPresenter {

    void setBaseDomain(String baseDomain);

    void attachView(OnBoardingView view);

    /**
     * This detaches the view, and results that arrive later are dropped.
     */
    void cleanup();

    void onNetworkConnected();

    /**
     * On a 401 the view is asked to reopen the provider's sign-in page instead of showing an
     * error.
     */
    void login(String baseDomain, String userId, String token, boolean autoLogin);

    void loginWithClientId(String baseDomain, String id, String secret, String clientId,
            boolean autoLogin);

    /**
     * force goes to the account login; loginWithClientId always passes true.
     */
    void autoLoginWithClientId(String baseDomain, String id, String secret, String clientId,
            boolean autoLogin, boolean force);
}
