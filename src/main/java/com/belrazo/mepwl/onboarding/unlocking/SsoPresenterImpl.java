package com.belrazo.mepwl.onboarding.unlocking;

import android.text.TextUtils;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.model.entity.Organization;
import com.belrazo.core.CoreSession;
import com.belrazo.mepsdk.LoginHelper;
import com.belrazo.mepsdk.SdkAccount;
import com.belrazo.mepsdk.SdkConfigurator;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

/**
 * The onboarding screen's sign-in: once connected it learns the organization (its id unlocks the
 * sign-up and scan settings), and it signs in with an identity provider's answer or with a saved
 * id and secret, reporting progress and the result to the view.
 */
public class SsoPresenterImpl implements SsoPresenter {
    private static final String TAG = "SsoPresenter";

    /**
     * The view is null before attachView and after cleanup. Every callback checks it, so answers
     * that arrive after detaching reach nobody.
     */
    private OnBoardingView view;

    @Override
    public void setBaseDomain(String baseDomain) {
        // Each sign-in names its site; an empty one means the site the app is connected to.
    }

    @Override
    public void attachView(OnBoardingView view) {
        this.view = view;
    }

    @Override
    public void cleanup() {
        view = null;
    }

    @Override
    public void onNetworkConnected() {
        // The organization is fetched on each connection. A failure is only logged, and the view
        // hears nothing.
        CoreSession.getInstance().getOrgManager().fetchOrganization(new ResultCallback<Organization>() {
            @Override
            public void onCompleted(Organization org) {
                // A null organization is ignored, just like an error.
                if (view != null && org != null) {
                    view.onOrgIdReceived(org.getOrgId());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(TAG, "fetchOrganization failed: code={}, msg={}", errorCode, message);
            }
        });
    }

    /** Signs in with the token an identity provider handed back for userId. */
    @Override
    public void login(String baseDomain, final String userId, final String token,
            boolean autoLogin) {
        start();
        // true marks a provider sign-in, so a 401 leads back to the provider's page instead of an
        // error message.
        LoginHelper.loginWithToken(baseDomain, token, new Result(true, () -> {
            if (view != null) {
                view.onSsoAuthRequired(userId, token);
            }
        }));
    }

    @Override
    public void loginWithClientId(String baseDomain, String id, String secret, String clientId,
            final boolean autoLogin) {
        // A plain login always forces.
        autoLoginWithClientId(baseDomain, id, secret, clientId, autoLogin, true);
    }

    /** Signs in with an email address or phone number and its password. */
    @Override
    public void autoLoginWithClientId(String baseDomain, String id, String secret,
            String clientId, final boolean autoLogin, boolean force) {
        start();
        // An empty baseDomain keeps the current site configuration.
        if (!TextUtils.isEmpty(baseDomain)) {
            SdkConfigurator.configure(baseDomain, null);
        }
        // false means a 401 here is shown as an ordinary error.
        SdkAccount.login(id, secret, clientId, force, new Result(false, () -> {
            if (view != null) {
                view.onSsoFinished(autoLogin);
            }
        }));
    }

    /**
     * Status 0 with pending true marks a running sign-in. Result later reports 200 or the error
     * code with pending false.
     */
    private void start() {
        if (view != null) {
            view.showProgress();
            view.onSsoStatusChanged(0, true);
        }
    }

    /**
     * Hides the progress and reports the status, then runs onSuccess or shows the error, while a
     * view is attached. A provider's token the server no longer accepts (401) sends the user back
     * to the provider's sign-in page.
     */
    private class Result implements ApiCallback<Void> {
        private final boolean token;
        private final Runnable onSuccess;

        Result(boolean token, Runnable onSuccess) {
            this.token = token;
            this.onSuccess = onSuccess;
        }

        @Override
        public void onCompleted(Void result) {
            // If the view left meanwhile, onSuccess does not run either.
            if (view != null) {
                view.hideProgress();
                view.onSsoStatusChanged(200, false);
                onSuccess.run();
            }
        }

        @Override
        public void onError(int errorCode, String message) {
            if (view != null) {
                view.hideProgress();
                view.onSsoStatusChanged(errorCode, false);
                // Only a 401 from a provider sign-in redirects; every other code shows the
                // message.
                if (token && errorCode == 401) {
                    view.onSsoLoginUrlRequested();
                } else {
                    view.showError(message);
                }
            }
        }
    }
}
