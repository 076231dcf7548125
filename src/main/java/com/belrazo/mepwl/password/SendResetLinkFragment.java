/*
 * First screen of the reset flow. It takes an optional site name plus either an email or a phone
 * number, and asks the presenter to send a reset link or an SMS code. Text and phone watchers keep
 * the send button enabled only for valid input and hide a stale error as soon as the input
 * changes. Presenter results arrive through ResetLinkView and are passed to the host through
 * ResetFlowListener, which pushes the next step. Failures show an inline error or a retry dialog.
 */
package com.belrazo.mepwl.password;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.core.base.BaseFragment;
import com.belrazo.binder.core.config.FeatureFlags;
import com.belrazo.binder.model.entity.UserSummary;
import com.belrazo.binder.ui.branding.widget.BrandingTextInputEditText;
import com.belrazo.binder.ui.common.RetryDialogBuilder;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.util.ImageUtils;
import com.belrazo.binder.ui.util.ValidationUtils;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.mepsdk.widget.EmailPhoneNumberSwitch;
import com.belrazo.mepsdk.widget.country.EditPhoneNumberView;
import com.belrazo.mepwl.R;

public class SendResetLinkFragment extends BaseFragment implements ResetLinkView,
        View.OnClickListener, TextWatcher, EditPhoneNumberView.PhoneNumberWatcher {

    private Button sendButton;
    private BrandingTextInputEditText siteNameInput;
    private BrandingTextInputEditText emailInput;
    private ResetLinkPresenter presenter;
    private EmailPhoneNumberSwitch emailPhoneSwitch;
    private TextInputLayout emailInputLayout;
    private Group errorGroup;
    private TextView hintView;
    private TextView errorMessageView;
    private EditPhoneNumberView phoneNumberView;

    /**
     * Returns null when the site-name feature is off, and the presenter then skips domain setup.
     * Otherwise an empty field falls back to the base-domain string resource. A name for which
     * hasDomainSuffix is false gets ".workspace.example" appended, so "acme" becomes
     * "acme.workspace.example". Any other name is passed on trimmed.
     */
    private String resolveSiteName() {
        String domain = null;
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_site_name)) {
            domain = siteNameInput.getText().toString().trim();
            if (TextUtils.isEmpty(domain)) {
                domain = getString(R.string.moxo_base_domain);
            } else if (!ImageUtils.hasDomainSuffix(domain)) {
                domain = String.format("%s.workspace.example", domain);
            }
        }
        return domain;
    }

    public static SendResetLinkFragment newInstance() {
        SendResetLinkFragment fragment = new SendResetLinkFragment();
        return fragment;
    }

    private void sendResetRequest() {
        // checkNetwork receives this method as its retry action. When it returns false, this
        // attempt stops here.
        if (!ImageUtils.checkNetwork(getContext(), () -> sendResetRequest())) {
            return;
        }

        String domain = resolveSiteName();
        // The mode follows the switch. A phone number is sent in E.164 form.
        if (emailPhoneSwitch.isPhoneSelected()) {
            String phone = phoneNumberView.getE164Number();
            presenter.fetchSmsCode(domain, phone);
        } else {
            String email = emailInput.getText().toString().trim();
            presenter.requestResetLink(domain, email);
        }
        ImageUtils.hideKeyboard(getActivity(), emailInput);
    }

    private void updateSendButton(boolean useSmsCode) {
        boolean invalidDomain = TextUtils.isEmpty(siteNameInput.getText().toString())
                || TextUtils.equals(siteNameInput.getText().toString(), siteNameInput.getCustomSuffix());
        boolean enabled = !invalidDomain || !FeatureFlags.getInstance().isEnabled(R.bool.enable_site_name);
        if (useSmsCode) {
            enabled = enabled && phoneNumberView.isValid();
        } else {
            String email = emailInput.getText().toString().trim();
            enabled = enabled && ValidationUtils.isValidEmail(email);
        }
        sendButton.setEnabled(enabled);
    }

    /**
     * Only ever hides the error; a false refresh does nothing.
     */
    private void updateErrorVisibility(boolean refresh) {
        if (refresh && errorGroup.isShown()) {
            errorGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a code to the inline message. ERROR_NO_CONNECTION, which the presenter reports when the
     * domain connection or organization fetch fails, reads as an incorrect site name. Code 2000
     * picks phone or email wording from the current mode. Any other code reads as an incorrect
     * email.
     */
    private void showError(int errorCode, String message) {
        String error = null;
        boolean smsCodeMode = emailPhoneSwitch.isPhoneSelected();
        switch (errorCode) {
            case Response.ERROR_NO_CONNECTION: // Invalid domain.
                error = AppResources.getString(R.string.Incorrect_site_name);
                break;
            case 2000: // Invalid user.
                if (smsCodeMode) {
                    error = this.getResources().getString(R.string.The_account_associated_with_this_phone_number_is_no_longer_active);
                } else {
                    error = this.getResources().getString(R.string.The_account_associated_with_this_email_address_is_no_longer_active);
                }
                break;
            default: // Invalid email.
                error = AppResources.getString(R.string.Incorrect_email);
        }

        errorGroup.setVisibility(View.VISIBLE);
        errorMessageView.setText(error);
    }

    @Override
    public void onSmsCodeSent(String phoneNumber) {
        // The phone number becomes the account with isPhone set to true, so the host opens the SMS
        // verification screen.
        if (getActivity() instanceof ResetFlowListener) {
            ((ResetFlowListener) getActivity()).showVerificationStep(phoneNumber, true);
        }
    }

    /**
     * Starts with generic wording. Only ERROR_NO_CONNECTION on a device with no network switches
     * to the no-internet wording. checkAccountStatus calls this with code 0, which gets the
     * generic text.
     */
    @Override
    public void onSmsCodeError(int errorCode, String message) {
        RetryDialogBuilder builder = new RetryDialogBuilder(getActivity());
        int title = R.string.Something_went_wrong;
        int theMessage = R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue;
        if (errorCode == Response.ERROR_NO_CONNECTION) {
            if (!ImageUtils.isNetworkAvailable(getActivity())) {
                title = R.string.No_Internet_Connection;
                theMessage = R.string.Please_try_again_once_you_have_a_network_connection;
            }
        }
        builder.setTitle(title);
        builder.setMessage(theMessage);
        builder.setPositiveButton(R.string.OK, null);
        builder.show();
    }

    @Override
    public void onLinkSent(String domain, String email) {
        // Clears any error and forwards domain and email, so the result screen can resend with the
        // same values.
        errorGroup.setVisibility(View.GONE);
        ImageUtils.hideKeyboard(getActivity(), emailInput);
        if (getActivity() instanceof ResetFlowListener) {
            ((ResetFlowListener) getActivity()).showResetLinkResult(domain, email);
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        showError(errorCode, message);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.email_phone_number_switch_forgot_password:
                // Switches to the mode not shown now: a visible email layout means phone gets
                // selected.
                emailPhoneSwitch.setPhoneSelected(emailInputLayout.isShown());
                break;
            case R.id.btn_forgot_password_send:
                sendResetRequest();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One presenter per fragment instance; it is attached in onViewCreated.
        presenter = new SendResetLinkPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_send_reset_link, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detachView();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // nothing
    }

    /**
     * Serves both the email and the site-name fields. Each edit revalidates for the current mode
     * and hides the error.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        updateSendButton(emailPhoneSwitch.isPhoneSelected());
        updateErrorVisibility(true);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // nothing
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.attachView(this);

        siteNameInput = view.findViewById(R.id.et_forgot_password_site_name);
        // The site-name watcher is registered only when the feature is on, which matches the
        // field's visibility below.
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_site_name)) {
            siteNameInput.addTextChangedListener(this);
        }
        emailInputLayout = view.findViewById(R.id.layout_forgot_password_email);
        emailInput = view.findViewById(R.id.et_forgot_password_email);
        sendButton = view.findViewById(R.id.btn_forgot_password_send);
        hintView = view.findViewById(R.id.tv_forgot_password_hint);
        errorMessageView = view.findViewById(R.id.tv_forgot_password_error_msg);
        errorGroup = view.findViewById(R.id.group_forgot_password_error_msg);
        phoneNumberView = view.findViewById(R.id.edit_phone_number_view_forgot_password);
        emailPhoneSwitch =  view.findViewById(R.id.email_phone_number_switch_forgot_password);

        boolean enableSiteName = FeatureFlags.getInstance().isEnabled(R.bool.enable_site_name);
        view.findViewById(R.id.layout_forgot_password_site_name).setVisibility(enableSiteName ? View.VISIBLE : View.GONE);

        Toolbar toolbar = view.findViewById(R.id.toolbar_forgot_password);
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.setTitle(null);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        sendButton.setOnClickListener(this);
        // Starts disabled until an input change passes updateSendButton.
        sendButton.setEnabled(false);
        emailInput.addTextChangedListener(this);

        emailPhoneSwitch.setOnClickListener(this);
        // Swaps the button label and the visible input, then revalidates and clears the error for
        // the new mode. It is registered before the default selection below.
        emailPhoneSwitch.setOnSelectedListener(new EmailPhoneNumberSwitch.OnSelectedListener() {
            @Override
            public void onSelected(boolean phoneSelected) {
                if (phoneSelected) {
                    sendButton.setText(R.string.Send_verification_code);
                    emailInputLayout.setVisibility(View.GONE);
                    phoneNumberView.setVisibility(View.VISIBLE);
                } else {
                    sendButton.setText(R.string.Send_reset_link);
                    phoneNumberView.setVisibility(View.GONE);
                    emailInputLayout.setVisibility(View.VISIBLE);
                }
                updateSendButton(phoneSelected);
                updateErrorVisibility(true);
            }
        });

        // The switch is hidden when phone is unsupported. defaultsToPhone can preselect phone
        // mode.
        emailPhoneSwitch.setVisibility(presenter.supportsPhoneNumber() ? View.VISIBLE : View.GONE);
        if (presenter.defaultsToPhone()) {
            emailPhoneSwitch.setPhoneSelected(true);
        }

        if (presenter.supportsPhoneNumber()) {
            hintView.setText(R.string.Enter_the_email_or_phone_number_associated_with_your_account_to_continue);
        } else {
            hintView.setText(R.string.Enter_the_email_associated_with_your_account_to_continue);
        }

        phoneNumberView.setFragmentManager(getFragmentManager());
        phoneNumberView.setPhoneNumberWatcher(this);
    }

    @Override
    public void onPhoneNumberChanged(c.e.c.a.n phoneNumber) {
        updateSendButton(true);
        updateErrorVisibility(true);
    }

    /**
     * Called by the host after verification returns with a null or deactivated user. Null shows
     * the generic retry dialog. Deactivated shows the inline code-2000 error and disables send
     * until the next input change revalidates. Any other user changes nothing.
     */
    public void checkAccountStatus(UserSummary user) {
        if (user == null) {
            onSmsCodeError(0, null);
        } else if (user.isDeactivated()) {
            showError(2000, null);
            sendButton.setEnabled(false);
        }
    }

 }
