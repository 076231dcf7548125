/*
 * Declares the calls the login presenter makes back into its screen: showing errors, finishing a
 * login with or without saving credentials, and SSO hand-offs.
 */
package com.belrazo.mepwl.login;

import com.belrazo.binder.common.mvp.BaseView;

/**
 * A login view interface
 */
public interface LoginView extends BaseView {

    /**
     * Show the login error
     */
    void showLoginError(int errorCode, boolean isHandleErrorForPhoneLogin);

    void performLogin(boolean saveCredentials);

    void openSsoLogin();

    void handleSsoLogin(String userId, String idToken);

    void handleTokenLogin(String userId, String idToken);
}
