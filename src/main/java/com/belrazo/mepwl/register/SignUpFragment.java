/*
 * Runs a multi-page sign-up screen held in a ViewFlipper and driven by a registration presenter,
 * in one of three flows chosen from the fragment arguments. In the new-user flow the user enters
 * an email or phone number (page 0), types the code sent to it (page 1), then sets names and a
 * password (page 2). Page 3 tells the user they already have an account. In the other two flows
 * the screen opens directly on page 2, with a user and a token or code supplied through the
 * arguments. onCreate parses the arguments and builds the presenter, and onViewCreated binds every
 * page and attaches the view last. The presenter then calls back through the RegistrationView
 * methods to switch pages, show errors or create the account. Submission goes through a terms
 * dialog whose callbacks reach this fragment as AlertDialogFragment.Callback.
 */
package com.belrazo.mepwl.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.core.config.FeatureFlags;
import com.belrazo.binder.base.fragment.AlertDialogFragment;
import com.belrazo.binder.base.fragment.BaseFragment;
import com.belrazo.binder.model.entity.UserSummary;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.branding.widget.BrandingTextInputLayout;
import com.belrazo.binder.ui.common.CommonAdapter;
import com.belrazo.binder.ui.util.ActivityNav;
import com.belrazo.binder.ui.util.ImageUtils;
import com.belrazo.binder.ui.util.ValidationUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.vo.PasswordRule;
import com.belrazo.binder.ui.widget.MXListView;
import com.belrazo.core.CoreSession;
import com.belrazo.mepsdk.MepLauncher;
import com.belrazo.mepsdk.widget.EmailPhoneNumberSwitch;
import com.belrazo.mepsdk.widget.MXCompoundedLogoView;
import com.belrazo.mepsdk.widget.country.EditPhoneNumberView;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.account.AccountCreator;
import com.belrazo.mepwl.navigation.Navigator;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.mepwl.widget.MXVerifyCodeView;

import java.net.URL;
import java.util.List;

/**
 * Also receives the terms dialog's button clicks, told apart by the dialog tag
 * CONFIRMATION_TYPE_CLICK_TERMS.
 */
public class SignUpFragment extends BaseFragment implements RegistrationView, AlertDialogFragment.Callback {
    public static final String TAG = SignUpFragment.class.getSimpleName();

    /**
     * Bundle keys shared by buildArgs, createExistingUserArgs and onCreate; a user travels only as
     * its object id and item id.
     */
    private static final String ARD_TYPE = "type";
    private static final String ARG_SIGN_UP_TOKEN = "sign_up_token";
    private static final String ARG_USER = "object_id";
    private static final String ARG_USER_ID = "item_id";
    private static final String ARG_QR_TOKEN = "qr_token";
    private static final String ARG_VERIFICATION_CODE = "code";

    /**
     * Flow types stored under ARD_TYPE; onCreate validates the other arguments according to which
     * one is set.
     */
    private static final int TYPE_NEW_USER = 100;
    private static final int TYPE_NEW_QR = 200;
    private static final int TYPE_EXISTING_USER = 300;

    private static final String CONFIRMATION_TYPE_CLICK_TERMS = "terms_of_service";

    private RegistrationContract presenter;

    /**
     * Keeps TYPE_NEW_USER only when there are no arguments at all. If arguments exist without
     * ARD_TYPE, getInt gives 0, no case in onCreate matches, and the screen is treated as invalid.
     */
    private int signUpType = TYPE_NEW_USER;
    /**
     * Holds the last complete code the user typed, or null while the code is incomplete or after a
     * verify error. It is the code sent with resetPassword in the new-user flow.
     */
    private String verifiedCodeInput = null;
    /**
     * Copied from the rebuilt user in onCreate; used to prefill page 2, to pick the phone path in
     * createAccount and to open onboarding.
     */
    private String signUpEmail, signUpPhone;
    private UserSummary user;
    private String qrToken;
    private String verificationCode;

    /**
     * Set to true at the start of each onCreate and cleared only when the chosen flow has its
     * required arguments; onViewCreated then backs out without binding any views.
     */
    private boolean invalidArguments;
    /**
     * Runs the countdown ticks and the 1.5 second delayed page switches after a successful
     * verification.
     */
    private Handler handler = new Handler();
    /**
     * Non-null only while an email countdown is running; ResendCountdown stops posting itself once
     * this is cleared.
     */
    private Runnable resendTimer = null;
    // feature flag for site name.
    private boolean siteNameEnabled = FeatureFlags.getInstance().getBoolean(R.bool.enable_site_name);

    // Toolbar and view flipper
    private Toolbar toolbar;
    private ViewFlipper viewFlipper;

    // Page 1: email / phone number entry
    private TextView emailErrorText;
    private EditText emailField;
    private EditPhoneNumberView phoneField;
    private EmailPhoneNumberSwitch emailPhoneSwitch;
    private View emailSendButton;

    // Page 2: verification code
    private MXVerifyCodeView codeView;
    private TextView verifySubtitle;
    private TextView verifyErrorText;
    private TextView resendCountText;
    private View verifiedIcon;
    private View resendButton;

    // Page 3: first/last name + phone/email + password
    private TextView submitTitle;
    private BrandingTextInputLayout invitedIdLayout;
    private EditText invitedIdField;
    private EditText passwordField;
    private EditText firstNameField;
    private EditText lastNameField;
    private MXListView passwordRulesList;
    private PasswordRulesAdapter passwordRulesAdapter;
    private View submitButton;

    // Page 4: existing user shown
    private View loginButton;

    /**
     * In the token and existing-user flows the address comes from the rebuilt user rather than
     * from the page 0 field, which those flows never show.
     */
    private String getEmailInput() {
        if (isQrFlow() || isExistingUserFlow()) {
            return user.getEmail();
        } else {
            return getTrimmedText(emailField);
        }
    }

    /**
     * Same split as getEmailInput: the stored phone in the token and existing-user flows,
     * otherwise the typed number in E.164 form.
     */
    private String getPhoneInput() {
        if (isQrFlow() || isExistingUserFlow()) {
            return signUpPhone;
        } else {
            return phoneField.getE164Number();
        }
    }

    private boolean isQrFlow() {
        return signUpType == TYPE_NEW_QR;
    }

    /**
     * Each tick shows the seconds left, decrements and reposts itself one second later. Starting
     * from 60, the text reads 60, 59 … 1, and the tick after that shows the resend button, so the
     * wait is about a minute. It stops quietly if resendTimer was cleared or the fragment has no
     * context.
     */
    private final class ResendCountdown implements Runnable {
        private int secondsLeft = 60;

        @Override
        public void run() {
            if (secondsLeft <= 0) {
                showResendButton();
            } else if ((resendTimer != null) && getContext() != null) {
                resendCountText.setText(getResources().getString(R.string.Resend_in_xs, secondsLeft));
                secondsLeft--;
                handler.postDelayed(this, 1000);
            }
        }
    }

    /**
     * Empty tokens and a null user are left out entirely, so onCreate reads them back as null and
     * the validity check fails for flows that need them.
     */
    private static Bundle buildArgs(int type, String signUpToken, UserSummary user, String qrToken) {
        Bundle args = new Bundle();
        args.putInt(ARD_TYPE, type);

        if (!TextUtils.isEmpty(signUpToken)) {
            args.putString(ARG_SIGN_UP_TOKEN, signUpToken);
        }

        if (user != null) {
            args.putString(ARG_USER, user.getObjectId());
            args.putString(ARG_USER_ID, user.getId());
        }

        if (!TextUtils.isEmpty(qrToken)) {
            args.putString(ARG_QR_TOKEN, qrToken);
        }

        return args;
    }

    public static Bundle createQrArgs(String qrToken) {
        return SignUpFragment.buildArgs(TYPE_NEW_USER, null, null, qrToken);
    }

    public static Bundle createTokenArgs(String signUpToken, UserSummary user, String qrToken) {
        return SignUpFragment.buildArgs(TYPE_NEW_QR, signUpToken, user, qrToken);
    }

    /**
     * The verification code is stored even when null; onCreate rejects an empty one for this flow.
     */
    public static Bundle createExistingUserArgs(UserSummary user, String verificationCode) {
        Bundle args = new Bundle();
        args.putInt(ARD_TYPE, TYPE_EXISTING_USER);

        if (user != null) {
            args.putString(ARG_USER, user.getObjectId());
            args.putString(ARG_USER_ID, user.getId());
        }

        args.putString(ARG_VERIFICATION_CODE, verificationCode);

        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        invalidArguments = true;

        // Get arguments
        String signUpToken = null;
        Bundle args = getArguments();
        if (args != null) {
            // Each value may be null if its key was not put; the checks below decide whether that
            // is acceptable.
            signUpType = args.getInt(ARD_TYPE);
            signUpToken = args.getString(ARG_SIGN_UP_TOKEN);
            qrToken = args.getString(ARG_QR_TOKEN);

            String objectId = args.getString(ARG_USER);
            String itemId = args.getString(ARG_USER_ID);
            // The user is rebuilt only when both ids are present. Its email and phone are then
            // read from that summary, not passed in the bundle.
            if (!TextUtils.isEmpty(objectId) && !TextUtils.isEmpty(itemId)) {
                user = new UserSummary(objectId, itemId);
                signUpEmail = user.getEmail();
                signUpPhone = user.getPhone();
            }

            verificationCode = args.getString(ARG_VERIFICATION_CODE);
        }

        // Check if valid
        switch(signUpType) {
        case TYPE_NEW_USER:
            if (!TextUtils.isEmpty(qrToken)) {
                invalidArguments = false;
            }
            break;
        case TYPE_NEW_QR:
            if (!TextUtils.isEmpty(signUpToken) && (user != null)) {
                invalidArguments = false;
            }
            break;
        case TYPE_EXISTING_USER:
            if ((user != null) && !TextUtils.isEmpty(verificationCode)) {
                invalidArguments = false;
            }
            break;
        }

        // Existing-user flow seeds the presenter with the user's email and phone. Every other flow
        // passes the token, the user (possibly null) and the QR token.
        if (isExistingUserFlow() && user != null) {
            presenter = new RegistrationPresenter(user.getEmail(), user.getPhone());
        } else {
            presenter = new RegistrationPresenter(signUpToken, user, qrToken);
        }

        // Created once per fragment instance, so rules set by the presenter survive if the view is
        // recreated.
        passwordRulesAdapter = new PasswordRulesAdapter(this.getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_signup, container, false);
        // The feature flag switches between the onboarding background colour and plain white; the
        // toolbar and each page section follow the same flag.
        mRootView.setBackgroundColor(getResources().getColor(siteNameEnabled ? R.color.clr_m0_onboarding_background : R.color.white));

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes the pending countdown tick so it cannot touch views of a destroyed layout.
        if (resendTimer != null) {
            handler.removeCallbacks(resendTimer);
            resendTimer = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();

        // Leaves the screen before any view is bound and without attaching the presenter, so no
        // presenter callback reaches this fragment.
        if (invalidArguments) {
            if (activity != null) {
                activity.onBackPressed();
            }
            return;
        }

        // Toolbar
        toolbar = (Toolbar) view.findViewById(R.id.signup_toolbar);
        // The toolbar arrow behaves exactly like the system back press, which reaches
        // handleBackPress.
        toolbar.setNavigationOnClickListener(v -> {
            if (activity != null) {
                activity.onBackPressed();
            }
        });
        toolbar.setBackgroundColor(getResources().getColor(siteNameEnabled ? R.color.clr_m0_onboarding_background : R.color.white));

        //site logo
        ImageView siteLogo = (ImageView)view.findViewById(R.id.iv_belrazo_logo);
        siteLogo.setVisibility(siteNameEnabled ? View.VISIBLE : View.GONE);

        viewFlipper = (ViewFlipper) view.findViewById(R.id.signup_viewflipper);

        // Page 1
        setSectionBackground(view.findViewById(R.id.email_content_view));
        setLogoVisible((MXCompoundedLogoView) view.findViewById(R.id.signup_email_page_logo));

        emailErrorText = (TextView) view.findViewById(R.id.signup_email_page_error);

        View emailGroup = view.findViewById(R.id.signup_email_page_email_group);
        emailField = (EditText) view.findViewById(R.id.signup_email_page_email);
        // Any edit hides the page 0 error. Send is enabled only while the trimmed text is a valid
        // email.
        emailField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                emailErrorText.setVisibility(View.GONE);
                emailSendButton.setEnabled(ValidationUtils.isValidEmail(s.toString().trim()));
            }
        });
        // Page 0 starts with the email group when email login is enabled, otherwise with the phone
        // field; the two are never visible together.
        emailGroup.setVisibility(presenter.isEmailLoginEnabled() ? View.VISIBLE : View.GONE);

        phoneField = (EditPhoneNumberView) view.findViewById(R.id.signup_email_page_edit_phone_number);
        phoneField.setFragmentManager(getFragmentManager());
        // Phone edits follow the same rule: clear the error, and enable Send only while the number
        // is valid.
        phoneField.setPhoneNumberWatcher(number -> {
            emailErrorText.setVisibility(View.GONE);
            emailSendButton.setEnabled(phoneField.isValid());
        });
        phoneField.setVisibility(presenter.isEmailLoginEnabled() ? View.GONE : View.VISIBLE);

        emailPhoneSwitch = (EmailPhoneNumberSwitch) view.findViewById(R.id.signup_email_page_switch);

        emailSendButton = view.findViewById(R.id.signup_email_page_send);
        // Starts disabled because both fields start empty and the watchers only run on edits.
        emailSendButton.setEnabled(false);
        // The switch decides which address is sent to the presenter, not which field happens to
        // hold text.
        emailSendButton.setOnClickListener(v -> {
            if (emailPhoneSwitch.isPhoneSelected()) {
                presenter.requestCodeByPhone(phoneField.getE164Number());
            } else {
                presenter.requestCodeByEmail(getTrimmedText(emailField));
            }
        });

        // Toggling re-runs the validity check for the newly shown input, so Send reflects that
        // field and not the hidden one.
        EmailPhoneNumberSwitch.OnSelectedListener listener = isSelected -> {
            if (isSelected) {
                emailGroup.setVisibility(View.GONE);
                phoneField.setVisibility(View.VISIBLE);
                emailSendButton.setEnabled(phoneField.isValid());
            } else {
                emailGroup.setVisibility(View.VISIBLE);
                phoneField.setVisibility(View.GONE);
                emailSendButton.setEnabled(ValidationUtils.isValidEmail(getTrimmedText(emailField)));
            }
        };

        emailPhoneSwitch.setOnSelectedListener(listener);

        // The switch appears only when phone login is allowed; whether it may offer email depends
        // on the email-login setting.
        emailPhoneSwitch.setVisibility(presenter.isPhoneLoginEnabled() ? View.VISIBLE : View.GONE);
        emailPhoneSwitch.setEmailAllowed(presenter.isEmailLoginEnabled());

        // Page 2
        setSectionBackground(view.findViewById(R.id.verification_content_view));
        setLogoVisible((MXCompoundedLogoView) view.findViewById(R.id.signup_verify_page_logo));

        resendCountText = (TextView) view.findViewById(R.id.signup_verify_page_count);

        verifySubtitle = (TextView) view.findViewById(R.id.signup_verify_page_subtitle);

        codeView = (MXVerifyCodeView) view.findViewById(R.id.signup_verify_page_code);
        codeView.setFocusable(true);
        // Refocusing a finished code resets it (clearVerifyErrors calls codeView.reset) so the
        // user can type again. For non-email codes the resend button is shown at once.
        codeView.setOnChildFocusChangeListener(hasFocus -> {
            if (hasFocus && codeView.isComplete()) {
                clearVerifyErrors();
                if (!presenter.isUseEmail()) {
                    showResendButton();
                }
            }
        });

        // A code is sent only once its length equals the number of digit cells. The input and
        // resend are disabled until the presenter answers; onVerifyError re-enables them, and the
        // success callbacks keep them disabled.
        codeView.setOnCodeChangeListener((verifyCodeView, code) -> {
            verifyErrorText.setVisibility(View.GONE);

            if (code.length() != codeView.getmEtNumber()) {
                verifiedCodeInput = null;
                codeView.setErrorEnabled(false);
            } else {
                verifiedCodeInput = code;
                codeView.setEnabled(false);
                resendButton.setEnabled(false);
                presenter.verifyCode(code);
            }
        });

        verifiedIcon = view.findViewById(R.id.signup_verify_page_confirmed);

        verifyErrorText = (TextView)view.findViewById(R.id.signup_verify_page_error);

        resendButton = view.findViewById(R.id.signup_verify_page_send);
        // Disabled before the presenter call so repeated taps don't trigger it twice.
        resendButton.setOnClickListener(v -> {
            resendButton.setEnabled(false);
            presenter.finishLogin();
        });

        // Page 3
        setSectionBackground(view.findViewById(R.id.submit_content_view));
        setLogoVisible((MXCompoundedLogoView) view.findViewById(R.id.signup_submit_page_logo));

        // Next on first name moves to last name, on the invited id to password, and on password to
        // first name. Other views and actions return false so the keyboard's default handling
        // applies.
        TextView.OnEditorActionListener onEditorActionListener = (v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_NEXT) {
                return false;
            }

            int viewId = v.getId();
            switch(viewId) {
            case R.id.signup_submit_page_first_name:
                lastNameField.requestFocus();
                return true;
            case R.id.signup_submit_page_invited_id:
                passwordField.requestFocus();
                return true;
            case R.id.signup_submit_page_password:
                firstNameField.requestFocus();
                return true;
            }

            return false;
        };

        // Shared by the password, first name and last name fields. Submit is enabled only when the
        // password passes every adapter rule and both trimmed names are non-empty. Example: a
        // valid password, "Ann" and "  " leaves Submit disabled.
        SimpleTextWatcher watcher = new SimpleTextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                String passwordText = passwordField.getText().toString();

                // The rules list is shown once typing starts and is never hidden here.
                if (!TextUtils.isEmpty(passwordText)) {
                    passwordRulesList.setVisibility(View.VISIBLE);
                }

                boolean valid = true;

                boolean showRulesError = !passwordRulesAdapter.isPasswordValid(passwordText);
                valid &= !showRulesError;

                boolean emptyFirstName = TextUtils.isEmpty(getTrimmedText(firstNameField));
                valid &= !emptyFirstName;

                boolean emptyLastName = TextUtils.isEmpty(getTrimmedText(lastNameField));
                valid &= !emptyLastName;

                submitButton.setEnabled(valid);
            }
        };

        submitTitle = (TextView) view.findViewById(R.id.signup_submit_page_title);

        // The invited id field carries the account email or phone on page 2, and setPasswordError
        // draws its error state on this layout.
        invitedIdLayout = (BrandingTextInputLayout)view.findViewById(R.id.signup_submit_page_invited_id_group);
        invitedIdLayout.setHintDisabledColorEnabled(false);
        invitedIdLayout.setCustomErrorColor(getResources().getColor(R.color.warning_red));

        invitedIdField = (EditText) view.findViewById(R.id.signup_submit_page_invited_id);

        passwordField = (EditText) view.findViewById(R.id.signup_submit_page_password);
        passwordField.setOnEditorActionListener(onEditorActionListener);
        passwordField.addTextChangedListener(watcher);
        passwordField.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus || (passwordRulesList.getVisibility() != View.VISIBLE)) {
                passwordRulesList.setVisibility(View.VISIBLE);
            }
        });

        // Bound after the password listeners are registered; those listeners only read it later,
        // when they fire.
        passwordRulesList = (MXListView) view.findViewById(R.id.signup_submit_page_password_rules);
        passwordRulesList.setAdapter(passwordRulesAdapter);

        firstNameField = (EditText) view.findViewById(R.id.signup_submit_page_first_name);
        firstNameField.setOnEditorActionListener(onEditorActionListener);
        firstNameField.addTextChangedListener(watcher);

        lastNameField = (EditText) view.findViewById(R.id.signup_submit_page_last_name);
        lastNameField.addTextChangedListener(watcher);

        submitButton = view.findViewById(R.id.signup_submit_page_submit);
        // Clears any earlier error and asks for agreement to the terms; the actual submission
        // happens in onClickPositive.
        submitButton.setOnClickListener(v -> {
            setPasswordError(false, null);
            showTermsDialog();
        });

        // Page 4
        setSectionBackground(view.findViewById(R.id.existed_content_view));
        setLogoVisible((MXCompoundedLogoView) view.findViewById(R.id.signup_existed_page_logo));

        // The service name comes from the core session's message manager and is filled into both
        // texts on page 3.
        String serviceName = CoreSession.getInstance().getOrgManager().getMessageManager().getServiceName();
        TextView titleView = (TextView) view.findViewById(R.id.signup_existed_page_title);
        titleView.setText(getResources().getString(R.string.You_already_have_an_account_on_x, serviceName));

        TextView subtitleView = (TextView) view.findViewById(R.id.signup_existed_page_subtitle);
        subtitleView.setText(getResources().getString(R.string.Welcome_back_to_x_Please_log_in_to_continue, serviceName));

        loginButton = view.findViewById(R.id.signup_existed_page_login);

        // Flows that arrive with a known user skip straight to page 2 and show the invited id; the
        // new-user flow starts on page 0 with it hidden.
        if (isQrFlow() || isExistingUserFlow()) {

            invitedIdLayout.setVisibility(View.VISIBLE);
            showPage(2);
        } else {
            invitedIdLayout.setVisibility(View.GONE);
            showPage(0);
        }

        // Load
        presenter.attachView(this);
    }

    @Override
    public void setPasswordRules(final List<PasswordRule> rules) {
        passwordRulesAdapter.setRules(rules);
        passwordRulesAdapter.notifyDataSetChanged();
    }

    @Override
    public void createAccount() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        AccountCreator accountCreator = new AccountCreator(activity);
        String password = passwordField.getText().toString();
        // && binds tighter than ||, so the phone path is used when a new user chose phone, or
        // whenever a stored sign-up phone exists. The call passes 300 for the phone path and 100
        // for email.
        boolean usePhone = isNewUserFlow() && emailPhoneSwitch.isPhoneSelected() || !TextUtils.isEmpty(signUpPhone);
        accountCreator.create(usePhone ? getPhoneInput() : getEmailInput(), password, usePhone ? 300 : 100, new AccountCreator.Listener() {
            @Override
            public void onSuccess() {
                // On success it opens home tagged "signup", launches with the presenter's token
                // only if one exists, and closes this activity.
                Navigator.openHome(activity, null, "signup");
                String token = presenter.getToken();
                if (!TextUtils.isEmpty(token)) {
                    MepLauncher.launch(token, 0L, null);
                }
                activity.finish();
            }

            @Override
            public void onError(String title, String message, int code) {

            }
        });
    }

    @Override
    public boolean handleBackPress() {
        if (isNewUserFlow()) {
            int page = viewFlipper.getDisplayedChild();
            if ((page == 1) || (page == 2)) {
                showPage(0);

                return true;
            }
        }
        return false;
    }

    @Override
    public void startResendCountdown() {
        if (presenter.isUseEmail()) {
            resendCountText.setVisibility(View.VISIBLE);
            resendButton.setVisibility(View.GONE);

            resendTimer = new ResendCountdown();
            handler.post(resendTimer);
        } else {
            resendCountText.setVisibility(View.GONE);
            resendButton.setVisibility(View.VISIBLE);
        }
        resendButton.setEnabled(false);
    }

    @Override
    public void showResendButton() {
        if (presenter.isUseEmail()) {
            handler.removeCallbacks(resendTimer);
            resendTimer = null;
        }

        resendCountText.setVisibility(View.GONE);

        resendButton.setVisibility(View.VISIBLE);
        resendButton.setEnabled(true);
    }

    @Override
    public void showErrorDialog() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            ImageUtils.showAlert((Context) activity, (MXAlertDialog.AlertListener) null);
        }
    }

    @Override
    public void showNoInternetDialog() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        MXAlertDialog.show(activity, getResources().getString(R.string.No_Internet_Connection), getResources()
                .getString(R.string.Please_try_again_once_you_have_a_network_connection), R.string.Retry, R.string.Dismiss, new MXAlertDialog.ButtonListener() {
            @Override
            public void onPositive() {
                // Retry posts the submission to a new handler instead of running it inside the
                // dialog callback, and resubmits with the current field values.
                new Handler().post(() -> submitSignUp());
            }

            @Override
            public void onNegative() {
                // no-op
            }
        });
    }

    @Override
    public void showAccountInactive(boolean isPhoneNumber) {
        // Show verified checkmark
        verifiedIcon.setVisibility(View.VISIBLE);

        // Show error
        handler.postDelayed(() -> {
            if (isNewUserFlow()) {
                emailSendButton.setEnabled(false);
                emailErrorText.setText(isPhoneNumber ? R.string.The_account_associated_with_this_phone_number_is_no_longer_active : R.string.The_account_associated_with_this_email_address_is_no_longer_active);
                emailErrorText.setVisibility(View.VISIBLE);

                showPage(0);
                showResendButton();
            }
        }, 1500);

        // Disable code input
        codeView.setEnabled(false);
        resendButton.setEnabled(false);
    }

    @Override
    public void showAccountExists(String email, String phone) {
        // Show verified checkmark
        verifiedIcon.setVisibility(View.VISIBLE);

        // Show existed page
        handler.postDelayed(() -> {
            loginButton.setOnClickListener(v -> openOnBoarding(email, phone));

            showPage(3);
            showResendButton();
        }, 1500);

        // Disable code input
        codeView.setEnabled(false);
        resendButton.setEnabled(false);
    }

    @Override
    public void clearVerifyErrors() {
        // Clear view
        codeView.reset();
        codeView.setEnabled(true);
        codeView.setErrorEnabled(false);
        verifyErrorText.setVisibility(View.GONE);
        verifiedIcon.setVisibility(View.GONE);
    }

    @Override
    public void onCodeSent() {
        showPage(1);
    }

    @Override
    public void onVerifyError(int errorType) {
        verifiedCodeInput = null;

        //  Show error
        if (errorType == 100) {
            verifyErrorText.setText(R.string.Incorrect_verification_code_Please_try_again);
            verifyErrorText.setVisibility(View.VISIBLE);
        } else if (errorType == 200) {
            verifyErrorText.setText(R.string.Code_is_no_longer_valid_Please_request_a_new_code_to_continue);
            verifyErrorText.setVisibility(View.VISIBLE);
        }
        codeView.setErrorEnabled(true);
        codeView.setEnabled(true);
        resendButton.setEnabled(true);
    }

    @Override
    public void onUserInfoLoaded(UserSummary user) {
        // Show verified checkmark
        verifiedIcon.setVisibility(View.VISIBLE);

        // Show next page
        handler.postDelayed(() -> {
            showPage(2);

            // showPage(2) clears both names in the new-user flow, so the loaded names have to be
            // filled in after it.
            if (isNewUserFlow() && (user != null)) {
                // Fill in names
                firstNameField.setText(user.getFirstName());
                lastNameField.setText(user.getLastName());
            }

            showResendButton();
        }, 1500);

        // Disable code input
        codeView.setEnabled(false);
        resendButton.setEnabled(false);
    }

    @Override
    public void openOnBoardingFromNav() {
        openOnBoarding(signUpEmail, signUpPhone);
    }

    private boolean isNewUserFlow() {
        return signUpType == TYPE_NEW_USER;
    }

    private boolean isExistingUserFlow() {
        return signUpType == TYPE_EXISTING_USER;
    }

    /**
     * Returns "" rather than null when the field has no text, so callers can trim and compare
     * without null checks.
     */
    private static String getTrimmedText(EditText view) {
        Editable text = view.getText();

        return text == null ? "" : text.toString().trim();
    }

    /**
     * Hides the keyboard first so the dialog is not covered. The tag lets both button callbacks
     * recognise this dialog.
     */
    private void showTermsDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ActivityNav.hideKeyboard(activity);
        CommonAdapter.DeleteDialogBuilder builder = new CommonAdapter.DeleteDialogBuilder(activity);
        builder.setTitle(R.string.Terms_of_Service);
        builder.setMessage(R.string.By_creating_an_account_you_agree);
        builder.setNegativeButton(R.string.View_terms_policies, this);
        builder.setPositiveButton(getString(R.string.I_agree).toUpperCase(), this);
        super.showDialog(builder.build(), CONFIRMATION_TYPE_CLICK_TERMS);
    }

    @Override
    public void onClickNegative(CommonAdapter adapter) {
        super.onClickNegative(adapter);
        if (CONFIRMATION_TYPE_CLICK_TERMS.equals(adapter.getTag())) {
            URL url = AppResources.getInstance().getTermsUrl();
            if (url != null) {
                ActivityNav.openUrl(getActivity(), url);
            }
        }
    }

    @Override
    public void onClickPositive(CommonAdapter adapter) {
        super.onClickPositive(adapter);
        if (CONFIRMATION_TYPE_CLICK_TERMS.equals(adapter.getTag())) {
            submitSignUp();
        }
    }

    /**
     * The QR flow registers with the password and names. The existing-user flow resets the
     * password with the code from the arguments. The new-user flow uses the code the user typed on
     * page 1.
     */
    private void submitSignUp() {
        getEmailInput();
        String password = passwordField.getText().toString();
        String firstName = getTrimmedText(firstNameField);
        String lastName = getTrimmedText(lastNameField);
        String clientId = getString(R.string.moxo_client_id);

        if (isQrFlow()) {
            presenter.register(password, firstName, lastName, clientId);
        } else if (isExistingUserFlow()) {
            presenter.resetPassword(verificationCode, firstName, lastName, password, clientId);
        } else {
            presenter.resetPassword(verifiedCodeInput, firstName, lastName, password, clientId);
        }
    }

    private void openOnBoarding(String email, String phone) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Passes the QR token along with the given email and phone, so onboarding receives it too.
        Intent intent = OnBoardingActivity.createIntent(activity, null, email, phone, qrToken, true);
        startActivity(intent);
    }

    /**
     * Runs each page's setup before flipping, so the page shows its final state when it appears.
     * The back arrow is hidden only on page 2.
     */
    private void showPage(int index) {
        if (index == 0) {
            setBackIconVisible(true);
        } else if (index == 1) {
            setBackIconVisible(true);
            // Shows the address in the form the user chose: the international phone format or the
            // trimmed email.
            String emailOrPhone = emailPhoneSwitch.isPhoneSelected() ? phoneField.getInternationalNumber() : getTrimmedText(emailField);
            verifySubtitle.setText(getResources().getString(R.string.We_just_sent_a_verification_code_to_your_email, emailOrPhone));
            clearVerifyErrors();
            if (presenter.isUseEmail()) {
                startResendCountdown();
            } else {
                showResendButton();
            }
        } else if (index == 2) {
            setBackIconVisible(false);

            setPasswordError(false, null);

            // Email is preferred over phone when prefilling the invited id. The user is never null
            // here, because onCreate accepts these two flows only with a user.
            if (isQrFlow() || isExistingUserFlow()) {
                submitTitle.setText(R.string.Create_your_account);

                if (!TextUtils.isEmpty(signUpEmail)) {
                    invitedIdLayout.setHint(getResources().getString(R.string.Email_Address));
                    invitedIdField.setText(signUpEmail);
                } else if (!TextUtils.isEmpty(signUpPhone)) {
                    invitedIdLayout.setHint(getResources().getString(R.string.Phone_Number));
                    invitedIdField.setText(signUpPhone);
                }

                firstNameField.setText(user.getFirstName());
                lastNameField.setText(user.getLastName());
            } else {
                submitTitle.setText(R.string.Finish_creating_your_account);

                firstNameField.setText("");
                lastNameField.setText("");
            }
            // The password is always cleared and focused, and Submit stays disabled until the
            // shared watcher approves the fields.
            passwordField.setText("");
            passwordField.requestFocus();

            passwordRulesList.setVisibility(View.VISIBLE);
            submitButton.setEnabled(false);
        } else if (index == 3) {
            setBackIconVisible(true);
        }

        viewFlipper.setDisplayedChild(index);
    }

    /**
     * Without an icon the toolbar shows no back arrow on page 2; system back still goes through
     * handleBackPress.
     */
    private void setBackIconVisible(boolean visible) {
        if (visible) {
            toolbar.setNavigationIcon(R.drawable.mep_btn_back);
        } else {
            toolbar.setNavigationIcon(null);
        }
    }

    /**
     * Returns early when the layout already matches the requested state, so repeated calls don't
     * rebuild the drawable.
     */
    private void setPasswordError(boolean show, String error) {
        if (invitedIdLayout.isErrorEnabled() == show) {
            return;
        }

        if (show) {
            invitedIdLayout.setErrorEnabled(true);
            invitedIdLayout.setError(error);
            // mutate gives this drawable its own state, so the red filter does not tint other uses
            // of the same resource.
            Drawable drawable = getResources().getDrawable(R.drawable.ic_meet_warning).mutate();
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // Multiplying by black removes the original colour and adding warning_red then fills
            // it, so the icon shows in solid warning red.
            drawable.setColorFilter(new LightingColorFilter(Color.BLACK, getResources().getColor(R.color.warning_red)));
            invitedIdField.setCompoundDrawables(null, null, drawable, null);
        } else {
            invitedIdLayout.setErrorEnabled(false);
            invitedIdField.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Lets the listeners above override only onTextChanged.
     */
    private static abstract class SimpleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // empty implementing
        }

        @Override
        public void afterTextChanged(Editable s) {
            // empty implementing
        }
    }

    /**
     * Takes a bundle from one of the create…Args builders; onCreate decides whether it is usable.
     */
    public static SignUpFragment newInstance(Bundle args) {
        SignUpFragment fragment = new SignUpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With the site-name flag on, the logo is aligned to the start and centred vertically;
     * otherwise it is removed from layout.
     */
    private void setLogoVisible(MXCompoundedLogoView logoView) {
        if (siteNameEnabled) {
            logoView.setLogoGravity(Gravity.START | Gravity.CENTER_VERTICAL, false);
        } else {
            logoView.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the onboarding background drawable under the site-name flag, plain white otherwise,
     * matching the root and toolbar colours.
     */
    private void setSectionBackground(View view) {
        if (siteNameEnabled) {
            view.setBackgroundResource(R.drawable.on_boarding_bg);
        } else {
            view.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }
}
