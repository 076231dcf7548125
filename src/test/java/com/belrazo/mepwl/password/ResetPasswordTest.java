/*
 * Robolectric tests of the forgot-password flow against a local Server that holds one org with
 * phone sign-up enabled and one account, Ann. setUp opens the login screen and taps "forgot
 * password". It takes the intent that login started for a result and builds ForgotPasswordActivity
 * from it by hand. The tests cover a reset link by email, an SMS code that expires, is resent and
 * then leads to a new password, and a deactivated account. tearDown stops the server after each
 * test.
 */
package com.belrazo.mepwl.password;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.server.Account;
import standin.server.Org;
import standin.server.Server;

import static com.belrazo.mepwl.AppTesting.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {
    /**
     * Same number as Ann's account, so the SMS path finds her; E.164 form because
     * setE164PhoneNumber takes it.
     */
    private static final String PHONE = "+15550100199";
    private Server server;
    private Org org;
    private Account ann;
    private OnBoardingActivity login;
    private ForgotPasswordActivity activity;
    /**
     * Kept so smsCodeThenNewPassword can hand the forgot screen's result back to login.
     */
    private Intent forgot;

    @Before
    public void setUp() throws Exception {
        server = new Server();
        server.start(0);
        org = server.addOrg("Acme");
        server.setOrgProperty(org, "group_caps", "{\"enable_phone_number_sign_up\":true}");
        ann = server.addAccount(org, "ann@acme.example", PHONE, "Secret#123", "Ann", "Lee");
        // The assertions later expect this rule to refuse "newpass1" and accept "Newpass12".
        server.setPasswordRule(8, 1, 1, 1, 0, "");
        // Must run before any activity is built so that the app's requests reach this server.
        AppTesting.pointAt(server);
        login = Robolectric.buildActivity(OnBoardingActivity.class, OnBoardingActivity.createLoginIntent(
                RuntimeEnvironment.getApplication(), null, null, null, null, true)).setup().get();
        login.findViewById(R.id.text_forget_password).performClick();
        // Robolectric records the start for a result but does not launch it, so the next line
        // builds the activity from the recorded intent.
        forgot = shadowOf(login).getNextStartedActivityForResult().intent;
        activity = Robolectric.buildActivity(ForgotPasswordActivity.class, forgot).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Gives null while the id is not in the current layout; the idleUntil conditions rely on this
     * to see a step change.
     */
    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void sendSmsCode() {
        // The switch moves input from email to phone; it must be tapped before the phone view is
        // filled.
        view(R.id.email_phone_number_switch_forgot_password).performClick();
        ((EditPhoneNumberView) view(R.id.edit_phone_number_view_forgot_password)).setE164PhoneNumber(PHONE);
        view(R.id.btn_forgot_password_send).performClick();
        // The code view appears only once the verify step has replaced the send step.
        idleUntil(() -> view(R.id.verify_code_view) != null);
    }

    /**
     * No button is pressed; callers then wait for the app's reaction to the typed code.
     */
    private void enterCode(String code) {
        ((TextView) view(R.id.verify_code_view)).setText(code);
    }

    @Test
    public void resetLinkByEmail() throws Exception {
        View send = view(R.id.btn_forgot_password_send);
        assertFalse(send.isEnabled()); // no email yet
        ((TextView) view(R.id.et_forgot_password_email)).setText("ann@acme.example");
        send.performClick();
        // This view belongs to the confirmation step shown after the link was sent.
        idleUntil(() -> view(R.id.tv_forgot_password_email) != null);
        assertEquals("ann@acme.example", text(R.id.tv_forgot_password_email));
        String link = server.lastResetLinkSentTo("ann@acme.example");
        assertNotNull(link);

        // a mail app: it opens mailto: links and has a launcher entry
        ShadowPackageManager apps = shadowOf(activity.getPackageManager());
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Inbox");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_VIEW);
        mailto.addDataScheme("mailto");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering the component with both filters lets it match a mailto VIEW query and a
        // launcher query; the button's chooser must wrap an intent aimed at it.
        apps.addActivityIfNotPresent(mail);
        apps.addIntentFilterForActivity(mail, mailto);
        apps.addIntentFilterForActivity(mail, launcher);
        view(R.id.btn_forgot_password_open_mail).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // EXTRA_INTENT holds the intent that the chooser wraps.
        assertEquals(mail, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getComponent());

        view(R.id.btn_forgot_password_resend).performClick();
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the progress ends with the reply
        // A resend must issue a new link, not repeat the old one.
        assertNotEquals(link, server.lastResetLinkSentTo("ann@acme.example"));
    }

    @Test
    public void smsCodeThenNewPassword() {
        sendSmsCode();
        String code = server.lastCodeSentTo(PHONE);
        // A negative lifetime makes the code expire before it is entered, which gives the expiry
        // error below.
        server.setCodeTtlMillis(-1);
        enterCode(code);
        idleUntil(() -> text(R.id.tv_verify_verification_code_error).equals(
                activity.getString(R.string.Code_is_no_longer_valid_Please_request_a_new_code_to_continue)));

        // resend is offered after the 60-second countdown
        assertFalse(view(R.id.tv_verify_verification_code_send).isShown());
        // Moves the main looper clock 61 s ahead, one second past the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(view(R.id.tv_verify_verification_code_send).isShown());
        // 600000 ms is ten minutes, long enough for the resent code to stay valid.
        server.setCodeTtlMillis(600000);
        view(R.id.tv_verify_verification_code_send).performClick();
        idleUntil(() -> view(R.id.tv_verify_verification_code_count_backwards).isShown()); // sent: countdown anew
        assertNotEquals(code, server.lastCodeSentTo(PHONE));
        enterCode(server.lastCodeSentTo(PHONE));
        // Waits both for the new-password step and for the rules list to be filled from the
        // server.
        idleUntil(() -> view(R.id.edit_set_new_password) != null
                && ((ListView) view(R.id.password_rules_set_new_password)).getAdapter().getCount() > 0); // the rules arrived

        View change = view(R.id.btn_set_new_password_change);
        ((TextView) view(R.id.edit_set_new_password)).setText("newpass1");
        assertFalse(change.isEnabled());
        ((TextView) view(R.id.edit_set_new_password)).setText("Newpass12");
        assertTrue(change.isEnabled());
        change.performClick();
        // The activity finishes once the server accepts the change.
        idleUntil(activity::isFinishing);
        assertTrue(ann.hasPassword("Newpass12"));

        // Confirms the recorded intent targets ForgotPasswordActivity, so the result goes to
        // login's handler.
        assertEquals(ForgotPasswordActivity.class.getName(), forgot.getComponent().getClassName());
        // Delivers the forgot screen's result code to login as onActivityResult would, with no
        // data.
        shadowOf(login).receiveResult(forgot, shadowOf(activity).getResultCode(), null);
        assertEquals(login.getString(R.string.Your_password_was_successfully_updated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deactivatedAccountStaysOnSendStep() {
        // Set before the code is sent, so the refusal comes on code entry.
        server.setAccountState(ann, Account.INACTIVE);
        sendSmsCode();
        enterCode(server.lastCodeSentTo(PHONE));
        // The flow must return to the send step with the error visible.
        idleUntil(() -> view(R.id.btn_forgot_password_send) != null
                && view(R.id.tv_forgot_password_error_msg).isShown());
        assertEquals(activity.getString(R.string.The_account_associated_with_this_phone_number_is_no_longer_active),
                text(R.id.tv_forgot_password_error_msg));
        assertFalse(view(R.id.btn_forgot_password_send).isEnabled());
    }
}
