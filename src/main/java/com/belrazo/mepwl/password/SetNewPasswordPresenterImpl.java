/*
 * Backs the new-password screen by fetching the server's password rules and turning them into
 * PasswordRule objects for the view. It also submits the new password together with the account
 * and verification code. Both calls go through a LoginInteractor that attachView creates, so
 * attachView must run before onResetComplete or setNewPassword. Results arrive asynchronously and
 * reach the view only while one is attached.
 */
package com.belrazo.mepwl.password;

import com.belrazo.binder.core.mvp.MvpPresenterBase;
import com.belrazo.binder.interactor.auth.LoginInteractor;
import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.vo.PasswordRule;
import com.belrazo.isdk.protocol.ResponseData;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SetNewPasswordPresenterImpl extends MvpPresenterBase<SetNewPasswordView, Void>
        implements SetNewPasswordPresenter {

  /**
   * Null until attachView; both request methods dereference it.
   */
  private LoginInteractor loginInteractor;

  @Override
  public void onResetComplete() {
    // Requests the password rules and builds the list in a fixed order: character, lowercase,
    // uppercase, digit, special.
    loginInteractor.fetchPasswordRules(
        new ResultCallback<ResponseData>() {
          @Override
          public void onCompleted(ResponseData response) {
            // A null response leaves the view untouched, and onError below is empty, so in those
            // cases the view never receives rules.
            if (response != null) {
              // Only counts above zero become rules; for example, a response with character 8,
              // lowercase 0 and digit 1 yields [character 8, digit 1].
              List<PasswordRule> rules = new ArrayList<>();
              if (response.has("character")) {
                PasswordRule characterRule =
                        new PasswordRule("character", response.getInt("character"));
                if (characterRule.getCount() > 0) {
                  rules.add(characterRule);
                }
              }

              if (response.has("lowercase")) {
                PasswordRule lowercaseRule =
                        new PasswordRule("lowercase", response.getInt("lowercase"));
                if (lowercaseRule.getCount() > 0) {
                  rules.add(lowercaseRule);
                }
              }

              if (response.has("uppercase")) {
                PasswordRule uppercaseRule =
                        new PasswordRule("uppercase", response.getInt("uppercase"));
                if (uppercaseRule.getCount() > 0) {
                  rules.add(uppercaseRule);
                }
              }

              if (response.has("digit")) {
                PasswordRule digitRule =
                        new PasswordRule("digit", response.getInt("digit"));
                if (digitRule.getCount() > 0) {
                  rules.add(digitRule);
                }
              }

              // The special rule needs both keys and a non-empty special_characters string; a
              // positive count with no characters is dropped.
              if (response.has("special") && response.has("special_characters")) {
                String specialCharacters = response.getString("special_characters");
                if (!StringUtils.isEmpty(specialCharacters)) {
                  PasswordRule specialRule =
                          new PasswordRule(
                                  "special",
                                  response.getInt("special"),
                                  response.getString("special_characters"));
                  if (specialRule.getCount() > 0) {
                    rules.add(specialRule);
                  }
                }
              }

              // The view can be detached by the time the response arrives, so it is checked here
              // rather than before the request.
              if (view != null) {
                view.showPasswordRules(rules);
              }
            }
          }

          @Override
          public void onError(int errorCode, String errorMessage) {}
        });
  }

  @Override
  public void setNewPassword(String account, String verificationCode, String password) {

    Log.d("SetNewPasswordPresenter", "resetPassword()");

    // Progress is shown before the request and hidden in both callbacks below.
    if (view != null) {
      view.showProgress();
    }

    loginInteractor.resetPassword(
        account,
        verificationCode,
        password,
        new ResultCallback<Void>() {
          @Override
          public void onCompleted(Void o) {
            Log.d("SetNewPasswordPresenter", "resetPassword onCompleted");

            if (view != null) {
              view.hideProgress();
              view.onPasswordReset();
            }
          }

          @Override
          public void onError(int errorCode, String message) {
            Log.e(
                "SetNewPasswordPresenter",
                "resetPassword onError, errorCode={}, message={}",
                errorCode,
                message);
            if (view != null) {
              view.hideProgress();
              // The raw error code is passed on so the view can choose its no-connection wording.
              view.showError(errorCode, message);
            }
          }
        });
  }

  @Override
  public void initialize(Void param) {}

  @Override
  public void attachView(SetNewPasswordView view) {
    super.attachView(view);
    loginInteractor = InteractorFactory.getInstance().makeLoginInteractor();
  }
}
