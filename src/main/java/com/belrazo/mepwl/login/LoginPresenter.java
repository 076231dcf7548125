package com.belrazo.mepwl.login;

import com.belrazo.binder.common.mvp.BasePresenter;

/**
 * A Presenter interface for login page
 */
public interface LoginPresenter extends BasePresenter<LoginView, String> {

    /**
     * Sign in with an email address
     *
     * @param siteName The valid site name
     * @param email    The user email
     * @param password The user password
     * @param clientId The client id
     */
    void signInWithEmail(String siteName, String email, String password, String clientId, boolean async,
           boolean force);

    /**
     * Sign in with a phone number
     *
     * @param siteName The valid site name
     * @param phone    The phone number
     * @param password The user password
     * @param clientId The client id
     */
    void signInWithPhone(String siteName, String phone, String password, String clientId, boolean async);

    /**
     * Sign in with SSO
     *
     * @param siteName  The valid site name
     * @param userId    The 3rd Platform user id
     * @param authToken The auth token
     */
    void signInWithSso(String siteName, String userId, String authToken, boolean async);

    /**
     * Get the LoginTarget
     *
     * @return LoginTarget
     */
    LoginTarget getLoginTarget();

    /**
     * Decides which side of the email/phone switch is selected when neither an email nor a phone
     * was passed in.
     */
    boolean isPhoneDefault();

    /**
     * When false the fragment hides the email/phone switch and always takes the email path.
     */
    boolean isPhoneLoginAllowed();

}
