package com.belrazo.mepwl.login;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Organization;
import com.belrazo.core.CoreSession;
import com.belrazo.mepsdk.LoginHelper;
import com.belrazo.mepsdk.SdkConfigurator;
import com.belrazo.mepsdk.invite.GroupJoinLinkHandler;
import com.belrazo.sdk.common.ApiCallback;

/**
 * Signs in from the login screen: with email or phone and password (after reading the
 * organization), or with a token an identity provider handed back.
 */
public class LoginPresenterImpl implements LoginPresenter {

    /**
     * Null after cleanup(), and each callback checks for that. The sign-in methods need
     * attachView() first.
     */
    LoginView view;
    private final String qrToken;
    private final LoginTarget loginTarget = new LoginTarget();

    public LoginPresenterImpl(String qrToken) {
        this.qrToken = qrToken;
    }

    @Override
    public void initialize(String baseDomain) {
        // Each sign-in names its site; an empty one means the site the app is connected to.
    }

    @Override
    public void attachView(LoginView view) {
        this.view = view;
    }

    @Override
    public void cleanup() {
        view = null;
    }

    @Override
    public void signInWithEmail(String siteName, String email, String password, String clientId,
            boolean async, boolean force) {
        useSite(siteName);
        view.showProgress();
        // Email passes force as given, while phone always passes true. qrToken may be null or
        // empty.
        new EmailLoginTask(this, null, siteName, email, password, force,
                new Result(false, this::joinInviteThenLogin)).execute(qrToken);
    }

    @Override
    public void signInWithPhone(String siteName, String phone, String password, String clientId,
            boolean async) {
        useSite(siteName);
        view.showProgress();
        new PhoneLoginTask(this, null, siteName, phone, password, true,
                new Result(true, this::joinInviteThenLogin)).execute(qrToken);
    }

    @Override
    public void signInWithSso(String siteName, String userId, String authToken, boolean async) {
        view.showProgress();
        // SSO skips useSite and the invite step; success goes straight to handleSsoLogin.
        LoginHelper.loginWithToken(siteName, authToken,
                new Result(false, () -> view.handleSsoLogin(userId, authToken)));
    }

    /**
     * A sign-in that came with a QR code joins its invite first; the login target names what came
     * of it (a new or known contact, or the conversation to open).
     */
    private void joinInviteThenLogin() {
        // With no QR code the login goes straight on.
        if (TextUtils.isEmpty(qrToken)) {
            view.performLogin(true);
            return;
        }
        // Every invite outcome, failure included, ends in performLogin(true); they differ only in
        // which loginTarget field is set.
        GroupJoinLinkHandler.handleInviteLink(qrToken, new GroupJoinLinkHandler.InviteCallbacks() {
            @Override
            public void onGroupReady(Contact contact) {
                loginTarget.primaryEntity = contact;
                done();
            }

            @Override
            public void onContactFound(Contact contact) {
                loginTarget.secondaryEntity = contact;
                done();
            }

            @Override
            public void onJoined(String binderId) {
                loginTarget.entityId = binderId;
                done();
            }

            @Override
            public void onSelfInvite() {
                done();
            }

            @Override
            public void onFailure(int errCode) {
                done();
            }

            @Override
            public void showProgress() {
            }

            @Override
            public void hideProgress() {
            }

            private void done() {
                // The view may be gone by the time the invite answers.
                if (view != null) {
                    view.performLogin(true);
                }
            }
        });
    }

    /** A typed site is connected to first, so that the organization is read from it. */
    private static void useSite(String siteName) {
        // An empty site keeps the current connection.
        if (!TextUtils.isEmpty(siteName)) {
            SdkConfigurator.configure(siteName, null);
        }
    }

    @Override
    public LoginTarget getLoginTarget() {
        return loginTarget;
    }

    @Override
    public boolean isPhoneDefault() {
        Organization org = CoreSession.getInstance().getOrgManager().getOrganization();
        // Phone is the default only when phone sign-up is on and primary. With no organization
        // read yet, this is false.
        return org != null && org.isPhoneSignUpEnabled() && org.isPrimarySignUpPhone();
    }

    @Override
    public boolean isPhoneLoginAllowed() {
        Organization org = CoreSession.getInstance().getOrgManager().getOrganization();
        return org != null && org.isPhoneSignUpEnabled();
    }

    /** Hands a login's outcome to the view if it is still there. */
    private class Result implements ApiCallback<Object> {
        private final boolean phone;
        private final Runnable onSuccess;

        Result(boolean phone, Runnable onSuccess) {
            this.phone = phone;
            this.onSuccess = onSuccess;
        }

        @Override
        public void onCompleted(Object result) {
            // After cleanup() the outcome is dropped, including hiding the progress.
            if (view != null) {
                view.hideProgress();
                onSuccess.run();
            }
        }

        @Override
        public void onError(int errorCode, String message) {
            if (view != null) {
                view.hideProgress();
                // phone is true only for the phone sign-in.
                view.showLoginError(errorCode, phone);
            }
        }
    }
}
