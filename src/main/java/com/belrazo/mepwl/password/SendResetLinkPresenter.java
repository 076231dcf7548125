/*
 * Runs reset requests for the reset screens through a LoginInteractor. With a domain, it first
 * configures the SDK for that domain and waits on progressTracker for a connection state. On state
 * 1 it fetches the organization and then sends the SMS code or reset link, using the domain,
 * account and smsMode that the request method stored. Without a domain the request goes straight
 * to the interactor. Results reach the view only while one is attached, and progress is hidden
 * first.
 */
package com.belrazo.mepwl.password;

import android.text.TextUtils;

import com.belrazo.binder.interactor.auth.LoginInteractor;
import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.core.base.BasePresenterImpl;
import com.belrazo.binder.core.config.FeatureFlags;
import com.belrazo.binder.model.entity.Organization;
import com.belrazo.binder.ui.util.ProgressWaiter;
import com.belrazo.core.CoreSession;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.mepsdk.SdkConfigurator;
import com.belrazo.mepwl.R;
import com.belrazo.sdk.LinkConfig;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

public class SendResetLinkPresenter extends BasePresenterImpl<ResetLinkView, Void> implements ResetLinkPresenter {

    /**
     * Interactor and tracker are recreated on every attachView, so a view must be attached before
     * any request. detachView stops the tracker and clears it.
     */
    private LoginInteractor interactor;
    /**
     * Request state read later by connectionCallback; a newer request overwrites it.
     */
    private String domain;
    private String account;
    private boolean smsMode = false;
    private ProgressWaiter progressTracker;

    /**
     * On success the phone number is passed back, so the view can use it as the account for
     * verification.
     */
    private void requestSmsCode(String domain, String phone) {
        Log.d("SendResetLinkPresenter", "doFetchSmsVerificationCode()");
        interactor.sendSmsCode(phone, null, new ResultCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.d("SendResetLinkPresenter", "doFetchSmsVerificationCode onCompleted.");
                if (view != null) {
                    view.hideProgress();
                    view.onSmsCodeSent(phone);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e("SendResetLinkPresenter", "doFetchSmsVerificationCode onError, errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                    view.onSmsCodeError(errorCode, message);
                }
            }
        });
    }

    private void doSendPasswordResetLink(String domain, String email) {
        Log.d("SendResetLinkPresenter", "doSendPasswordResetLink(), doamin={}, email={}", domain, email);
        // Both success and error report onLinkSent, so the view moves on in either case; the error
        // is only logged.
        interactor.sendResetLink(email, new ResultCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                    view.onLinkSent(domain, email);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e("SendResetLinkPresenter", "sendPasswordResetLink(), errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                    view.onLinkSent(domain, email);
                }
            }
        });
    }

    @Override
    public boolean defaultsToPhone() {
        // True only when the site-name feature is off and the organization marks phone sign-up as
        // primary. With the feature on it is always false.
        return !FeatureFlags.getInstance().isEnabled(R.bool.enable_site_name)
                && CoreSession.getInstance().getOrgManager().getOrganization().isPhoneSignUpPrimary();
    }

    @Override
    public boolean supportsPhoneNumber() {
        // Always true with the site-name feature on; otherwise it follows the organization's phone
        // sign-up setting.
        return FeatureFlags.getInstance().isEnabled(R.bool.enable_site_name)
                || CoreSession.getInstance().getOrgManager().getOrganization().isPhoneSignUpEnabled();
    }

    @Override
    public void cleanup() {
        super.cleanup();
    }

    @Override
    public void attachView(ResetLinkView view) {
        super.attachView(view);
        interactor = InteractorFactory.getInstance().makeLoginInteractor();
        progressTracker = new ProgressWaiter();
    }

    @Override
    public void detachView() {
        super.detachView();
        if (progressTracker != null) {
            progressTracker.stop();
            progressTracker = null;
        }
    }

    @Override
    public void initialize(Void context) {
    }

    @Override
    public void fetchSmsCode(String domain, String phone) {
        Log.d("SendResetLinkPresenter", "fetchSmsVerificationCode(), domain={}, phoneNumber={}", domain, phone);
        // Stores the request for connectionCallback, shows progress, then either sets up the
        // domain and waits, or sends at once.
        this.domain = domain;
        this.account = phone;
        smsMode = true;
        if (view != null) {
            view.showProgress();
        }
        if (!TextUtils.isEmpty(domain)) {
            // After configuring, the tracker delivers connection states to connectionCallback.
            SdkConfigurator.configure(domain, (LinkConfig) null);
            progressTracker.track(connectionCallback);
        } else {
            requestSmsCode(domain, phone);
        }
    }

    @Override
    public void requestResetLink(String domain, String email) {
        this.domain = domain;
        this.account = email;
        smsMode = false;
        if (view != null) {
            view.showProgress();
        }
        // Same flow as fetchSmsCode, with smsMode false so the callback sends a link.
        if (!TextUtils.isEmpty(domain)) {
            SdkConfigurator.configure(domain, (LinkConfig) null);
            progressTracker.track(connectionCallback);
        } else {
            doSendPasswordResetLink(domain, email);
        }
    }

    /**
     * State 1 fetches the organization and then sends according to smsMode. A failed fetch is
     * reported as ERROR_NO_CONNECTION. States 2 and 3 report the same error directly. Both
     * branches stop the tracker, so each request gets at most one of these outcomes, and any other
     * state keeps waiting. Tracker errors are ignored.
     */
    private ResultCallback<Integer> connectionCallback = new ResultCallback<Integer>() {
        @Override
        public void onCompleted(Integer connectState) {
                Log.d("SendResetLinkPresenter", "onConnectionChange, state={}", connectState);
                switch (connectState){
                    case 1:
                        CoreSession.getInstance().getOrgManager().
                                fetchOrganization(new ResultCallback<Organization>() {
                            @Override
                            public void onCompleted(Organization organization) {
                                if (smsMode) {
                                    requestSmsCode(domain, account);
                                } else {
                                    doSendPasswordResetLink(domain, account);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                if (view != null) {
                                    view.hideProgress();
                                    view.onError(Response.ERROR_NO_CONNECTION, null);
                                }
                            }
                        });
                        // Stopped as soon as the fetch starts, not when it finishes; the fetch
                        // callback still runs.
                        progressTracker.stop();
                        break;
                    case 2:
                    case 3:
                        if (view != null) {
                            view.hideProgress();
                            // Invalid domain.
                            view.onError(Response.ERROR_NO_CONNECTION, null);
                        }
                        progressTracker.stop();
                        break;
                }
            }

        @Override
        public void onError(int errorCode, String message) {
            // nothing
        }
    };

}
