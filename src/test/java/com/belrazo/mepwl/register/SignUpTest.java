package com.belrazo.mepwl.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.mepsdk.widget.country.EditPhoneNumberView;
import com.belrazo.mepwl.AppTesting;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.home.HomeActivity;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.mepwl.password.ForgotPasswordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.Account;
import standin.server.Org;
import standin.server.Server;

import static com.belrazo.mepwl.password.ResetPasswordTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    private Server server;
    private Org org;
    private Account ann;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new Server();
        server.start(0);
        org = server.addOrg("Acme");
        server.setOrgProperty(org, "group_caps", "{\"enable_phone_number_sign_up\":true}");
        ann = server.addAccount(org, "ann@acme.example", "+15550100199", "Secret#123", "Ann", "Lee");
        server.setPasswordRule(8, 1, 1, 1, 0, "");
        AppTesting.pointAt(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private int page() {
        return ((ViewFlipper) view(R.id.signup_viewflipper)).getDisplayedChild();
    }

    private Intent nextStarted() {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void openQrSignUp() {
        activity = Robolectric.buildActivity(OnBoardingActivity.class, OnBoardingActivity.createSignUpIntent(
                RuntimeEnvironment.getApplication(), "https://" + server.getAddress() + "/signup?qr_token="
                        + ann.qrToken)).setup().get();
    }

    /** Password and names, then "I agree" to the terms. */
    private void submitAccount(String password) {
        View submit = view(R.id.signup_submit_page_submit);
        type(R.id.signup_submit_page_password, "short");
        type(R.id.signup_submit_page_first_name, "Bob");
        type(R.id.signup_submit_page_last_name, "Brown");
        assertFalse(submit.isEnabled());
        type(R.id.signup_submit_page_password, password);
        assertTrue(submit.isEnabled());
        submit.performClick();
        AlertDialog terms = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void newUserSignsUpWithQrToken() {
        openQrSignUp();
        View send = view(R.id.signup_email_page_send);
        type(R.id.signup_email_page_email, "bob@acme");
        assertFalse(send.isEnabled());
        type(R.id.signup_email_page_email, "bob@acme.example");
        send.performClick();
        waitFor(() -> page() == 1);
        activity.onBackPressed();
        assertEquals(0, page());
        send.performClick();
        waitFor(() -> page() == 1);

        String code = server.lastCodeSentTo("bob@acme.example");
        type(R.id.signup_verify_page_code, code.equals("000000") ? "111111" : "000000");
        waitFor(() -> view(R.id.signup_verify_page_error).isShown());
        type(R.id.signup_verify_page_code, code);
        waitFor(() -> page() == 2);
        submitAccount("Bobpass12");

        Account bob = server.findAccount("bob@acme.example");
        assertEquals(org, bob.org);
        assertTrue(bob.hasPassword("Bobpass12"));
        assertEquals("Brown", bob.getLastName());
    }

    @Test
    public void existingAccountGoesBackToLogin() {
        openQrSignUp();
        type(R.id.signup_email_page_email, "ann@acme.example");
        view(R.id.signup_email_page_send).performClick();
        waitFor(() -> page() == 1);
        type(R.id.signup_verify_page_code, server.lastCodeSentTo("ann@acme.example"));
        waitFor(() -> page() == 3);
        view(R.id.signup_existed_page_login).performClick();
        Intent login = nextStarted();
        assertEquals(OnBoardingActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("ann@acme.example", login.getStringExtra("email"));
    }

    @Test
    public void invitedUserFinishesAccountAfterReset() {
        String phone = "+15550100777";
        server.invite(org, phone);
        activity = Robolectric.buildActivity(ForgotPasswordActivity.class,
                ForgotPasswordActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        view(R.id.email_phone_number_switch_forgot_password).performClick();
        ((EditPhoneNumberView) view(R.id.edit_phone_number_view_forgot_password)).setE164PhoneNumber(phone);
        view(R.id.btn_forgot_password_send).performClick();
        waitFor(() -> view(R.id.verify_code_view) != null);
        type(R.id.verify_code_view, server.lastCodeSentTo(phone));
        waitFor(() -> view(R.id.signup_viewflipper) != null && page() == 2);
        assertEquals(phone, ((TextView) view(R.id.signup_submit_page_invited_id)).getText().toString());
        submitAccount("Bobpass12");
        assertTrue(server.findAccount(phone).hasPassword("Bobpass12"));
        assertEquals(Account.ACTIVE, server.findAccount(phone).getState());
    }
}
