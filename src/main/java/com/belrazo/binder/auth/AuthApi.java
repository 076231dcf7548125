/*
 * Declares the sign-in, sign-up, verification, SSO, contact and password requests as asynchronous
 * calls that return nothing directly. Each call's outcome arrives only through its ResultCallback,
 * either onCompleted or onError. Most complete with Void, meaning success or failure only. The two
 * code checks yield a UserSummary, the SSO lookup a Profile, and the password rule raw ApiData.
 */
package com.belrazo.binder.auth;

import com.belrazo.binder.model.entity.Profile;
import com.belrazo.binder.model.entity.UserSummary;
import com.belrazo.isdk.protocol.ApiData;

/**
 * The authentication requests: sign-in, sign-up, verification codes, SSO options and passwords.
 */
public interface AuthApi {

    void loginWithOrgId(String clientId, String secret, String orgId, String uniqueId, ResultCallback<Void> callback);

    void loginWithAccessToken(String accessToken, ResultCallback<Void> callback);

    void loginWithLocal(String email, String phoneNumber, String password, String clientId, boolean rememberMe,
                        ResultCallback<Void> callback);

    void registerWithQRToken(String email, String phone, String code, String firstName, String lastName,
                             String password, String qrCode, ResultCallback<Void> callback);

    void sendLocalSmsCode(String phoneNumber, String qrToken, ResultCallback<Void> callback);

    /**
     * A correct code completes with the user it identifies, not with Void.
     */
    void verifyLocalEmailCode(String email, String code, ResultCallback<UserSummary> callback);

    void resendConfirmationEmail(String email, ResultCallback<Void> callback);

    void retrieveSsoOptions(ResultCallback<Profile> callback);

    void sendLocalEmailCode(String email, String qrToken, ResultCallback<Void> callback);

    void registerWithInvitationToken(String email, String phone, String passcode, String invitationToken,
                                     String firstName, String lastName, String timezone,
                                     ResultCallback<Void> callback);

    void contactUs(String email, String name, String message, ResultCallback<Void> callback);

    void sendPasswordResetLink(String email, ResultCallback<Void> callback);

    /**
     * The rule arrives as raw ApiData, which this interface leaves uninterpreted.
     */
    void getPasswordRule(ResultCallback<ApiData> callback);

    void resetPassword(String account, String code, String password, ResultCallback<Void> callback);

    void verifyLocalSmsCode(String phone, String code, ResultCallback<UserSummary> callback);
}
