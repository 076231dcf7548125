/*
 * Presenter contract for the last step: it submits the account, verification code and new
 * password, and signals when the reset completes.
 */
package com.belrazo.mepwl.password;

import com.belrazo.binder.core.base.BasePresenter;

public interface SetNewPasswordPresenter extends BasePresenter<SetNewPasswordView, Void> {

    void setNewPassword(String account, String code, String password);

    void onResetComplete();

}
