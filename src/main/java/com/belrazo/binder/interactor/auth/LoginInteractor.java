package com.belrazo.binder.interactor.auth;

import com.belrazo.binder.auth.AuthApiClient;
import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.model.entity.Profile;
import com.belrazo.binder.model.entity.UserSummary;
import com.belrazo.core.CoreSession;
import com.belrazo.isdk.data.PasswordRules;
import com.belrazo.isdk.protocol.ApiData;

import java.util.TimeZone;

/**
 * The onboarding screens' requests (sign-in, verification codes, SSO options, password rules and resets, sign-up,
 * contact us), each sent through {@link AuthApiClient}. Results arrive on the main thread.
 */
public class LoginInteractor {
    /**
     * One client per interactor; every method forwards to it.
     */
    private final AuthApiClient api = new AuthApiClient();

    /** Signs in with an email address or a phone number and the password. */
    public void loginWithLocal(String email, String phone, String password, String clientId,
                               ResultCallback<Void> callback) {
        // Either the email or the phone identifies the account; both are passed on as given.
        api.loginWithLocal(email, phone, password, clientId, true, callback);
    }

    /** Signs in with a token an identity provider handed back. */
    public void loginWithAccessToken(String token, ResultCallback<Void> callback) {
        api.loginWithAccessToken(token, callback);
    }

    /** Signs an organization's API client in as the user with that unique id. */
    public void loginWithOrgId(String clientId, String secret, String orgId, String uniqueId,
                               ResultCallback<Void> callback) {
        api.loginWithOrgId(clientId, secret, orgId, uniqueId, callback);
    }

    /** Mails an invited user the invitation again. */
    public void resendConfirmationEmail(String email, ResultCallback<Void> callback) {
        api.resendConfirmationEmail(email, callback);
    }

    public void contactUs(String email, String name, String message, ResultCallback<Void> callback) {
        api.contactUs(email, name, message, callback);
    }

    /** Sends a code to the email; qrToken names the inviter when signing up from a QR code. */
    public void sendEmailVerificationCode(String email, String qrToken, ResultCallback<Void> callback) {
        api.sendLocalEmailCode(email, qrToken, callback);
    }

    public void sendPhoneVerificationCode(String phone, String qrToken, ResultCallback<Void> callback) {
        api.sendLocalSmsCode(phone, qrToken, callback);
    }

    /**
     * The same as sendPhoveVerificationCode, under the name some screens use.
     */
    public void sendSmsCode(String phone, String qrToken, ResultCallback<Void> callback) {
        sendPhoneVerificationCode(phone, qrToken, callback);
    }

    /** Completes with the account the address belongs to, or null when there is none. */
    public void verifyEmailCode(String email, String code, ResultCallback<UserSummary> callback) {
        api.verifyLocalEmailCode(email, code, callback);
    }

    public void verifyPhoneCode(String phone, String code, ResultCallback<UserSummary> callback) {
        api.verifyLocalSmsCode(phone, code, callback);
    }

    /** Also keeps the employee provider as the organization's SSO config. */
    public void fetchSsoOptions(final ResultCallback<Profile> callback) {
        api.retrieveSsoOptions(new ResultCallback<Profile>() {
            @Override
            public void onCompleted(Profile profile) {
                // Stored before the caller is told, so the SSO config is already current when
                // onCompleted runs.
                CoreSession.getInstance().getOrgManager().getSsoConfig().idpId = profile.employeeIdpId;
                callback.onCompleted(profile);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    /**
     * Because of "? super", the caller may take the rules as any supertype of PasswordRules.
     */
    public void fetchPasswordRules(final ResultCallback<? super PasswordRules> callback) {
        api.getPasswordRule(new ResultCallback<ApiData>() {
            @Override
            public void onCompleted(ApiData rule) {
                // When there are no rules, the caller gets null, not an empty PasswordRules.
                callback.onCompleted(rule == null ? null : new PasswordRules(rule));
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    public void sendResetLink(String email, ResultCallback<Void> callback) {
        api.sendPasswordResetLink(email, callback);
    }

    /** Sets a new password for the email or phone number the code was sent to. */
    public void resetPassword(String account, String code, String password, ResultCallback<Void> callback) {
        api.resetPassword(account, code, password, callback);
    }

    /**
     * Finishes a sign-up after the code was verified, under the given names: an invited account gets its password;
     * otherwise, with a QR token, the account is created in the inviter's organization.
     */
    public void resetPassword(String phone, String email, String code, String firstName, String lastName,
                              String password, String qrToken, ResultCallback<Void> callback) {
        // Despite its name, this overload registers the user. It takes the phone before the email,
        // while the client call takes the email first.
        api.registerWithQRToken(email, phone, code, firstName, lastName, password, qrToken, callback);
    }

    /** Signs up an invited user; without a time zone the device's is sent. */
    public void registerUser(String email, String phone, String password, String invitationToken, String firstName,
                             String lastName, String timezone, ResultCallback<Void> callback) {
        // A null time zone becomes the device's zone id (e.g. "Europe/Paris"). An empty string is
        // passed on as given.
        api.registerWithInvitationToken(email, phone, password, invitationToken, firstName, lastName,
                timezone == null ? TimeZone.getDefault().getID() : timezone, callback);
    }
}
