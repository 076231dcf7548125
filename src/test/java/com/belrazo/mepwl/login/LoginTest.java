/*
 * Exercises the login form of OnBoardingActivity against a local Server holding one org with Ann's
 * account. setUp starts the server, points the app at it and opens the login screen. logIn types
 * credentials and clicks. shownError waits for the error text, returns it and clears it. Tests
 * cover email and phone sign-in, a QR-code inviter, error texts by account state and by code, a
 * typed site address, and SSO through a provider whose answer returns through MoxoSchemeActivity.
 * tearDown dismisses any progress dialog and stops the server.
 */
package com.belrazo.mepwl.login;

import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.core.config.FeatureFlags;
import com.belrazo.binder.interactor.auth.LoginInteractor;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.util.PreferenceUtil;
import com.belrazo.binder.model.entity.Organization;
import com.belrazo.core.CoreSession;
import com.belrazo.mepwl.AppTesting;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.home.HomeActivity;
import com.belrazo.mepwl.integration.MoxoSchemeActivity;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.idp.SignInServiceActivity;
import standin.server.Account;
import standin.server.Org;
import standin.server.Server;

import static com.belrazo.mepwl.AppTesting.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Server server;
    private Org org;
    private Account ann;
    /**
     * Kept so the SSO test can hand a new intent to this same screen instance.
     */
    private ActivityController<OnBoardingActivity> controller;
    private OnBoardingActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new Server();
        server.start(0);
        org = server.addOrg("Acme");
        ann = server.addAccount(org, "ann@acme.example", "+15550100199", "Secret#123", "Ann", "Lee");
        AppTesting.pointAt(server);
        openLoginScreen();
    }

    @After
    public void tearDown() {
        ProgressHelper.dismiss();
        server.stop();
    }

    private void openLoginScreen() {
        // No prefilled email, phone or QR token; tests that need one build their own intent.
        controller = Robolectric.buildActivity(OnBoardingActivity.class, OnBoardingActivity.createLoginIntent(
                RuntimeEnvironment.getApplication(), null, null, null, null, true)).setup();
        activity = controller.get();
    }

    private void logIn(String email, String password) {
        ((TextView) activity.findViewById(R.id.login_email)).setText(email);
        ((TextView) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
    }

    private String shownError() {
        TextView error = activity.findViewById(R.id.text_error_msg);
        // Waits for visible, non-empty text; since the previous call cleared it, an old message
        // cannot match.
        AppTesting.idleUntil(() -> error.isShown() && error.getText().length() > 0);
        String text = error.getText().toString();
        // Cleared so the next call waits for a new message, even when it carries the same words.
        error.setText("");
        return text;
    }

    @Test
    public void emailLoginOpensHome() {
        Button login = activity.findViewById(R.id.login_button);
        ((TextView) activity.findViewById(R.id.login_email)).setText("ann@acme.example");
        // With only the email typed and the password empty, the login button stays disabled.
        assertFalse(login.isEnabled());
        logIn("ann@acme.example", "Secret#123");
        // Expects HomeActivity to start next and the login screen to finish.
        nextStarted(HomeActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginWithQrCodeOpensTheConversationWithTheInviter() {
        Account cy = server.addAccount(org, "cy@acme.example", null, "Secret#123", "Cy", "Moe");
        activity = Robolectric.buildActivity(OnBoardingActivity.class, OnBoardingActivity.createLoginIntent(
                RuntimeEnvironment.getApplication(), null, "ann@acme.example", null, cy.qrToken, true)).setup().get();
        logIn("ann@acme.example", "Secret#123");
        // The chat is started before the home, so it is taken first.
        Uri chat = nextStarted().getData();
        nextStarted(HomeActivity.class);
        assertEquals("chat", chat.getQueryParameter("action"));
        // The chat's binder on the server must hold exactly Cy then Ann, in that order.
        assertEquals("[\"" + cy.id + "\",\"" + ann.id + "\"]",
                server.getObject(chat.getQueryParameter("binder_id"), "").optJSONArray("members").toString());
    }

    @Test
    public void errorsByCode() {
        logIn("ann.acme.example", "Secret#123");
        // An email without '@' gets the same message as a wrong password.
        assertEquals("Incorrect email or password", shownError());
        logIn("ann@acme.example", "wrong");
        assertEquals("Incorrect email or password", shownError());
        // The account state changes on the server between attempts, so the same credentials
        // produce different messages.
        server.setAccountState(ann, Account.LOCKED);
        logIn("ann@acme.example", "Secret#123");
        assertEquals("The account has been locked. Please try again later.", shownError());
        server.setAccountState(ann, Account.INACTIVE);
        logIn("ann@acme.example", "Secret#123");
        assertEquals("The account associated with this email address is no longer active.", shownError());
        // For the remaining codes the fragment is called directly; each code is paired with the
        // string at the same index in texts.
        LoginView view = (LoginView) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        int[] codes = {3000, 2010, 2083, 403};
        int[] texts = {R.string.Incorrect_site_name, R.string.Msg_org_expired,
                R.string.invalid_account_type_for_this_app_please_contact_your_administrator, R.string.Access_denied};
        for (int i = 0; i < codes.length; i++) {
            view.showLoginError(codes[i], false);
            assertEquals(activity.getString(texts[i]), shownError());
        }
        // With the second argument true, 401 yields the phone-number wording instead of the email
        // one.
        view.showLoginError(401, true);
        assertEquals("Incorrect phone number or password", shownError());
    }

    @Test
    public void phoneLoginOpensHome() {
        // Enables phone sign-up in the org's capabilities, then fetches the organization and
        // waits, so the app has the new setting before the screen opens.
        server.setOrgProperty(org, "group_caps", "{\"enable_phone_number_sign_up\":\"true\"}");
        AppTesting.Result<Organization> org = new AppTesting.Result<>();
        CoreSession.getInstance().getOrgManager().fetchOrganization(org);
        org.await();
        activity = Robolectric.buildActivity(OnBoardingActivity.class, OnBoardingActivity.createLoginIntent(
                RuntimeEnvironment.getApplication(), null, null, "+15550100199", null, true)).setup().get();
        TextView phoneSwitch = activity.findViewById(R.id.switch_email_or_phone);
        // The phone number came in the intent; the test waits for the email/phone switch to show
        // before typing the password.
        AppTesting.idleUntil(phoneSwitch::isShown);
        ((TextView) activity.findViewById(R.id.login_password)).setText("Secret#123");
        activity.findViewById(R.id.login_button).performClick();
        nextStarted(HomeActivity.class);
    }

    @Test
    public void typedSiteNameIsSignedInTo() throws Exception {
        Server site = new Server();
        site.start(0);
        site.addAccount(site.addOrg("Other"), "cy@other.example", null, "Secret#123", "Cy", "Poe");
        server.stop(); // the site the app was on is gone: the organization must come from the typed one
        // Set before the screen opens, and reset in finally because FeatureFlags is a shared
        // instance that later tests would otherwise see enabled.
        FeatureFlags.getInstance().set(R.bool.enable_site_name, true);
        try {
            openLoginScreen();
            assertTrue(activity.findViewById(R.id.input_site_name).isShown());
            ((TextView) activity.findViewById(R.id.login_site_name)).setText(site.getAddress());
            logIn("cy@other.example", "Secret#123");
            nextStarted(HomeActivity.class);
            // The typed address is stored as the app's base domain preference.
            assertEquals(site.getAddress(), PreferenceUtil.get(activity, "key_pref_app_base_domain", ""));
        } finally {
            FeatureFlags.getInstance().set(R.bool.enable_site_name, false);
            site.stop();
        }
    }

    @Test
    public void ssoOpensProviderAndItsAnswerSignsIn() {
        server.addSsoIdp(org, "Acme SSO", "idp1", "ROLE_TYPE_NORMAL");
        // Fetches the SSO options and waits until the org manager holds idp1, so the screen opened
        // next has the SSO button.
        new LoginInteractor().fetchSsoOptions(new AppTesting.Result<>());
        AppTesting.idleUntil(() -> "idp1".equals(CoreSession.getInstance().getOrgManager().getSsoConfig().idpId));
        openLoginScreen();
        activity.findViewById(R.id.sso_login).performClick();
        Intent page = nextStarted();
        // Resolved through the package manager to check which activity would handle the page.
        assertEquals(SignInServiceActivity.class.getName(), activity.getPackageManager()
                .resolveActivity(page, 0).activityInfo.name);
        assertEquals("idp1", page.getData().getQueryParameter("idpid"));

        // the provider answers through the app's scheme with the user's id and a token the server issued
        Intent answer = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getData().getQueryParameter("target")
                + "&user_id=" + ann.id + "&token=" + server.issueToken(ann)));
        // MoxoSchemeActivity turns the answer into an intent, which is delivered to the kept login
        // screen with newIntent; that screen then opens the home.
        Robolectric.buildActivity(MoxoSchemeActivity.class, answer).setup();
        controller.newIntent(nextStarted());
        nextStarted(HomeActivity.class);
    }
}
