package com.belrazo.mepwl.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.model.entity.Organization;
import com.belrazo.core.CoreSession;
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
import org.robolectric.shadows.ShadowToast;

import standin.server.Account;
import standin.server.Org;
import standin.server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Server server;
    private Org org;
    private Account ann;
    private OnBoardingActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new Server();
        server.start(0);
        org = server.addOrg("Acme");
        ann = server.addAccount(org, "ann@acme.example", "+15550100199", "Secret#123", "Ann", "Lee");
        AppTesting.pointAt(server);
        activity = Robolectric.buildActivity(OnBoardingActivity.class, OnBoardingActivity.createLoginIntent(
                RuntimeEnvironment.getApplication(), null, null, null, null, true)).setup().get();
    }

    @After
    public void tearDown() {
        ProgressHelper.dismiss();
        server.stop();
    }

    private void logIn(String email, String password) {
        ((TextView) activity.findViewById(R.id.login_email)).setText(email);
        ((TextView) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
    }

    private String shownError() {
        TextView error = activity.findViewById(R.id.text_error_msg);
        AppTesting.idleUntil(() -> error.isShown() && error.getText().length() > 0);
        String text = error.getText().toString();
        error.setText("");
        return text;
    }

    private Intent nextStarted() {
        AppTesting.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void emailLoginOpensHome() {
        Button login = activity.findViewById(R.id.login_button);
        ((TextView) activity.findViewById(R.id.login_email)).setText("ann@acme.example");
        assertFalse(login.isEnabled());
        logIn("ann@acme.example", "Secret#123");
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorsByCode() {
        logIn("ann.acme.example", "Secret#123");
        assertEquals("Incorrect email or password", shownError());
        logIn("ann@acme.example", "wrong");
        assertEquals("Incorrect email or password", shownError());
        server.setAccountState(ann, Account.LOCKED);
        logIn("ann@acme.example", "Secret#123");
        assertEquals("The account has been locked. Please try again later.", shownError());
        server.setAccountState(ann, Account.INACTIVE);
        logIn("ann@acme.example", "Secret#123");
        assertEquals("The account associated with this email address is no longer active.", shownError());
        LoginView view = (LoginView) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        int[] codes = {3000, 2010, 2083, 403};
        int[] texts = {R.string.Incorrect_site_name, R.string.Msg_org_expired,
                R.string.invalid_account_type_for_this_app_please_contact_your_administrator, R.string.Access_denied};
        for (int i = 0; i < codes.length; i++) {
            view.showLoginError2(codes[i], false);
            assertEquals(activity.getString(texts[i]), shownError());
        }
        view.showLoginError2(401, true);
        assertEquals("Incorrect phone number or password", shownError());
    }

    @Test
    public void phoneLoginOpensHome() {
        server.setOrgProperty(org, "group_caps", "{\"enable_phone_number_sign_up\":\"true\"}");
        AppTesting.Result<Organization> org = new AppTesting.Result<>();
        CoreSession.getInstance().getOrgManager().fetchOrganization(org);
        org.await();
        activity = Robolectric.buildActivity(OnBoardingActivity.class, OnBoardingActivity.createLoginIntent(
                RuntimeEnvironment.getApplication(), null, null, "+15550100199", null, true)).setup().get();
        TextView phoneSwitch = activity.findViewById(R.id.switch_email_or_phone);
        AppTesting.idleUntil(phoneSwitch::isShown);
        ((TextView) activity.findViewById(R.id.login_password)).setText("Secret#123");
        activity.findViewById(R.id.login_button).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordOpensResetAndReportsSuccess() {
        activity.findViewById(R.id.text_forget_password).performClick();
        Intent reset = nextStarted();
        assertEquals(ForgotPasswordActivity.class.getName(), reset.getComponent().getClassName());
        shadowOf(activity).receiveResult(reset, Activity.RESULT_OK, null);
        assertEquals("Your password was successfully updated.", ShadowToast.getTextOfLatestToast());
    }
}
