package com.belrazo.mepwl.register;

import com.belrazo.binder.core.base.BasePresenter;

/**
 * Sign-up steps: request a code, verify it, then register or set the password and sign in.
 */
interface RegistrationContract extends BasePresenter<RegistrationView, Void> {

    boolean isEmailLoginEnabled();

    boolean isPhoneLoginEnabled();

    boolean isUseEmail();

    /** The binder joined through the invite, opened after sign-up; null when none. */
    String getToken();

    void requestCodeByEmail(String email);

    void requestCodeByPhone(String phone);

    /** Sends the code again. */
    void finishLogin();

    void verifyCode(String code);

    /**
     * Takes the code first and the password last, unlike register, which starts with the password;
     * keep the argument order straight at call sites.
     */
    void resetPassword(String code, String firstName, String lastName, String password, String clientId);

    void register(String password, String firstName, String lastName, String clientId);
}
