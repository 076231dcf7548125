/*
 * Robolectric tests of sign-up against a local Server with org Acme, phone sign-up enabled and an
 * existing account, Ann. openSignUp starts OnBoardingActivity from a sign-up link whose query
 * carries Ann's QR token or an invitation token. The test then walks the ViewFlipper's pages. In
 * these tests, page 1 is the code, 2 is the account details and 3 is "account exists".
 * submitAccount fills the last page and agrees to the terms, and assertSignedUp checks the result
 * on the server. One test reaches the same detail page through the forgot-password flow for an
 * invited phone number.
 */
package com.belrazo.mepwl.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

import static com.belrazo.mepwl.AppTesting.idleUntil;
import static com.belrazo.mepwl.AppTesting.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /**
     * Not registered on the server, so it signs up as a new user.
     */
    private static final String BOB = "+15550100123";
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
        // Her qrToken opens sign-up, and her email is the existing account in
        // existingAccountGoesBackToLogin.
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

    /**
     * Index of the flipper's shown child; the tests wait on this index to detect each step.
     */
    private int page() {
        return ((ViewFlipper) view(R.id.signup_viewflipper)).getDisplayedChild();
    }

    private void openSignUp(String query) {
        activity = Robolectric.buildActivity(OnBoardingActivity.class, OnBoardingActivity.createSignUpIntent(
                RuntimeEnvironment.getApplication(), "https://" + server.getAddress() + "/signup?" + query))
                .setup().get();
        // Waits until the sign-up layout is inflated before any view lookup.
        idleUntil(() -> view(R.id.signup_viewflipper) != null);
    }

    /** Password and names, then "I agree" to the terms: the home opens. */
    private void submitAccount(String password) {
        type(R.id.signup_submit_page_password, password);
        type(R.id.signup_submit_page_first_name, "Bob");
        type(R.id.signup_submit_page_last_name, "Brown");
        // Checked before the click so that a rejected password fails here, not on a missing
        // dialog.
        assertTrue(view(R.id.signup_submit_page_submit).isEnabled());
        view(R.id.signup_submit_page_submit).performClick();
        AlertDialog terms = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        nextStarted(HomeActivity.class);
    }

    /**
     * Checks the server's copy: right org, password stored as typed, active state and last name.
     */
    private void assertSignedUp(String id, String password) {
        Account account = server.findAccount(id);
        assertEquals(org, account.org);
        assertTrue(account.hasPassword(password));
        assertEquals(Account.ACTIVE, account.getState());
        assertEquals("Brown", account.getLastName());
    }

    @Test
    public void newUserSignsUpByPhoneWithQrToken() {
        openSignUp("qr_token=" + ann.qrToken);
        view(R.id.signup_email_page_switch).performClick();
        ((EditPhoneNumberView) view(R.id.signup_email_page_edit_phone_number)).setE164PhoneNumber(BOB);
        View send = view(R.id.signup_email_page_send);
        send.performClick();
        idleUntil(() -> page() == 1);
        // Back from the code page returns to page 0 instead of leaving; sending again must reach
        // page 1 again.
        activity.onBackPressed();
        assertEquals(0, page());
        send.performClick();
        idleUntil(() -> page() == 1);

        String code = server.lastCodeSentTo(BOB);
        // Picks a code sure to differ from the sent one: "111111" if the sent code is "000000",
        // else "000000".
        type(R.id.signup_verify_page_code, code.equals("000000") ? "111111" : "000000");
        idleUntil(() -> view(R.id.signup_verify_page_error).isShown());
        assertEquals(activity.getString(R.string.Incorrect_verification_code_Please_try_again),
                ((TextView) view(R.id.signup_verify_page_error)).getText().toString());
        type(R.id.signup_verify_page_code, code);
        idleUntil(() -> page() == 2);

        // a password against the rules keeps submit off
        type(R.id.signup_submit_page_first_name, "Bob");
        type(R.id.signup_submit_page_last_name, "Brown");
        // The rule from setUp refuses this password, so submit stays disabled even with names
        // filled.
        type(R.id.signup_submit_page_password, "bobpass12");
        assertFalse(view(R.id.signup_submit_page_submit).isEnabled());
        // a space the user typed at the end is part of the password
        submitAccount("Bobpass12 ");
        assertSignedUp(BOB, "Bobpass12 ");
    }

    @Test
    public void existingAccountGoesBackToLogin() {
        openSignUp("qr_token=" + ann.qrToken);
        View send = view(R.id.signup_email_page_send);
        // The incomplete address "ann@acme" must keep send disabled.
        type(R.id.signup_email_page_email, "ann@acme");
        assertFalse(send.isEnabled());
        type(R.id.signup_email_page_email, "ann@acme.example");
        send.performClick();
        idleUntil(() -> page() == 1);
        type(R.id.signup_verify_page_code, server.lastCodeSentTo("ann@acme.example"));
        // Because Ann already exists, the code leads to page 3, not to the details page.
        idleUntil(() -> page() == 3);
        view(R.id.signup_existed_page_login).performClick();
        // The login button starts OnBoardingActivity; building it from that intent shows the email
        // carried over.
        Activity login = Robolectric.buildActivity(OnBoardingActivity.class, nextStarted()).setup().get();
        assertEquals("ann@acme.example", ((TextView) login.findViewById(R.id.login_email)).getText().toString());
    }

    @Test
    public void invitedUserSignsUpWithInvitationToken() {
        String token = server.invite(org, "cy@acme.example");
        openSignUp("token=" + token);
        // An invitation token skips email and code: the details page opens at once with the
        // invited id.
        assertEquals(2, page());
        assertEquals("cy@acme.example", ((TextView) view(R.id.signup_submit_page_invited_id)).getText().toString());
        submitAccount("Cypass123");
        assertSignedUp("cy@acme.example", "Cypass123");
    }

    @Test
    public void invitedUserFinishesAccountAfterReset() {
        String phone = "+15550100777";
        // The invite has no password yet, so the forgot-password flow below leads to finishing
        // sign-up.
        server.invite(org, phone);
        OnBoardingActivity login = Robolectric.buildActivity(OnBoardingActivity.class, OnBoardingActivity.createLoginIntent(
                RuntimeEnvironment.getApplication(), null, null, null, null, true)).setup().get();
        login.findViewById(R.id.text_forget_password).performClick();
        activity = Robolectric.buildActivity(ForgotPasswordActivity.class, nextStarted(ForgotPasswordActivity.class))
                .setup().get();
        view(R.id.email_phone_number_switch_forgot_password).performClick();
        ((EditPhoneNumberView) view(R.id.edit_phone_number_view_forgot_password)).setE164PhoneNumber(phone);
        view(R.id.btn_forgot_password_send).performClick();
        idleUntil(() -> view(R.id.verify_code_view) != null);
        type(R.id.verify_code_view, server.lastCodeSentTo(phone));
        // After the code, ForgotPasswordActivity itself shows the sign-up flipper at its details
        // page.
        idleUntil(() -> view(R.id.signup_viewflipper) != null && page() == 2);
        assertEquals(phone, ((TextView) view(R.id.signup_submit_page_invited_id)).getText().toString());
        submitAccount("Bobpass12");
        assertSignedUp(phone, "Bobpass12");
    }
}
