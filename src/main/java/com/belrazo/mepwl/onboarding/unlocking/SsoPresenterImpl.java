package com.belrazo.mepwl.onboarding.unlocking;

import android.text.TextUtils;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.model.entity.Organization;
import com.belrazo.core.CoreSession;
import com.belrazo.mepsdk.SdkAccount;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

/**
 * The onboarding screen's sign-in: once connected it learns the organization (its id unlocks the
 * sign-up and scan settings), and it signs in with an identity provider's answer or with a saved
 * id and secret, reporting progress and the result to the view.
 */
public class SsoPresenterImpl implements SsoPresenter {
    private static final String TAG = "SsoPresenter";

    private OnBoardingView view;
    private String baseDomain;

    @Override
    public void setBaseDomain(String baseDomain) {
        this.baseDomain = baseDomain;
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
        CoreSession.getInstance().getOrgManager().fetchOrganization(new ResultCallback<Organization>() {
            @Override
            public void onCompleted(Organization org) {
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

    @Override
    public void login(String baseDomain, String idpId, String idpName, boolean autoLogin) {
        if (view != null) {
            view.showProgress();
        }
        SdkAccount.signIn(idpId, idpName, domain(baseDomain), autoLogin, resultCallback(autoLogin));
    }

    @Override
    public void loginWithClientId(String baseDomain, String id, String secret, String clientId,
            boolean autoLogin) {
        if (view != null) {
            view.showProgress();
        }
        SdkAccount.login(id, secret, clientId, autoLogin, resultCallback(autoLogin));
    }

    @Override
    public void autoLoginWithClientId(String baseDomain, String id, String secret,
            String clientId, boolean autoLogin, boolean remember) {
        if (view != null) {
            view.showProgress();
        }
        SdkAccount.login(id, secret, clientId, remember, resultCallback(autoLogin));
    }

    private String domain(String given) {
        return TextUtils.isEmpty(given) ? baseDomain : given;
    }

    private ApiCallback<Void> resultCallback(final boolean autoLogin) {
        return new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                    view.onSsoFinished(autoLogin);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.hideProgress();
                    view.showError(message);
                }
            }
        };
    }
}
