package com.belrazo.mepwl.password;

import com.belrazo.binder.core.mvp.MvpView;
import com.belrazo.binder.ui.vo.PasswordRule;

import java.util.List;

/**
 * Screen that collects a new password after a verification code has been accepted.
 */
public interface SetNewPasswordView extends MvpView {
    /**
     * Show an error message
     */
    void showError(int errorCode, String message);

    /**
     * Called when password has been reset(new password set) successfully
     */
    void onPasswordReset();

    /**
     * Show the password rules UI, get the rule list from {@link SetNewPasswordPresenter#onResetComplete()}
     */
    void showPasswordRules(List<PasswordRule> rules);
}
