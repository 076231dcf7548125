/*
 * Drives the login screen: it collects a site name, an email or phone number, and a password,
 * checks them, and passes them to a LoginPresenterImpl created in onCreate, which answers through
 * the LoginView methods. The performLogin and handleSsoLogin callbacks end a sign-in; they may
 * first save the credentials through FingerprintLoginManager, then open the login target and close
 * the activity. The fingerprint button replays saved credentials through onAuthenticated. The
 * ssoPending flag marks such replayed logins so they are not saved again and, on failure, their
 * stored credentials are cleared. resolveBaseDomain stores the site domain in preferences, and
 * replayed logins read it back.
 */
package com.belrazo.mepwl.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.core.config.FeatureFlags;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.branding.widget.BrandingTextInputEditText;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.util.ImageUtils;
import com.belrazo.binder.ui.util.PreferenceUtil;
import com.belrazo.binder.ui.util.SnackbarUtils;
import com.belrazo.binder.ui.util.ValidationUtils;
import com.belrazo.core.CoreSession;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.mepsdk.ChatLauncher;
import com.belrazo.mepsdk.internal.landing.LandingDialogFragment;
import com.belrazo.mepsdk.invite.BrandingLinks;
import com.belrazo.mepsdk.invite.GroupJoinLinkHandler;
import com.belrazo.mepsdk.widget.EmailPhoneNumberSwitch;
import com.belrazo.mepsdk.widget.country.EditPhoneNumberView;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.fingerprint.FingerprintLoginManager;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.mepwl.password.ForgotPasswordActivity;
import com.belrazo.mepwl.util.LoginUtils;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.util.Log;

/**
 * A login fragment
 */
public class LoginFragment extends Fragment implements LoginView, View.OnClickListener,
        TextView.OnEditorActionListener, TextWatcher, FingerprintLoginManager.Callback,
        EditPhoneNumberView.PhoneNumberWatcher {
    public static final String TAG = LoginFragment.class.getSimpleName();

    /**
     * Request code for the forgot-password screen; onActivityResult matches it to decide whether
     * to show the success snackbar.
     */
    private static final int REQUEST_RESET_PASSWORD = 1;

    /**
     * Prefill values read from the arguments in onCreate; each is null when newInstance received
     * an empty value.
     */
    private String domain;
    /**
     * SSO entry URL chosen in onCreate; openSsoUrl uses it whenever no other URL is given.
     */
    private String ssoUrl;
    private String phone;
    private String email;

    private TextInputLayout emailLayout;
    private BrandingTextInputEditText passwordInput;
    private BrandingTextInputEditText emailInput;

    private BrandingTextInputEditText siteNameInput;
    private EditPhoneNumberView phoneNumberView;
    private EmailPhoneNumberSwitch emailPhoneSwitch;
    private TextView ssoLoginView;
    private TextView forgotPasswordView;
    private Button loginButton;
    private ImageView poweredByLogo;

    private TextView errorMessageView;
    private Group errorGroup;
    private ImageButton fingerprintButton;

    private FingerprintLoginManager fingerprintManager;
    private LoginPresenter presenter;
    /**
     * True while a login started from stored fingerprint credentials is in flight. It stops
     * performLogin and handleSsoLogin from saving those credentials again and makes showLoginError
     * clear them on failure; openSsoUrl, handleSsoLogin, performLogin and showLoginError reset it.
     */
    private boolean ssoPending;

    /**
     * Binds the inflated layout to fields and listeners and sets the initial state. It needs the
     * presenter and fingerprintManager from onCreate, and phoneNumberView must be found before the
     * switch selection at the end, because the switch listener uses it.
     */
    private void setupViews(View view) {
        Toolbar toolbar = view.findViewById(R.id.login_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });

        errorMessageView = (TextView) view.findViewById(R.id.text_error_msg);
        errorGroup = (Group) view.findViewById(R.id.group_error_msg);
        siteNameInput = view.findViewById(R.id.login_site_name);
        // With the site-name feature on, the field is prefilled with the domain argument, or with
        // the client's current base domain when an email or phone was passed in; otherwise it
        // stays empty.
        if (isSiteNameEnabled()) {
            if (!TextUtils.isEmpty(domain)) {
                siteNameInput.setText(domain);
            } else if (!TextUtils.isEmpty(email) || !TextUtils.isEmpty(phone)) {
                siteNameInput.setText(ChatClientDelegateImpl.getInstance().getBaseDomain());
            }
            siteNameInput.addTextChangedListener(this);
        }

        emailLayout = view.findViewById(R.id.layout_email_login);

        emailInput = view.findViewById(R.id.login_email);
        // A passed-in email locks the field and skips the listeners, so only an editable email
        // field updates the button state and offers the NEXT action.
        if (TextUtils.isEmpty(email)) {
            emailInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            emailInput.setOnEditorActionListener(this);
            emailInput.addTextChangedListener(this);
        } else {
            emailInput.setText(email);
            emailInput.setEnabled(false);
        }

        passwordInput = view.findViewById(R.id.login_password);
        passwordInput.addTextChangedListener(this);
        // DONE on the password keyboard starts attemptLogin through onEditorAction.
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordInput.setOnEditorActionListener(this);

        forgotPasswordView = (TextView) view.findViewById(R.id.text_forget_password);
        forgotPasswordView.setOnClickListener(this);

        ssoLoginView = (TextView) view.findViewById(R.id.sso_login);
        ssoLoginView.setOnClickListener(this);
        // The SSO link shows only when the SSO feature is on and onCreate produced a non-empty
        // URL.
        ssoLoginView.setVisibility(isSsoEnabled() && !TextUtils.isEmpty(ssoUrl) ? View.VISIBLE : View.GONE);

        poweredByLogo = view.findViewById(R.id.powered_by_belrazo);
        poweredByLogo.setOnClickListener(this);
        poweredByLogo.setVisibility(FeatureFlags.getInstance().isEnabled(R.bool.hide_belrazo_logo) ? View.GONE : View.VISIBLE);

        loginButton = (Button) view.findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);

        emailPhoneSwitch = view.findViewById(R.id.switch_email_or_phone);
        emailPhoneSwitch.setOnClickListener(this);
        // Switching mode swaps the email and phone inputs and re-checks the login button for the
        // newly selected mode.
        emailPhoneSwitch.setOnSelectedListener(new EmailPhoneNumberSwitch.OnSelectedListener() {
            @Override
            public void onSelected(boolean isPhone) {
                if (isPhone) {
                    emailLayout.setVisibility(View.GONE);
                    phoneNumberView.setVisibility(View.VISIBLE);
                } else {
                    phoneNumberView.setVisibility(View.GONE);
                    emailLayout.setVisibility(View.VISIBLE);
                }
                updateLoginButtonState(isPhone);
            }
        });

        phoneNumberView = view.findViewById(R.id.phone_number_view_login);
        phoneNumberView.setFragmentManager(getFragmentManager());
        phoneNumberView.setPhoneNumberWatcher(this);
        // A passed-in phone prefills the number view in E.164 form.
        if (!TextUtils.isEmpty(phone)) {
            phoneNumberView.setE164PhoneNumber(phone);
        }

        view.findViewById(R.id.input_site_name)
                .setVisibility(isSiteNameEnabled() ? View.VISIBLE : View.GONE);
        fingerprintButton = (ImageButton) view.findViewById(R.id.login_fingerprint);
        fingerprintButton.setOnClickListener(this);
        updateFingerprintVisibility();

        if (presenter != null) {
            // Attaches this fragment so presenter results reach the LoginView methods of this
            // view.
            presenter.attachView(this);
        }

        TextView versionView = (TextView) view.findViewById(R.id.tv_version);
        // The version label pairs a fixed name with the value ImageUtils.getVersionCode returns
        // for this context.
        versionView.setText(String.format("%s (%s)", "6.12.3",
                ImageUtils.getVersionCode(getContext(), 20070607)));

        // When phone login is allowed, the starting mode is chosen in this order: a passed email
        // picks email, a passed phone picks phone, otherwise the presenter's default decides.
        if (!presenter.isPhoneLoginAllowed()) {
            emailPhoneSwitch.setVisibility(View.GONE);
        } else {
            emailPhoneSwitch.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(email)) {
                emailPhoneSwitch.setPhoneSelected(false);
            } else if (!TextUtils.isEmpty(phone)) {
                emailPhoneSwitch.setPhoneSelected(true);
            } else if (presenter.isPhoneDefault()) {
                emailPhoneSwitch.setPhoneSelected(true);
            } else {
                emailPhoneSwitch.setPhoneSelected(false);
            }
        }
    }

    /**
     * Returns null and leaves the preference untouched when the site-name feature is off.
     * Otherwise it trims the input and uses the base-domain string resource if the input is empty.
     * A name that ImageUtils.isDomain rejects, such as acme, gets a fixed sites suffix appended.
     * The result is stored for logins that replay saved credentials.
     */
    private String resolveBaseDomain() {
        String baseDomain = null;
        if (isSiteNameEnabled()) {
            baseDomain = siteNameInput.getText().toString();
            if (!TextUtils.isEmpty(baseDomain)) {
                baseDomain = baseDomain.trim();
            }
            if (TextUtils.isEmpty(baseDomain)) {
                baseDomain = getString(R.string.moxo_base_domain);
            } else if (!ImageUtils.isDomain(baseDomain)) {
                baseDomain = String.format("%s.sites.example", baseDomain);
            }
            PreferenceUtil.put(getContext(), "key_pref_app_base_domain", baseDomain);
        }
        return baseDomain;
    }

    private static boolean isSiteNameEnabled() {
        return FeatureFlags.getInstance().isEnabled(R.bool.enable_site_name);
    }

    /**
     * Shows the landing dialog only when landing is allowed and the current organization type is
     * one of two fixed values; dismissing the dialog opens OnBoardingActivity. Otherwise nothing
     * is shown, so the error produces no visible message.
     */
    private void showOnboardingDialog(int onBoardingType) {
        if (ImageUtils.isLandingAllowed(getContext())
                && (CoreSession.getInstance().getOrgManager().getOrganization().getType() == 200
                || CoreSession.getInstance().getOrgManager().getOrganization().getType() == 300)) {
            LandingDialogFragment dialog = LandingDialogFragment.newInstance(onBoardingType);
            dialog.setOnDismissListener(new LandingDialogFragment.OnDismissListener() {
                @Override
                public void onDismiss() {
                    Intent intent = OnBoardingActivity.createIntent(getContext(), true);
                    startActivity(intent);
                }
            });
            dialog.show(getActivity().getSupportFragmentManager());
        }
    }

    private static boolean isSsoEnabled() {
        return FeatureFlags.getInstance().isEnabled(R.bool.enable_sso);
    }

    /**
     * Enables login only when the active mode is complete: a valid phone number or a non-empty
     * email, a non-empty password, and, with the site-name feature on, a site name that is neither
     * empty nor just the field's custom suffix. Because && binds tighter than ||, turning the
     * feature off alone makes the phone-mode domain valid.
     */
    private void updateLoginButtonState(boolean isPhone) {
        if (isPhone) {
            boolean validDomain = !TextUtils.isEmpty(siteNameInput.getText().toString())
                    && !TextUtils.equals(siteNameInput.getText().toString(), siteNameInput.getCustomSuffix())
                    || !isSiteNameEnabled();

            if (phoneNumberView != null && phoneNumberView.isValid() && !TextUtils.isEmpty(passwordInput.getText()) && validDomain) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
        } else {
            if (!TextUtils.isEmpty(emailInput.getText())
                    && !TextUtils.isEmpty(passwordInput.getText())
                    && (!isSiteNameEnabled()
                    || !TextUtils.equals(siteNameInput.getText().toString(), siteNameInput.getCustomSuffix())
                    && !TextUtils.isEmpty(siteNameInput.getText().toString()))) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
        }
    }

    /**
     * Ends a successful login. It runs LoginUtils.afterLogin, then acts on the first field set in
     * the presenter's LoginTarget: a primary contact toast, else a secondary contact toast, else
     * opening the chat by id. It then finishes the host activity, and does nothing once the
     * fragment is detached.
     */
    private void openTargetAndFinish() {
        final FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        LoginUtils.afterLogin(activity);
        LoginTarget target = presenter.getLoginTarget();
        if (target.primaryEntity != null) {
            GroupJoinLinkHandler.showConnectedToast(target.primaryEntity);
        } else if (target.secondaryEntity != null) {
            GroupJoinLinkHandler.showAlreadyConnectedToast(target.secondaryEntity);
        } else if (!TextUtils.isEmpty(target.entityId)) {
            ChatLauncher.openChat(target.entityId, 0L, null);
        }

        getActivity().finish();
    }

    private void openForgotPassword() {
        Intent intent = ForgotPasswordActivity.createIntent(getActivity());
        startActivityForResult(intent, REQUEST_RESET_PASSWORD);
    }

    /**
     * Validates and dispatches a manual login from the button or the keyboard's DONE action.
     */
    private void attemptLogin() {
        // The availability check receives a lambda that re-invokes this method; a false result
        // ends the current attempt.
        if (!ImageUtils.checkAvailability(getContext(), () -> attemptLogin())) {
            return;
        }
        ImageUtils.hideKeyboard(getActivity(), getView());
        String baseDomain = resolveBaseDomain();
        boolean isHandleErrorForPhoneLogin = presenter.isPhoneLoginAllowed() && emailPhoneSwitch.isPhoneSelected();
        // A null or empty domain, as returned when the feature is off, skips the check. Otherwise
        // the domain must match Patterns.WEB_URL, and a mismatch shows ERROR_NO_CONNECTION, which
        // showLoginError maps to the incorrect-site-name text.
        boolean isValidSiteName = TextUtils.isEmpty(baseDomain) ? true : Patterns.WEB_URL.matcher(baseDomain).matches();
        if (!isValidSiteName) {
            showLoginError(Response.ERROR_NO_CONNECTION, isHandleErrorForPhoneLogin);
            return;
        }
        // Phone mode sends the E.164 number from the number view; email mode first removes every
        // space, so " a b " becomes "ab".
        if (isHandleErrorForPhoneLogin) {
            String phone = phoneNumberView.getE164Number();
            String password = passwordInput.getText().toString();
            if (presenter != null) {
                presenter.signInWithPhone(baseDomain, phone, password, getString(R.string.moxo_client_id), true);
            }
        } else {
            String email = emailInput.getText().toString();
            if (!TextUtils.isEmpty(email)) {
                email = email.replaceAll(" ", "");
            }

            if (!ValidationUtils.isValidEmail(email)) {
                // 1234 matches no branch in showLoginError, so the default incorrect
                // email-or-password message appears.
                showLoginError(1234, false);
                return;
            }
            if (presenter != null) {
                presenter.signInWithEmail(baseDomain, email, passwordInput.getText().toString(), getString(R.string.moxo_client_id), true, true);
            }
        }
    }

    private void updateFingerprintVisibility() {
        // Shown only when a manager exists and reports fingerprint login as available.
        fingerprintButton.setVisibility(fingerprintManager != null && fingerprintManager.isAvailable() ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the SSO start URI on the configured base URL: the path sp/startSSO with query
     * parameters type=android, a fixed app login target, idpid set to the given identity-provider
     * id, and orgid of the current organization.
     */
    private Uri buildSsoUrl(String orgDomain) {
        String orgId = CoreSession.getInstance().getOrgManager().getOrganization().getOrgId();

        String target = "moxo://?action=login";

        Uri.Builder builder = Uri.parse(AppResources.getConfig().getBaseUrl()).buildUpon();
        builder.appendPath("sp").appendPath("startSSO").appendQueryParameter("type", "android")
                .appendQueryParameter("target", target).appendQueryParameter("idpid", orgDomain)
                .appendQueryParameter("orgid", orgId);
        return builder.build();
    }

    /**
     * Clears ssoPending and falls back to the ssoUrl field when url is null or empty. It hands the
     * URI to OnBoardingActivity.startSso; in any other host activity nothing further happens.
     */
    private void openSsoUrl(String url) {
        ssoPending = false;
        Uri uri = TextUtils.isEmpty(url) ? Uri.parse(ssoUrl) : Uri.parse(url);

        FragmentActivity activity = getActivity();
        if (activity instanceof OnBoardingActivity) {
            OnBoardingActivity ob = (OnBoardingActivity) activity;
            ob.startSso(uri);
        }
    }

    /**
     * Signs in through SSO with the domain saved by resolveBaseDomain, or with an empty string
     * when none was saved.
     */
    private void loginWithStoredDomain(String userId, String token) {
        if (presenter != null) {
            String baseDomain = (String) PreferenceUtil.get(getContext(), "key_pref_app_base_domain", "");
            presenter.signInWithSso(baseDomain, userId, token, true);
        }
    }

    @Override
    public void openSsoLogin() {
        // A stored SSO login URL is used first; an empty one makes openSsoUrl fall back to the
        // ssoUrl field.
        openSsoUrl((String) PreferenceUtil.get(getContext(), "key_sso_login_url", ""));
    }

    @Override
    public void handleSsoLogin(String userId, String idToken) {
        PreferenceUtil.put(getContext(), "tag_sso_login", true);
        // A fresh SSO login with a user id saves its credentials as type 200 and returns without
        // finishing here. A replayed login (ssoPending) or an empty id resets the flag and
        // finishes at once.
        if (!ssoPending && !TextUtils.isEmpty(userId)) {
            fingerprintManager.saveCredentials(userId, idToken, 200, this);
            return;
        }
        ssoPending = false;
        onComplete();
    }

    @Override
    public void handleTokenLogin(String userId, String idToken) {
        if (fingerprintManager != null) {
            fingerprintManager.clear();
        }
        updateFingerprintVisibility();
        loginWithStoredDomain(userId, idToken);
    }

    @Override
    public void onComplete() {
        openTargetAndFinish();
    }

    @Override
    public void onAuthenticated(String userId, String idToken, int loginType) {
        ssoPending = true;
        if (presenter != null) {
            switch (loginType) {
                case 100:
                    presenter.signInWithEmail((String) PreferenceUtil.get(getContext(), "key_pref_app_base_domain", ""), userId, idToken, getString(R.string.moxo_client_id), true, true);
                    break;
                case 200:
                    loginWithStoredDomain(userId, idToken);
                    break;
                case 300:
                    String baseDomain = (String) PreferenceUtil.get(getContext(), "key_pref_app_base_domain", "");
                    presenter.signInWithPhone(baseDomain, userId, idToken, getString(R.string.moxo_client_id), true);
                    break;
                default:
                    // With an unrecognised type, two fixed user ids are routed to SSO and every
                    // other id to email login.
                    if ("hybrid_sso_login_user_id".equals(userId) || "pure_sso_login_user_id".equals(userId)) {
                        loginWithStoredDomain(userId, idToken);
                    } else {
                        presenter.signInWithEmail((String) PreferenceUtil.get(getContext(), "key_pref_app_base_domain", ""), userId, idToken, getString(R.string.moxo_client_id), true, true);
                    }
            }
        }
    }

    @Override
    public void performLogin(boolean saveCredentials) {
        // A call without saving marks the SSO-login preference.
        if (!saveCredentials) PreferenceUtil.put(getContext(), "tag_sso_login", true);
        boolean phoneLoginAllowed = presenter.isPhoneLoginAllowed() && emailPhoneSwitch.isPhoneSelected();
        if (phoneLoginAllowed && !ssoPending && saveCredentials) {
            String phone = phoneNumberView.getE164Number();
            if (!TextUtils.isEmpty(phone)) {
                phone = phone.trim();
            }
            String password;
            if (!TextUtils.isEmpty(phone)) {
                password = passwordInput.getText().toString();
                fingerprintManager.saveCredentials(phone, password, 300, this);
                return;
            }
        } else if (!phoneLoginAllowed && emailInput != null && !ssoPending && saveCredentials) {
            String email = emailInput.getText().toString();
            if (!TextUtils.isEmpty(email)) {
                email = email.trim();
            }
            String password;
            if (!TextUtils.isEmpty(email)) {
                password = passwordInput.getText().toString();
                fingerprintManager.saveCredentials(email, password, 100, this);
                return;
            }
        }


        if (ssoPending) {
            ssoPending = false;
        }

        openTargetAndFinish();
    }

    @Override
    public void showProgress() {
        ProgressHelper.show(getActivity(), null, false);
    }

    @Override
    public void hideProgress() {
        ProgressHelper.dismiss();
    }

    @Override
    public void showError(String error) {
    }

    /**
     * Two codes open the onboarding dialog instead of an inline error. A failed replayed login
     * clears the saved fingerprint credentials and ssoPending. Other codes show the error group
     * with a message chosen per code; unknown codes fall back to the incorrect phone-or-password
     * or email-or-password text, picked by isPhone.
     */
    @Override
    public void showLoginError(int errorCode, boolean isPhone) {
        Log.d(TAG, "showLoginError(), errorCode={}", errorCode);
        if (errorCode == 80000) {
            showOnboardingDialog(1);
            return;
        }

        if (errorCode == 80010) {
            showOnboardingDialog(2);
            return;
        }

        if (ssoPending && fingerprintManager != null) {
            fingerprintManager.clear();
            ssoPending = false;
        }

        // The group stays visible once shown; later errors only replace the text.
        if(errorGroup.getVisibility() != View.VISIBLE) {
            errorGroup.setVisibility(View.VISIBLE);
        }

        if (errorCode == Response.ERROR_NO_CONNECTION) {
            errorMessageView.setText(getResources().getString(R.string.Incorrect_site_name));
        } else if (errorCode == 2010) {
            errorMessageView.setText(getResources().getString(R.string.Msg_org_expired));
        } else if (errorCode == 2080) {
            errorMessageView.setText(getString(R.string.The_account_has_been_locked_please_try_again_later));
        } else if (errorCode == 2083) {
            errorMessageView.setText(getResources().getString(R.string.invalid_account_type_for_this_app_please_contact_your_administrator));
        } else if (errorCode == 2000) {
            // Only this code and the fallback branch vary their text by isPhone.
            if (!isPhone) {
                errorMessageView.setText(getResources().getString(R.string.The_account_associated_with_this_email_address_is_no_longer_active));
            } else {
                errorMessageView.setText(getResources().getString(R.string.The_account_associated_with_this_phone_number_is_no_longer_active));
            }
        } else if (errorCode == 403) {
            errorMessageView.setText(getString(R.string.Access_denied));
        } else {
            if (isPhone) {
                errorMessageView.setText(getResources().getString(R.string.Incorrect_phone_number_or_password));
            } else {
                errorMessageView.setText(getResources().getString(R.string.Incorrect_Email_Or_Password));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.powered_by_belrazo:
                BrandingLinks.openPoweredBy(getContext(), false);
                break;
            case R.id.text_forget_password:
                openForgotPassword();
                break;
            case R.id.login_button:
                attemptLogin();
                break;
            case R.id.sso_login:
                openSsoUrl(null);
                break;
            case R.id.login_fingerprint:
                // Starts fingerprint authentication with this fragment as the callback; nothing
                // happens without a manager.
                if (fingerprintManager != null)
                    fingerprintManager.authenticate(getActivity(), this);
                break;
            case R.id.switch_email_or_phone:
                // Selects phone while the email layout is shown, so each tap flips the current
                // mode.
                emailPhoneSwitch.setPhoneSelected(emailLayout.isShown());
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (i == EditorInfo.IME_ACTION_DONE) {
            attemptLogin();
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        updateLoginButtonState(emailPhoneSwitch.isPhoneSelected());
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void onPhoneNumberChanged(c.e.c.a.n event) {
        updateLoginButtonState(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        String token = null;
        if (args != null) {
            token = args.getString("qr_token");
            email = args.getString("email");
            phone = args.getString("phone");
            domain = args.getString("domain");
        }

        // An empty identity-provider id falls back to the SSO URL resource; otherwise buildSsoUrl
        // builds the URL from it. The local variable shadows the field, hence this.ssoUrl.
        String ssoUrl = CoreSession.getInstance().getOrgManager().getSsoConfig().idpId;
        if (TextUtils.isEmpty(ssoUrl)) {
            this.ssoUrl = getString(R.string.moxo_sso_url);
        } else {
            this.ssoUrl = buildSsoUrl(ssoUrl).toString();
        }

        // The QR token, null when absent, goes to the presenter, which is initialized with the
        // base-domain resource.
        presenter = new LoginPresenterImpl(token);
        presenter.initialize(getString(R.string.moxo_base_domain));

        fingerprintManager = new FingerprintLoginManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login, container, false);
        setupViews(root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (presenter != null) {
            presenter.cleanup();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks fingerprint availability each time the fragment resumes.
        updateFingerprintVisibility();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_RESET_PASSWORD) {
            if (resultCode == Activity.RESULT_OK) {
                SnackbarUtils.show(loginButton, R.string.Your_password_was_successfully_updated, 0);
            }
        }
    }

    /**
     * Stores only non-empty values, so onCreate reads null for the rest and setupViews treats them
     * as not given.
     */
    public static LoginFragment newInstance(String domain, String email, String phone, String qrToken) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(domain))
            args.putString("domain", domain);
        if (!TextUtils.isEmpty(email))
            args.putString("email", email);
        if (!TextUtils.isEmpty(phone))
            args.putString("phone", phone);
        if (!TextUtils.isEmpty(qrToken))
            args.putString("qr_token", qrToken);
        fragment.setArguments(args);
        return fragment;
    }
}
