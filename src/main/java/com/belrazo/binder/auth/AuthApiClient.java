/*
 * Sends authentication and account requests (login, registration, verification codes, password
 * reset, SSO options, contact) through the SDK taken from BinderClient, and reports each outcome
 * to a ResultCallback. Each public method builds an ApiRequest with an operation name and a random
 * UUID request id, adds its arguments (often only the non-empty ones), and hands it to
 * sdk.sendRequest with an anonymous response callback. That callback turns a successful response
 * into onCompleted and any other response into onError with the response's error code and
 * description. When the caller's callback is null, it reports nothing. The three login methods
 * share the optional loginCallback, which on success receives the caller's callback instead.
 */
package com.belrazo.binder.auth;

import android.text.TextUtils;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.core.util.CollectionUtils;
import com.belrazo.binder.model.entity.Profile;
import com.belrazo.binder.model.entity.UserSummary;
import com.belrazo.isdk.NetworkDefs;
import com.belrazo.isdk.protocol.ApiData;
import com.belrazo.isdk.protocol.ApiRequest;
import com.belrazo.isdk.protocol.ApiResponse;
import com.belrazo.util.Log;

import java.util.List;
import java.util.UUID;

/**
 * Keeps no per-request state; the SDK reference is read once at construction, so a client built
 * while BinderClient has no SDK keeps null, and the methods that check it throw
 * IllegalStateException on every call.
 */
public class AuthApiClient implements AuthApi {
    private static final String TAG = AuthApiClient.class.getSimpleName();
    // When set, receives the caller's callback after a successful login instead of completing it directly
    private ResultCallback<ResultCallback<Void>> loginCallback = null;
    /**
     * Fixed at construction and shared by every request this instance sends.
     */
    private final NetworkDefs sdk;

    /**
     * Passing null here behaves the same as the no-argument constructor.
     */
    public AuthApiClient(ResultCallback<ResultCallback<Void>> loginCallback) {
        sdk = BinderClient.getSdk();
        this.loginCallback = loginCallback;
    }

    /**
     * Leaves loginCallback null, so a successful login completes the caller's callback directly
     * with null.
     */
    public AuthApiClient() {
        sdk = BinderClient.getSdk();
    }

    /**
     * Throws IllegalStateException before any request is built if the SDK is null. orgId is sent
     * only when it is neither null nor empty; client id, secret and unique id are always
     * added, even when null.
     */
    @Override
    public void loginWithOrgId(String clientId, String secret, String orgId, String uniqueId, final ResultCallback<Void> callback) {
        Log.d(TAG, "loginWithOrgId() called ");
        if (null == sdk) {
            throw new IllegalStateException("The SDK must not be null");
        }

        // The "LOGIN" operation is shared by all three login methods; the "type" argument, here
        // "client", selects client-credential login.
        ApiRequest request = new ApiRequest("LOGIN");
        // Each call gets its own freshly generated random UUID string as the request id.
        request.setRequestId(UUID.randomUUID().toString());
        request.addArg("type", "client");
        request.addArg("client_id", clientId);
        request.addArg("secret", secret);
        request.addArg("unique_id", uniqueId);
        if (!TextUtils.isEmpty(orgId)) {
            request.addArg("org_id", orgId);
        }

        sdk.sendRequest(request, new NetworkDefs.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response, String message) {
                Log.d(TAG, "loginWithOrgId(), response={}", response);
                if (response.getStatus() == ApiResponse.Status.SUCCESS) {
                    // With loginCallback set, the caller's callback is not invoked here at all;
                    // loginCallback decides whether and when it completes.
                    if (loginCallback != null) {
                        loginCallback.onCompleted(callback);
                    } else if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void loginWithAccessToken(String accessToken, final ResultCallback<Void> callback) {
        if (null == sdk) {
            throw new IllegalStateException("The SDK must not be null");
        }

        ApiRequest request = new ApiRequest("LOGIN");
        request.setRequestId(UUID.randomUUID().toString());
        request.addArg("type", "token");
        request.addArg("token", accessToken);

        sdk.sendRequest(request, new NetworkDefs.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response, String message) {
                Log.d(TAG, "loginWithAccessToken(), response={}", response);
                if (response.getStatus() == ApiResponse.Status.SUCCESS) {
                    if (loginCallback != null) {
                        loginCallback.onCompleted(callback);
                    } else if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void loginWithLocal(String email, String phoneNumber, String password, String clientId, boolean rememberMe, final ResultCallback<Void> callback) {
        ApiRequest request = new ApiRequest("LOGIN");
        request.setRequestId(UUID.randomUUID().toString());
        request.addArg("type", "local_user");

        if (!TextUtils.isEmpty(email)) {
            request.addArg("email", email);
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            request.addArg("phone_number", phoneNumber);
        }

        // The password is added unconditionally, even when null or empty.
        request.addArg("password", password);

        if (!TextUtils.isEmpty(clientId)) {
            request.addArg("client_id", clientId);
        }

        // Logs the identifiers used for the login but not the password.
        Log.d(TAG, "loginWithLocal, email={}, phoneNumber={}, clientId={}", email, phoneNumber, clientId);

        sdk.sendRequest(request, new NetworkDefs.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response, String message) {
                Log.d(TAG, "loginWithLocal(), response={}", response);
                if (response.getStatus() == ApiResponse.Status.SUCCESS) {
                    if (loginCallback != null) {
                        loginCallback.onCompleted(callback);
                    } else if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void registerWithQRToken(String email, String phone, String code, String firstName, String lastName, String password, String qrCode, final ResultCallback<Void> callback) {
        if (null == sdk) {
            throw new IllegalStateException("The SDK must not be null");
        }

        ApiRequest request = new ApiRequest("REGISTER_LOCAL_USER_WITH_QR_TOKEN");
        request.setRequestId(UUID.randomUUID().toString());
        // This flag is always sent as Boolean true; callers cannot change it.
        request.addArg("no_relation_board", Boolean.valueOf(true));
        if (!TextUtils.isEmpty(email)) {
            request.addArg("email", email);
        }
        if (!TextUtils.isEmpty(phone)) {
            request.addArg("phone_number", phone);
        }

        request.addArg("verification_code", code);
        request.addArg("first_name", firstName);
        request.addArg("last_name", lastName);
        // The password travels under the "passcode" key.
        request.addArg("passcode", password);
        request.addArg("qr_token", qrCode);

        Log.d(TAG, "registerWithQRToken(), email={}, phone={}", email, phone);

        sdk.sendRequest(request, new NetworkDefs.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response, String message) {
                Log.d(TAG, "registerWithQRToken(), response={}", response);
                if (response.getStatus() == ApiResponse.Status.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void sendLocalSmsCode(String phoneNumber, String qrToken, final ResultCallback<Void> callback) {
        ApiRequest request = new ApiRequest("RESEND_LOCAL_VERIFICATION_CODE_SMS");
        request.setRequestId(UUID.randomUUID().toString());

        if (!TextUtils.isEmpty(phoneNumber)) {
            request.addArg("phone_number", phoneNumber);
        }
        if (!TextUtils.isEmpty(qrToken)) {
            request.addArg("qr_token", qrToken);
        }
        Log.d(TAG, "sendLocalSmsCode: req={}", request);

        sdk.sendRequest(request, new NetworkDefs.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response, String message) {
                Log.d(TAG, "sendLocalSmsCode: response={}", response);
                if (response.getStatus() == ApiResponse.Status.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });

    }

    @Override
    public void verifyLocalEmailCode(String email, String code, final ResultCallback<UserSummary> callback) {
        if (null == sdk) {
            throw new IllegalStateException("The SDK must not be null");
        }
        final ApiRequest request = new ApiRequest("VERIFY_LOCAL_EMAIL_CODE");
        request.setRequestId(UUID.randomUUID().toString());

        if (!TextUtils.isEmpty(email)) {
            request.addArg("email", email);
        }
        if (!TextUtils.isEmpty(code)) {
            request.addArg("verification_code", code);
        }

        Log.d(TAG, "verifyLocalEmailCode: req={}", request);

        sdk.sendRequest(request, new NetworkDefs.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response, String message) {
                Log.d(TAG, "verifyLocalEmailCode: response={}", response);
                // Returning before the status check means a null callback skips both error
                // reporting and response parsing.
                if (callback == null) {
                    return;
                }
                if (!response.isSuccess()) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                    return;
                }

                // The summary stays null unless the data has both ids non-empty; for example, data
                // {group_id:"b1", group_user_id:""} completes with null rather than a partial
                // summary.
                UserSummary userSummary = null;
                ApiData responseData = response.getData();
                if (responseData != null) {
                    String binderId = responseData.getString("group_id");
                    String userId = responseData.getString("group_user_id");
                    if (!TextUtils.isEmpty(binderId) && !TextUtils.isEmpty(userId)) {
                        userSummary = new UserSummary(binderId, userId);
                    }
                }
                callback.onCompleted(userSummary);
            }
        });
    }

    /**
     * The email is sent as the "email" argument, and only when it is neither null nor empty.
     */
    @Override
    public void resendConfirmationEmail(String email, ResultCallback<Void> callback) {
        if (null == sdk) {
            throw new IllegalStateException("The SDK must not be null");
        }

        // The request goes out as "RESEND_INVITATION_EMAIL"; the callback gets onCompleted(null)
        // on success and onError otherwise.
        ApiRequest request = new ApiRequest("RESEND_INVITATION_EMAIL");
        request.setRequestId(UUID.randomUUID().toString());
        if (!TextUtils.isEmpty(email)) {
            request.addArg("email", email);
        }

        Log.d(TAG, "resendConfirmationEmail: email={}", email);
        sdk.sendRequest(request, new NetworkDefs.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response, String message) {
                Log.d(TAG, "resendConfirmationEmail: response={}", response);

                if (response.getStatus() == ApiResponse.Status.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void retrieveSsoOptions(ResultCallback<Profile> callback) {
        ApiRequest request = new ApiRequest("READ_SSO_OPTIONS");
        request.setRequestId(UUID.randomUUID().toString());
        Log.d(TAG, "retrieveSsoOptions, req={}", request);

        sdk.sendRequest(request, new NetworkDefs.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response, String message) {
                Log.d(TAG, "retrieveSsoOptions, resp={}", response.toString());
                // On success with a null callback, nothing is parsed.
                if (response.isSuccess()) {
                    if (callback == null) {
                        return;
                    }

                    String ssoUrlNormal = null, ssoNameNormal = null;
                    String ssoUrlLocal = null, ssoNameLocal = null;
                    ApiData responseData = response.getData();
                    // Missing data yields an empty Profile, so callers can read fields without a
                    // null check on the Profile itself.
                    if (null == responseData) {
                        callback.onCompleted(new Profile());
                        return;
                    }

                    List<ApiData> idps = responseData.getDataList("idps");
                    // A missing or empty "idps" list also yields an empty Profile.
                    if (CollectionUtils.isEmpty(idps)) {
                        callback.onCompleted(new Profile());
                        return;
                    }

                    // The label lets the outer loop stop as soon as both slots are filled, after
                    // the current entry's roles have all been scanned.
                    idpsLoop:
                    for (ApiData idp : idps) {
                        String idpName = idp.getString("idp_name");
                        String idpId = idp.getString("idp_id");
                        List<String> idpRoles = idp.getStringList("idp_roles");

                        // An entry missing a name, an id or any roles cannot fill either slot; it
                        // is skipped with a warning and the scan goes on.
                        if (TextUtils.isEmpty(idpName) || TextUtils.isEmpty(idpId) || CollectionUtils.isEmpty(idpRoles)) {
                            Log.w(TAG, "retrieveSsoOptions, malformed response data ={}", response.toString());
                            continue;
                        } else {
                            // Every role of the entry is checked, so one entry listing both roles
                            // fills both slots. An unknown role only logs a warning; the remaining
                            // roles are still examined.
                            final int size = idpRoles.size();
                            for (int i = 0; i < size; i++) {
                                if ("ROLE_TYPE_NORMAL".equals(idpRoles.get(i))) {
                                    // First match wins: a later entry never overwrites a filled
                                    // slot. For example, with idps A[NORMAL] and B[NORMAL, LOCAL],
                                    // normal is A and local is B, and the loop ends after B.
                                    if (TextUtils.isEmpty(ssoUrlNormal)) {
                                        ssoNameNormal = idpName;
                                        ssoUrlNormal = idpId;
                                    }
                                    continue;
                                } else if ("ROLE_TYPE_LOCAL".equals(idpRoles.get(i))) {
                                    if (TextUtils.isEmpty(ssoUrlLocal)) {
                                        ssoNameLocal = idpName;
                                        ssoUrlLocal = idpId;
                                    }
                                    continue;
                                } else {
                                    Log.w(TAG, "retrieveSsoOptions, malformed response data ={}", response.toString());
                                }
                            }
                        }

                        // Once both ids are set, the remaining entries are not examined, so
                        // malformed entries after that point are never logged.
                        if (!TextUtils.isEmpty(ssoUrlNormal) && !TextUtils.isEmpty(ssoUrlLocal)) {
                            break idpsLoop;
                        }
                    }

                    // Arguments are in the order normal name, normal id, local name, local id; a
                    // role with no matching entry leaves its pair null.
                    callback.onCompleted(new Profile(ssoNameNormal, ssoUrlNormal, ssoNameLocal, ssoUrlLocal));

                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void sendLocalEmailCode(String email, String phoneNumber, final ResultCallback<Void> callback) {
        if (null == sdk) {
            throw new IllegalStateException("The SDK must not be null");
        }

        ApiRequest request = new ApiRequest("RESEND_LOCAL_VERIFICATION_CODE_EMAIL");
        request.setRequestId(UUID.randomUUID().toString());

        if (!TextUtils.isEmpty(email)) {
            request.addArg("email", email);
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            request.addArg("qr_token", phoneNumber);
        }
        Log.d(TAG, "sendLocalEmailCode: req={}", request);
        sdk.sendRequest(request, new NetworkDefs.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response, String message) {
                Log.d(TAG, "sendLocalEmailCode: response={}", response);
                if (response.getStatus() == ApiResponse.Status.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });

    }

    @Override
    public void registerWithInvitationToken(String orgEmail, String orgPhone, String passcode, String invitationToken, String firstName, String lastName, String timezone, final ResultCallback<Void> callback) {
        if (null == sdk) {
            throw new IllegalStateException("The SDK must not be null");
        }

        ApiRequest request = new ApiRequest("REGISTER");
        request.setRequestId(UUID.randomUUID().toString());
        if (!TextUtils.isEmpty(orgEmail)) {
            request.addArg("email", orgEmail);
        }
        if (!TextUtils.isEmpty(orgPhone)) {
            request.addArg("phone_number", orgPhone);
        }
        if (!TextUtils.isEmpty(invitationToken)) {
            request.addArg("invitation_token", invitationToken);
        }
        request.addArg("first_name", firstName);
        request.addArg("last_name", lastName);
        request.addArg("passcode", passcode);
        request.addArg("timezone", timezone);
        Log.d(TAG, "registerWithInvitationToken(), email={}, phone={}", orgEmail, orgPhone);

        sdk.sendRequest(request, new NetworkDefs.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response, String message) {
                Log.d(TAG, "register(), resp={}", response);
                if (response.getStatus() == ApiResponse.Status.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void contactUs(String subject, String senderName, String msg, final ResultCallback<Void> callback) {
        Log.d(TAG, "contactUs(), email={}, name={}, message={}", subject, senderName, msg);
        ApiRequest request = new ApiRequest("CONTACT_US");
        request.setRequestId(UUID.randomUUID().toString());
        request.addArg("email", subject);
        request.addArg("name", senderName);
        request.addArg("message", msg);

        sdk.sendRequest(request, new NetworkDefs.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response, String message) {
                Log.d(TAG, "contactUs(), response={}", response.toString());
                if (response.getStatus() == ApiResponse.Status.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    Log.w(TAG, "contactUs(), errorCode={}, description={}",
                            response.getErrorCode(), response.getErrorDescription());
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void sendPasswordResetLink(String email, final ResultCallback<Void> callback) {
        Log.d(TAG, "sendPasswordResetLink(), email={}", email);
        ApiRequest request = new ApiRequest("RESET_PASSWORD");
        request.setRequestId(UUID.randomUUID().toString());
        if (!TextUtils.isEmpty(email)) {
            request.addArg("email", email);
        }

        sdk.sendRequest(request, new NetworkDefs.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response, String message) {
                Log.d(TAG, "sendPasswordResetLink(), response={}", response.toString());
                if (response.getStatus() == ApiResponse.Status.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    // The warning is written only when there is a callback to report to; a failure
                    // with a null callback leaves just the debug line above.
                    Log.w(TAG, "sendPasswordResetLink(), errorCode={}, description={}",
                            response.getErrorCode(), response.getErrorDescription());
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * On success with no data, onCompleted receives null. When data is present, the
     * "rule" entry is passed on as is, possibly null.
     */
    @Override
    public void getPasswordRule(ResultCallback<ApiData> callback) {
        ApiRequest request = new ApiRequest("GET_PASSWORD_RULE");
        request.setRequestId(UUID.randomUUID().toString());

        sdk.sendRequest(request, new NetworkDefs.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response, String message) {
                Log.d(TAG, "getPasswordRule(), response={}", response);
                if (response.getStatus() == ApiResponse.Status.SUCCESS) {
                    ApiData apiData = response.getData();
                    // A null data object and a missing "rule" entry both produce a null rule.
                    ApiData rule = apiData != null ? apiData.getData("rule") : null;
                    if (callback != null) {
                        callback.onCompleted(rule);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void resetPassword(String verifyToken, String pin, String password, ResultCallback<Void> callback) {
        ApiRequest request = new ApiRequest("RESET_PASSWORD");
        request.setRequestId(UUID.randomUUID().toString());
        request.addArg("phone_number", verifyToken);
        request.addArg("verification_code", pin);
        request.addArg("password", password);
        Log.d(TAG, "resetPassword() called");

        sdk.sendRequest(request, new NetworkDefs.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response, String message) {
                Log.d(TAG, "resetPassword(), resp={}", response.toString());
                // The null check wraps both outcomes, so without a callback the response is only
                // logged.
                if (callback != null) {
                    if (response.isSuccess()) {
                        callback.onCompleted(null);
                    } else {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void verifyLocalSmsCode(String phone, String code, final ResultCallback<UserSummary> callback) {
        final ApiRequest request = new ApiRequest("VERIFY_LOCAL_SMS_CODE");
        request.setRequestId(UUID.randomUUID().toString());

        if (!TextUtils.isEmpty(phone)) {
            request.addArg("phone_number", phone);
        }
        if (!TextUtils.isEmpty(code)) {
            request.addArg("verification_code", code);
        }
        Log.d(TAG, "verifyLocalSmsCode: req={}", request);

        sdk.sendRequest(request, new NetworkDefs.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response, String message) {
                Log.d(TAG, "verifyLocalSmsCode: response={}", response);
                if (callback == null) {
                    return;
                }
                if (!response.isSuccess()) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                    return;
                }

                UserSummary userSummary = null;
                ApiData responseData = response.getData();
                // Missing data, or either id being empty, completes with null instead of reporting
                // an error.
                if (responseData != null) {
                    String binderId = responseData.getString("group_id");
                    String userId = responseData.getString("group_user_id");
                    if (!TextUtils.isEmpty(binderId) && !TextUtils.isEmpty(userId)) {
                        userSummary = new UserSummary(binderId, userId);
                    }
                }
                callback.onCompleted(userSummary);

            }
        });
    }
}
