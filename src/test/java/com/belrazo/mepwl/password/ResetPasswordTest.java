package com.belrazo.mepwl.password;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belrazo.mepsdk.widget.country.EditPhoneNumberView;
import com.belrazo.mepwl.AppTesting;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.Account;
import standin.server.Org;
import standin.server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {
    private static final String PHONE = "+15550100199";
    private Server server;
    private Org org;
    private Account ann;
    private OnBoardingActivity login;
    private ForgotPasswordActivity activity;
    private Intent forgot;

    @Before
    public void setUp() throws Exception {
        server = new Server();
        server.start(0);
        org = server.addOrg("Acme");
        server.setOrgProperty(org, "group_caps", "{\"enable_phone_number_sign_up\":true}");
        ann = server.addAccount(org, "ann@acme.example", PHONE, "Secret#123", "Ann", "Lee");
        server.setPasswordRule(8, 1, 1, 1, 0, "");
        AppTesting.pointAt(server);
        login = Robolectric.buildActivity(OnBoardingActivity.class, OnBoardingActivity.createLoginIntent(
                RuntimeEnvironment.getApplication(), null, null, null, null, true)).setup().get();
        login.findViewById(R.id.text_forget_password).performClick();
        forgot = shadowOf(login).getNextStartedActivityForResult().intent;
        activity = Robolectric.buildActivity(ForgotPasswordActivity.class, forgot).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits for the server's reply, letting the app's delayed steps (50 ms a turn) run too. */
    public static void waitFor(BooleanSupplier condition) {
        AppTesting.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void sendSmsCode() {
        view(R.id.email_phone_number_switch_forgot_password).performClick();
        ((EditPhoneNumberView) view(R.id.edit_phone_number_view_forgot_password)).setE164PhoneNumber(PHONE);
        view(R.id.btn_forgot_password_send).performClick();
        waitFor(() -> view(R.id.verify_code_view) != null);
    }

    private void enterCode(String code) {
        ((TextView) view(R.id.verify_code_view)).setText(code);
    }

    @Test
    public void resetLinkByEmail() {
        View send = view(R.id.btn_forgot_password_send);
        assertFalse(send.isEnabled());
        ((TextView) view(R.id.et_forgot_password_email)).setText("ann@acme");
        assertFalse(send.isEnabled());
        ((TextView) view(R.id.et_forgot_password_email)).setText("ann@acme.example");
        send.performClick();
        waitFor(() -> view(R.id.tv_forgot_password_email) != null);
        assertEquals("ann@acme.example", text(R.id.tv_forgot_password_email));
        String link = server.lastResetLinkSentTo("ann@acme.example");
        assertNotNull(link);

        view(R.id.btn_forgot_password_resend).performClick();
        waitFor(() -> !link.equals(server.lastResetLinkSentTo("ann@acme.example")));
    }

    @Test
    public void smsCodeThenNewPassword() {
        sendSmsCode();
        String code = server.lastCodeSentTo(PHONE);
        enterCode(code.equals("000000") ? "111111" : "000000");
        waitFor(() -> view(R.id.tv_verify_verification_code_error).isShown());
        assertEquals(activity.getString(R.string.Incorrect_verification_code_Please_try_again),
                text(R.id.tv_verify_verification_code_error));

        server.setCodeTtlMillis(-1);
        enterCode(code);
        waitFor(() -> text(R.id.tv_verify_verification_code_error).equals(
                activity.getString(R.string.Code_is_no_longer_valid_Please_request_a_new_code_to_continue)));

        // resend is offered after the 60-second countdown
        assertFalse(view(R.id.tv_verify_verification_code_send).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(view(R.id.tv_verify_verification_code_send).isShown());
        server.setCodeTtlMillis(600000);
        view(R.id.tv_verify_verification_code_send).performClick();
        waitFor(() -> !code.equals(server.lastCodeSentTo(PHONE)));
        enterCode(server.lastCodeSentTo(PHONE));
        waitFor(() -> view(R.id.edit_set_new_password) != null);

        View change = view(R.id.btn_set_new_password_change);
        ((TextView) view(R.id.edit_set_new_password)).setText("newpass1");
        assertFalse(change.isEnabled());
        ((TextView) view(R.id.edit_set_new_password)).setText("Newpass12");
        assertTrue(change.isEnabled());
        change.performClick();
        waitFor(activity::isFinishing);
        assertTrue(ann.hasPassword("Newpass12"));

        shadowOf(login).receiveResult(forgot, shadowOf(activity).getResultCode(), null);
        assertEquals(login.getString(R.string.Your_password_was_successfully_updated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deactivatedAccountStaysOnSendStep() {
        server.setAccountState(ann, Account.INACTIVE);
        sendSmsCode();
        enterCode(server.lastCodeSentTo(PHONE));
        waitFor(() -> view(R.id.btn_forgot_password_send) != null
                && view(R.id.tv_forgot_password_error_msg).isShown());
        assertEquals(activity.getString(R.string.The_account_associated_with_this_phone_number_is_no_longer_active),
                text(R.id.tv_forgot_password_error_msg));
        assertFalse(view(R.id.btn_forgot_password_send).isEnabled());
    }
}
