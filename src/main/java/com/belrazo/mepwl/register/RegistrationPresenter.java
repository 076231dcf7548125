/*
 * Drives a user through contact verification and account setup: it sends a verification code by
 * email or phone, checks the entered pin, loads password rules, and then resets a password or
 * registers a new user before logging in through SdkAccount. Which channel is used comes from the
 * useEmail, email and phone fields, which are set by a constructor or by
 * requestCodeByEmail/requestCodeByPhone and then read by finishLogin, verifyCode and
 * resetPassword. Each network result reaches the UI only through the view field. Every callback
 * checks that field for null, so results that arrive after cleanup are dropped. attachView must
 * come first for any result to be shown, and each call to it starts a password-rule fetch.
 */
package com.belrazo.mepwl.register;

import android.text.TextUtils;

import com.belrazo.binder.interactor.auth.LoginInteractor;
import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.UserSummary;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.vo.PasswordRule;
import com.belrazo.core.CoreSession;
import com.belrazo.isdk.data.PasswordRules;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.mepsdk.invite.GroupJoinLinkHandler;
import com.belrazo.mepsdk.SdkAccount;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for verifying a user and completing the account setup.
 */
class RegistrationPresenter implements RegistrationContract {
    /**
     * Log tag used by the error logging in resetPassword and register.
     */
    private static final String TAG = RegistrationPresenter.class.getSimpleName();

    private final LoginInteractor loginInteractor;
    /**
     * Set by attachView and cleared by cleanup. Callbacks run asynchronously, so each one re-reads
     * this field and skips UI work when it is null.
     */
    private RegistrationView view;

    private String countryCode;
    private String email;
    private String phone;
    /**
     * Chooses email or phone for sending codes, verifying pins and resetting passwords. The second
     * constructor derives it from whether email is empty, and the request methods overwrite it.
     */
    private boolean useEmail;
    /**
     * Only the first constructor sets this. register reads the email and phone from it, and invite
     * handling checks isNewUser on it.
     */
    private UserSummary user;
    /**
     * Sent with every code request and with resetPassword. When it is non-empty after
     * registration, the invite link is handled before createAccount.
     */
    private String binderId;
    /**
     * Stays null unless invite handling reports onJoined for a new user. getToken exposes it.
     */
    private String token;

    /**
     * Registration path: email and phone stay null and useEmail stays false, so register takes its
     * contact details from user instead.
     */
    RegistrationPresenter(String countryCode, UserSummary user, String binderId) {
        this.loginInteractor = InteractorFactory.getInstance().makeLoginInteractor();
        this.countryCode = countryCode;
        this.user = user;
        this.binderId = binderId;
    }

    /**
     * Verification path: for example, email "" with a non-empty phone gives useEmail false, so
     * codes go to the phone. binderId is never set here, so code requests pass null for it.
     */
    RegistrationPresenter(String email, String phone) {
        this.loginInteractor = InteractorFactory.getInstance().makeLoginInteractor();
        this.email = email;
        useEmail = !TextUtils.isEmpty(email);
        this.phone = phone;
    }

    /**
     * Shared by requestCodeByEmail and requestCodeByPhone, which set the channel fields before
     * calling it. It shows progress, then routes the result to onCodeSent or to an error.
     */
    private void requestCode() {
        if (view != null) {
            view.showProgress();
        }
        ResultCallback callback = new ResultCallback<Void>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                    // A lost connection dismisses the screen instead of showing the generic error
                    // dialog.
                    if (errorCode == Response.ERROR_NO_CONNECTION) {
                        view.onDismissed();
                    } else {
                        view.showErrorDialog();
                    }
                }
            }

            @Override
            public void onCompleted(Void aVoid) {
                if (view != null) {
                    view.hideProgress();
                    view.onCodeSent();
                }
            }
        };
        if (useEmail) {
            loginInteractor.sendEmailVerificationCode(email, binderId, callback);
        } else {
            loginInteractor.sendPhoneVerificationCode(phone, binderId, callback);
        }
    }

    /**
     * Converts the server rule set into an ordered list: character, lowercase, uppercase, digit,
     * special. A key that is present but has a count of zero or less is left out. For example,
     * character 8 and digit 0 yields a single character rule. A failed fetch never calls
     * setPasswordRules.
     */
    private void loadPasswordRules() {
        loginInteractor.fetchPasswordRules(new ResultCallback<PasswordRules>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
            }

            @Override
            public void onCompleted(PasswordRules passwordRules) {
                if (passwordRules != null) {
                    List<PasswordRule> rules = new ArrayList<>();
                    PasswordRule rule;
                    if (passwordRules.has("character")) {
                        rule = new PasswordRule("character",
                                passwordRules.getInt("character"));
                        if (rule.getCount() > 0)
                            rules.add(rule);
                    }

                    if (passwordRules.has("lowercase")) {
                        rule = new PasswordRule("lowercase",
                                passwordRules.getInt("lowercase"));
                        if (rule.getCount() > 0)
                            rules.add(rule);
                    }

                    if (passwordRules.has("uppercase")) {
                        rule = new PasswordRule("uppercase",
                                passwordRules.getInt("uppercase"));
                        if (rule.getCount() > 0)
                            rules.add(rule);
                    }

                    if (passwordRules.has("digit")) {
                        rule = new PasswordRule("digit",
                                passwordRules.getInt("digit"));
                        if (rule.getCount() > 0)
                            rules.add(rule);
                    }

                    // The special rule needs both its count and a non-empty special_characters
                    // string. If either is missing, the rule is dropped even when its count is
                    // positive.
                    if (passwordRules.has("special") &&
                            passwordRules.has("special_characters") &&
                            !StringUtils.isEmpty(passwordRules.getString("special_characters"))) {
                        rule = new PasswordRule("special",
                                passwordRules.getInt("special"),
                                passwordRules.getString("special_characters"));
                        if (rule.getCount() > 0)
                            rules.add(rule);
                    }

                    // Runs only for a non-null result, and may pass an empty list when every count
                    // is zero or absent.
                    if (view != null) {
                        view.setPasswordRules(rules);
                    }
                }
            }
        });
    }

    @Override
    public boolean isEmailLoginEnabled() {
        // Reads the organization config from the core session on each call and caches nothing.
        return CoreSession.getInstance().getOrgManager().getOrgConfig().isEmailLoginEnabled();
    }

    @Override
    public boolean isPhoneLoginEnabled() {
        return CoreSession.getInstance().getOrgManager().getOrgConfig().isPhoneLoginEnabled();
    }

    @Override
    public boolean isUseEmail() {
        return useEmail;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public void requestCodeByEmail(String email) {
        // Setting the channel here means later verifyCode and resetPassword calls use the same
        // address the code went to.
        this.useEmail = true;
        this.email = email;
        requestCode();
    }

    @Override
    public void requestCodeByPhone(String phone) {
        this.useEmail = false;
        this.phone = phone;
        requestCode();
    }

    /**
     * Re-sends a code on the current channel. On success, email starts a resend countdown while
     * phone shows the resend button at once. On any error, the resend button is shown and verify
     * errors are cleared.
     */
    @Override
    public void finishLogin() {
        if (view != null) {
            view.showProgress();
        }
        ResultCallback callback = new ResultCallback<Void>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                    if (errorCode == Response.ERROR_NO_CONNECTION) {
                        view.onDismissed();
                    } else {
                        view.showErrorDialog();
                    }
                    view.clearVerifyErrors();
                    view.showResendButton();
                }
            }

            @Override
            public void onCompleted(Void aVoid) {
                if (view != null) {
                    view.hideProgress();
                    view.clearVerifyErrors();
                    if (useEmail) {
                        view.startResendCountdown();
                    } else {
                        view.showResendButton();
                    }
                }
            }
        };
        if (useEmail) {
            loginInteractor.sendEmailVerificationCode(email, binderId, callback);
        } else {
            loginInteractor.sendPhoneVerificationCode(phone, binderId, callback);
        }
    }

    @Override
    public void cleanup() {
        // After this, pending callbacks still complete but touch no UI. attachView must be called
        // again to receive results.
        view = null;
    }

    @Override
    public void verifyCode(String pin) {
        if (view != null) {
            view.showProgress();
        }
        ResultCallback callback = new ResultCallback<UserSummary>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                    // Server code 400 maps to view code 100 and 2070 maps to 200. Every other
                    // failure reports 0, after either dismissing the screen (no connection) or
                    // showing the dialog.
                    if (errorCode == 400) {
                        view.onVerifyError(100);
                    } else if (errorCode == 2070) {
                        view.onVerifyError(200);
                    } else if (errorCode == Response.ERROR_NO_CONNECTION) {
                        view.onDismissed();
                        view.onVerifyError(0);
                    } else {
                        view.showErrorDialog();
                        view.onVerifyError(0);
                    }
                }
            }

            @Override
            public void onCompleted(UserSummary user) {
                if (view != null) {
                    view.hideProgress();
                    // A null or pending user goes to onUserInfoLoaded, with null passed through as
                    // is. An inactive user shows the inactive screen, with true when verification
                    // was by phone. Any other user is treated as an existing account.
                    if (user == null) {
                        view.onUserInfoLoaded(user);
                    } else if (user.isInactive()) {
                        view.showAccountInactive(!useEmail);
                    } else if (user.isPending()) {
                        view.onUserInfoLoaded(user);
                    } else {
                        view.showAccountExists(email, phone);
                    }
                }
            }
        };
        if (useEmail) {
            loginInteractor.verifyEmailCode(email, pin, callback);
        } else {
            loginInteractor.verifyPhoneCode(phone, pin, callback);
        }
    }

    @Override
    public void resetPassword(String userName, String confirmPass, String password,
                              String pin, String inviteCode) {
        if (view != null) {
            view.showProgress();
        }
        // Only the active channel is sent: the phone when useEmail is false, otherwise the email,
        // with the other argument null.
        loginInteractor.resetPassword(useEmail ? null : phone, useEmail ? email : null,
                userName, confirmPass, password, pin, binderId, new ResultCallback<Void>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
                if (view != null) {
                    view.hideProgress();
                    if (errorCode == Response.ERROR_NO_CONNECTION) {
                        view.onDismissed();
                    } else {
                        view.showErrorDialog();
                    }
                }
            }

            @Override
            public void onCompleted(Void aVoid) {
                // Reset success is not the end of the flow. The same contact, pin and inviteCode
                // are then used to log in through SdkAccount, and createAccount runs only after
                // that second call succeeds.
                ApiCallback callback = new ApiCallback<Void>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (view != null) {
                            view.hideProgress();
                            if (errorCode == Response.ERROR_NO_CONNECTION) {
                                view.onDismissed();
                            } else {
                                view.showErrorDialog();
                            }
                        }
                    }

                    @Override
                    public void onCompleted(Void aVoid) {
                        if (view != null) {
                            view.hideProgress();
                            view.createAccount();
                        }
                    }
                };
                if (useEmail) {
                    SdkAccount.signIn(email, pin, inviteCode, true, callback);
                } else {
                    SdkAccount.login(phone, pin, inviteCode, true, callback);
                }
            }
        });
    }

    /**
     * Registers using the contact details held by user rather than the channel fields. On success
     * it logs in with the chosen password, then either processes the invite (non-empty binderId)
     * or goes straight to createAccount.
     */
    @Override
    public void register(String password, String firstName, String lastName,
                         String inviteCode) {
        // These locals shadow the email and phone fields, so useEmail and the field values play no
        // part in registration.
        String email = user.getEmail();
        String phone = user.getPhoneNumber();
        ResultCallback callback = new ResultCallback<Void>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
                if (view != null) {
                    view.hideProgress();
                    if (errorCode == Response.ERROR_NO_CONNECTION) {
                        view.onDismissed();
                    } else if (errorCode == 409) {
                        view.openOnBoardingFromNav();
                    } else {
                        view.showErrorDialog();
                    }
                }
            }

            @Override
            public void onCompleted(Void aVoid) {
                ApiCallback callback = new ApiCallback<Void>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (view != null) {
                            view.hideProgress();
                            if (errorCode == Response.ERROR_NO_CONNECTION) {
                                view.onDismissed();
                            } else {
                                view.showErrorDialog();
                            }
                        }
                    }

                    @Override
                    public void onCompleted(Void aVoid) {
                        if (view != null) {
                            view.hideProgress();
                            if (!TextUtils.isEmpty(binderId)) {
                                handleInvite();
                            } else {
                                view.createAccount();
                            }
                        }
                    }
                };
                // Email takes priority when both are present. If both are empty, neither login
                // call is made and the inner callback never fires.
                if (!TextUtils.isEmpty(email)) {
                    SdkAccount.login(email, password, inviteCode, true, callback);
                } else if (!TextUtils.isEmpty(phone)) {
                    SdkAccount.signIn(phone, password, inviteCode, true, callback);
                }
            }

            // Every invite outcome except onFailure ends in onSelfInvite, which calls
            // createAccount. The handler's progress requests are forwarded to the view.
            private void handleInvite() {
                GroupJoinLinkHandler.handleInviteLink(binderId, new GroupJoinLinkHandler.InviteCallbacks() {

                    @Override
                    public void onContactFound(Contact contact) {
                        onSelfInvite();
                    }

                    @Override
                    public void onJoined(String token) {
                        // The join token is kept only for a user marked as new, so getToken
                        // returns null for existing users even after a join.
                        if (user.isNewUser()) {
                            RegistrationPresenter.this.token = token;
                        }
                        onSelfInvite();
                    }

                    @Override
                    public void onSelfInvite() {
                        if (view != null) {
                            view.createAccount();
                        }
                    }

                    @Override
                    public void onFailure(int errCode) {
                        if (view != null) {
                            view.showErrorDialog();
                        }
                    }

                    @Override
                    public void onGroupReady(Contact contact) {
                        onSelfInvite();
                    }

                    @Override
                    public void showProgress() {
                        if (view != null) {
                            view.showProgress();
                        }
                    }

                    @Override
                    public void hideProgress() {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }
                });
            }
        };
        // Progress is shown just before the request starts. Every error branch above and the login
        // callback hide it again.
        if (view != null) {
            view.showProgress();
        }
        loginInteractor.registerUser(email, phone, password, countryCode,
                firstName, lastName, null, callback);
    }

    /**
     * Attaching also starts a password-rule fetch, so each re-attach requests the rules again and
     * pushes a fresh list to the new view.
     */
    @Override
    public void attachView(RegistrationView view) {
        this.view = view;
        loadPasswordRules();
    }

    @Override
    public void initialize(Void data) {
    }

    @Override
    public void detachView() {
    }
}
