/*
 * Presenter for the verification-code screen, bound at creation to either an email address or a
 * phone number, plus a QR token. verifyCode and resendCode call the matching LoginInteractor
 * method for whichever contact is non-empty and show progress first. Their callbacks hide the
 * progress and drive the VerifyCodeView. Callbacks that arrive while no view is attached are
 * dropped.
 */
package com.belrazo.mepwl.password;

import android.text.TextUtils;

import com.belrazo.binder.core.mvp.MvpPresenterBase;
import com.belrazo.binder.interactor.auth.LoginInteractor;
import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.model.entity.UserSummary;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

final class VerifyCodePresenterImpl extends MvpPresenterBase<VerifyCodeView, Void>
        implements VerifyCodePresenter {
  private static final String TAG = VerifyCodePresenterImpl.class.getSimpleName();

  /**
   * Each factory method sets one of email and phone and leaves the other null; that choice selects
   * every interactor call.
   */
  private final String email;
  private final String phone;
  /**
   * Sent only with resend requests, not with verification.
   */
  private final String qrToken;

  /**
   * Built at construction, unlike SetNewPasswordPresenterImpl, so it can be used before any view is
   * attached.
   */
  private final LoginInteractor loginInteractor =
          InteractorFactory.getInstance().makeLoginInteractor();

  private VerifyCodePresenterImpl(String email, String phone, String qrToken) {
    this.email = email;
    this.phone = phone;
    this.qrToken = qrToken;
  }

  @Override
  public void initialize(Void arg) {}

  @Override
  public void resendCode() {
    if (view != null) {
      view.showProgress();
    }

    ResultCallback<Void> resendCallback =
            new ResultCallback<Void>() {
              @Override
              public void onCompleted(Void aVoid) {
                if (view == null) {
                  return;
                }
                view.hideProgress();
                view.clearCodeInput();

                // canResend returns true in every case, so a successful resend always restarts the
                // countdown.
                boolean result = canResend();
                if (result) {
                  view.startResendCountdown();
                } else {
                  view.showResendButton();
                }
              }

              @Override
              public void onError(int errorCode, String errorMsg) {
                if (view == null) {
                  return;
                }
                view.hideProgress();

                // Only the no-connection code gets its own dialog; any other failure gets the
                // generic one. After the dialog, the input is cleared and the resend button
                // restored.
                if (errorCode == Response.ERROR_NO_CONNECTION) {
                  view.showNoInternetError();
                } else {
                  view.showGenericError();
                }

                view.clearCodeInput();
                view.showResendButton();
              }
            };

    // Email wins when both are non-empty; with neither, no request is sent.
    if (!TextUtils.isEmpty(email)) {
      loginInteractor.sendEmailVerificationCode(
              email, qrToken, resendCallback);
    } else if (!TextUtils.isEmpty(phone)) {
      loginInteractor.sendPhoneVerificationCode(
              phone, qrToken, resendCallback);
    }
  }

  @Override
  public boolean canResend() {
    // Always true, so the fragment takes its countdown branches and never the branches that only
    // re-enable the resend button.
    return true;
  }

  @Override
  public void cleanup() {
    super.cleanup();
  }

  /**
   * The constructor is private, so these factories are the only way to build an instance.
   */
  static VerifyCodePresenterImpl withEmail(String email, String qrToken) {
    return new VerifyCodePresenterImpl(email, null, qrToken);
  }

  static VerifyCodePresenterImpl withPhone(String number, String qrToken) {
    return new VerifyCodePresenterImpl(null, number, qrToken);
  }

  @Override
  public void verifyCode(final String code) {

    if (view != null) {
      view.showProgress();
    }

    ResultCallback<UserSummary> verifyCallback =
            new ResultCallback<UserSummary>() {
              @Override
              public void onCompleted(UserSummary user) {
                Log.d(TAG, "verifyCode() onCompleted, member={}", user);
                if (view != null) {
                  view.hideProgress();
                  view.onVerified(code, user);
                }
              }

              @Override
              public void onError(int errorCode, String errorMsg) {
                Log.w(TAG, "verifyCode() onError, errorCode={}, message={}", errorCode, errorMsg);
                if (view == null) {
                  return;
                }
                view.hideProgress();
                // Input is re-enabled for every error before the specific message is chosen.
                view.enableCodeInput();

                // 400 goes to the incorrect-code message and 2070 to the expired-code message.
                // Both of those view methods call resetCodeInput themselves, which is why only the
                // other two branches call it here.
                if (errorCode == 400) {
                  view.showIncorrectCodeError();
                } else if (errorCode == 2070) {
                  view.showCodeExpired();
                } else if (errorCode == Response.ERROR_NO_CONNECTION) {
                  view.showNoInternetError();
                  view.resetCodeInput();
                } else {
                  view.showGenericError();
                  view.resetCodeInput();
                }
              }
            };

    if (!TextUtils.isEmpty(email)) {

      Log.d(TAG, "verifyCode(), email={}", email);

      loginInteractor.verifyEmailCode(email, code, verifyCallback);
    } else if (!TextUtils.isEmpty(phone)) {
      Log.d(TAG, "verifyCode(), phoneNumber={}", phone);

      loginInteractor.verifyPhoneCode(phone, code, verifyCallback);
    }
  }

  @Override
  public void attachView(VerifyCodeView view) {
    super.attachView(view);
  }

  @Override
  public void detachView() {
    super.detachView();
  }
}
