/*
 * Operations the code-entry screen calls on its presenter: verify, resend, check resend.
 */
package com.belrazo.mepwl.password;

import com.belrazo.binder.core.mvp.MvpPresenter;

public interface VerifyCodePresenter extends MvpPresenter<VerifyCodeView, Void> {
  void verifyCode(String code);

  void resendCode();

  boolean canResend();
}
