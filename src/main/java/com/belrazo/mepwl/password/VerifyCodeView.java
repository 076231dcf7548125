/*
 * Callbacks VerifyCodePresenterImpl uses to drive the code-entry screen: error messages, input
 * resets, the resend countdown and button, and successful verification.
 */
package com.belrazo.mepwl.password;

import com.belrazo.binder.core.mvp.MvpView;
import com.belrazo.binder.model.entity.UserSummary;

public interface VerifyCodeView extends MvpView {
  void showResendButton();

  void showIncorrectCodeError();

  void resetCodeInput();

  void clearCodeInput();

  void showGenericError();

  void onVerified(String verificationCode, UserSummary user);

  void showNoInternetError();

  void showCodeExpired();

  void startResendCountdown();

  void enableCodeInput();
}
