/*
 * Callbacks through which the sign-up presenter drives the screen: reporting a sent code, showing
 * the password rules, flagging verification errors, loading the user, and moving on to account
 * creation or onboarding. It also extends the back-press hook, so the screen can take a back press
 * itself.
 */
package com.belrazo.mepwl.register;

import com.belrazo.binder.core.base.BaseView;
import com.belrazo.binder.model.entity.UserSummary;
import com.belrazo.binder.ui.vo.PasswordRule;
import com.belrazo.mepwl.password.BackPressHandler;

import java.util.List;

/**
 * The sign-up screen as the presenter drives it.
 */
interface RegistrationView extends BaseView, BackPressHandler {

    /** No connection: the screen closes. */
    void onDismissed();

    void showErrorDialog();

    void showNoInternetDialog();

    void onCodeSent();

    void setPasswordRules(List<PasswordRule> rules);

    void clearVerifyErrors();

    void showResendButton();

    void startResendCountdown();

    /** 100 wrong code, 200 expired code, 0 other. */
    void onVerifyError(int errorType);

    void onUserInfoLoaded(UserSummary user);

    void showAccountInactive(boolean isPhoneNumber);

    void showAccountExists(String email, String phone);

    void createAccount();

    void openOnBoardingFromNav();
}
