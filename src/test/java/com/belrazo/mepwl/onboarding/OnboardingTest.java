/*
 * Drives the onboarding entry screen against a local Server with one org and Ann's account. The
 * tests check which buttons show, the login form, fingerprint sign-in, the SSO round trip, sign-up
 * by link and by scanned invite, contact us, diagnostics and button styling. open builds the
 * screen, click waits for a view to show before clicking it, and topScreen builds a follow-on
 * screen from an intent to see which fragment it holds. The fingerprint helpers make Robolectric's
 * sensor present and enrolled, and touchSensor succeeds once the app's prompt is showing. Each
 * next activity is built by hand from the intent nextStarted returns.
 */
package com.belrazo.mepwl.onboarding;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.framework.theme.ThemeManager;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.util.PreferenceUtil;
import com.belrazo.core.CoreSession;
import com.belrazo.mepsdk.MepSdk;
import com.belrazo.mepsdk.internal.QRScanActivity;
import com.belrazo.mepwl.AppTesting;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.contactus.ContactUsActivity;
import com.belrazo.mepwl.home.HomeActivity;
import com.belrazo.mepwl.integration.MoxoSchemeActivity;
import com.belrazo.mepwl.login.LoginFragment;
import com.belrazo.mepwl.register.SignUpFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import standin.device.QrCamera;
import standin.idp.SignInServiceActivity;
import standin.server.Account;
import standin.server.Org;
import standin.server.Server;

import static com.belrazo.mepwl.AppTesting.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The onboarding screen's jobs, from the app's start against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    private Server server;
    private Org org;
    private Account ann;
    /**
     * Kept so the SSO answer can be delivered to this same screen with newIntent.
     */
    private ActivityController<OnBoardingActivity> controller;
    private OnBoardingActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new Server();
        server.start(0);
        org = server.addOrg("Acme");
        ann = server.addAccount(org, "ann@acme.example", null, "Secret#123", "Ann", "Lee");
        AppTesting.pointAt(server);
    }

    @After
    public void tearDown() {
        ProgressHelper.dismiss();
        server.stop();
    }

    private void open(boolean handleFingerprint) {
        // With handleFingerprint true the screen starts fingerprint sign-in by itself, which the
        // on-start case of the fingerprint test relies on.
        controller = Robolectric.buildActivity(OnBoardingActivity.class,
                OnBoardingActivity.createIntent(RuntimeEnvironment.getApplication(), handleFingerprint)).setup();
        activity = controller.get();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).isShown();
    }

    /** Clicks the view once the screen shows it (some wait for the server's reply). */
    private void click(int id) {
        // Some buttons show only after the server's SSO options arrive, so a click at once could
        // land on a hidden view.
        AppTesting.idleUntil(() -> shown(id));
        activity.findViewById(id).performClick();
    }

    private static Object topScreen(Intent intent) {
        OnBoardingActivity shown = Robolectric.buildActivity(OnBoardingActivity.class, intent).setup().get();
        // The fragment in the container tells which screen the intent opened, such as
        // LoginFragment or SignUpFragment.
        return shown.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The provider's page signs Ann in and answers through the app's scheme link to the onboarding screen. */
    private void signInAtProvider() {
        Intent page = nextStarted();
        // Checks that the page is the SSO start for idp-all and Ann's org before signing in there.
        assertEquals("/sp/startSSO", page.getData().getPath());
        assertEquals("idp-all", page.getData().getQueryParameter("idpid"));
        assertEquals(org.id, page.getData().getQueryParameter("orgid"));
        SignInServiceActivity idp = Robolectric.buildActivity(SignInServiceActivity.class, page).setup().get();
        idp.email.setText("ann@acme.example");
        idp.password.setText("Secret#123");
        ((ViewGroup) idp.email.getParent()).getChildAt(3).performClick();
        Intent answer = nextStarted();
        assertEquals("moxo", answer.getScheme());
        // The scheme handler passes the answer on as an OnBoardingActivity intent, which goes to
        // the open screen through newIntent instead of to a new instance.
        Robolectric.buildActivity(MoxoSchemeActivity.class, answer).setup();
        controller.newIntent(nextStarted(OnBoardingActivity.class));
    }

    private static ShadowFingerprintManager sensor() {
        // Shadow.extract reaches Robolectric's fingerprint shadow behind the system service.
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
    }

    private static void enrolFinger() {
        // Sets the system feature, detected hardware and one enrolled print, so the device reports
        // a usable fingerprint sensor.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        sensor().setIsHardwareDetected(true);
        sensor().setDefaultFingerprints(1);
    }

    private static void touchSensor() {
        // Succeeds only once the latest dialog is showing with the title Fingerprint sign-in, so
        // the success arrives while the prompt is up.
        AppTesting.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "Fingerprint sign-in".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        sensor().authenticationSucceeds();
    }

    private void signOut() {
        // Unlinks and waits until the SDK reports signed out, so the next pass starts signed out.
        MepSdk.unlink(null);
        AppTesting.idleUntil(() -> !MepSdk.isLoggedIn());
    }

    @Test
    public void loginOptionsFollowTheServersSsoOptionsAndTheCachedCopy() {
        open(false);
        assertTrue(shown(R.id.btn_login));
        // With no SSO provider, only the plain login button shows.
        assertFalse(shown(R.id.btn_client_sso_login));
        server.addSsoIdp(org, "Clients", "idp-clients", "ROLE_TYPE_LOCAL");
        open(false);
        // With a provider added, the reopened screen shows the SSO buttons once the server
        // answers, and the plain login button is hidden.
        AppTesting.idleUntil(() -> shown(R.id.btn_client_sso_login));
        assertTrue(shown(R.id.btn_employee_sso_login));
        assertFalse(shown(R.id.btn_login));
        // With the server gone, the next screen still shows the client SSO button from the copy
        // kept after the last answer.
        server.stop();
        AppTesting.idleUntil(() -> !CoreSession.getInstance().isConnected());
        open(false);
        assertTrue(shown(R.id.btn_client_sso_login));
    }

    @Test
    public void loginOpensTheFormOnceSsoOptionsAreKnown() throws Exception {
        server.stop();
        AppTesting.idleUntil(() -> !CoreSession.getInstance().isConnected());
        open(false);
        click(R.id.btn_login);
        // While offline the SSO options are unknown, so login shows an error dialog instead of the
        // form.
        assertEquals("Something went wrong", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // A fresh Server replaces the stopped one; the field is reassigned so tearDown stops this
        // one.
        server = new Server();
        server.start(0);
        server.addOrg("Acme");
        AppTesting.pointAt(server);
        // Waits for the idps_valid preference, set once the options have been fetched; only then
        // does login open the form.
        AppTesting.idleUntil(() -> (boolean) PreferenceUtil.get(activity, "idps_valid", false));
        click(R.id.btn_login);
        assertTrue(topScreen(nextStarted(OnBoardingActivity.class)) instanceof LoginFragment);
    }

    @Test
    public void fingerprintReplaysTheSavedLoginByButtonsAndOnStart() {
        // First pass: after the form's submit, the fingerprint prompt has to be touched before the
        // home opens, which saves the login.
        enrolFinger();
        OnBoardingActivity form = Robolectric.buildActivity(OnBoardingActivity.class, OnBoardingActivity
                .createLoginIntent(RuntimeEnvironment.getApplication(), null, null, null, null, true)).setup().get();
        ((TextView) form.findViewById(R.id.login_email)).setText("ann@acme.example");
        ((TextView) form.findViewById(R.id.login_password)).setText("Secret#123");
        form.findViewById(R.id.login_button).performClick();
        touchSensor();
        nextStarted(HomeActivity.class);
        signOut();

        form = Robolectric.buildActivity(OnBoardingActivity.class, OnBoardingActivity.createLoginIntent(
                RuntimeEnvironment.getApplication(), null, null, null, null, true)).setup().get();
        // Second pass: the form's fingerprint button replays the saved login.
        form.findViewById(R.id.login_fingerprint).performClick();
        touchSensor();
        nextStarted(HomeActivity.class);
        assertTrue(MepSdk.isLoggedIn());
        signOut();

        // Third pass: the screen opened with handleFingerprint starts the prompt by itself.
        open(true);
        touchSensor();
        nextStarted(HomeActivity.class);
        assertTrue(MepSdk.isLoggedIn());
        signOut();

        // Fourth pass: with an SSO provider, the entry screen's own fingerprint button still
        // replays the saved email login.
        server.addSsoIdp(org, "Acme SSO", "idp-all", "ROLE_TYPE_NORMAL", "ROLE_TYPE_LOCAL");
        open(false);
        click(R.id.btn_login_fingerprint);
        touchSensor();
        nextStarted(HomeActivity.class);
        assertTrue(MepSdk.isLoggedIn());
    }

    /** The provider's sign-in opens the home and is saved for the fingerprint; once expired, it goes back there. */
    @Test
    public void ssoRoundTripThroughTheProviderOpensTheHomeAndAnExpiredSavedOneGoesBack() {
        enrolFinger();
        server.addSsoIdp(org, "Acme SSO", "idp-all", "ROLE_TYPE_NORMAL", "ROLE_TYPE_LOCAL");
        open(false);
        // The shared SSO button leads to the provider page; after its answer the prompt is touched
        // again, which saves this SSO login.
        click(R.id.btn_shared_sso_login);
        signInAtProvider();
        touchSensor();
        nextStarted(HomeActivity.class);
        assertTrue(MepSdk.isLoggedIn());
        assertTrue(activity.isFinishing());
        signOut();

        // With Ann's tokens expired, replaying the saved SSO login reopens the provider page
        // instead of signing in.
        server.expireTokens(ann);
        open(true);
        touchSensor();
        assertEquals("/sp/startSSO", nextStarted().getData().getPath());
        assertFalse(MepSdk.isLoggedIn());
    }

    @Test
    public void signUpOpensTheOrganizationsSignUpPage() {
        // The org's sign-up URL is carried in group_tags; the click then opens an onboarding
        // screen holding SignUpFragment.
        server.setOrgProperty(org, "group_tags",
                "{\"OrgConfig_Sign_Up_Url\":\"https://" + server.getAddress() + "/signup?qr_token=" + ann.qrToken + "\"}");
        open(false);
        click(R.id.unlocking_signup);
        assertTrue(topScreen(nextStarted(OnBoardingActivity.class)) instanceof SignUpFragment);
    }

    @Test
    public void scannedInviteLeadsToSignUpOrIsJoined() {
        // Camera permission is granted so the scan button can start QRScanActivity; QrCamera
        // supplies the code the scanner returns.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String invite = "moxo://acme/groupjoin?action=qr_invite&token=" + ann.qrToken;
        open(false);
        QrCamera.setNextCode(invite);
        click(R.id.unlocking_scan_group);
        Intent scan = nextStarted(QRScanActivity.class);
        Activity scanner = Robolectric.buildActivity(QRScanActivity.class, scan).setup().get();
        // The scanner's result goes back to the onboarding screen, which passes the invite on to
        // MoxoSchemeActivity.
        shadowOf(activity).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Robolectric.buildActivity(MoxoSchemeActivity.class, nextStarted(MoxoSchemeActivity.class)).setup();
        Intent signUp = nextStarted(OnBoardingActivity.class);
        // While signed out, the invite leads to sign-up with Ann's QR token in the url extra.
        assertEquals(ann.qrToken, Uri.parse(signUp.getStringExtra("url")).getQueryParameter("qr_token"));
        assertTrue(topScreen(signUp) instanceof SignUpFragment);

        // Second half: signed in as Cy, the same invite joins a chat with Ann instead.
        Account cy = server.addAccount(org, "cy@acme.example", null, "Secret#123", "Cy", "Moe");
        AppTesting.logIn("cy@acme.example", "Secret#123");
        Robolectric.buildActivity(MoxoSchemeActivity.class, MoxoSchemeActivity.createIntent(
                RuntimeEnvironment.getApplication(), Uri.parse(invite), false)).setup();
        // the home starts at once, the chat once the server made it: the chat is last, the home just before
        AppTesting.idleUntil(() -> MoxoSchemeActivity.class.getName().equals(shadowOf(RuntimeEnvironment
                .getApplication()).peekNextStartedActivity().getComponent().getClassName()));
        Uri chat = nextStarted(MoxoSchemeActivity.class).getData();
        ListView home = Robolectric.buildActivity(HomeActivity.class, nextStarted(HomeActivity.class)).setup().get()
                .findViewById(android.R.id.list);
        // The chat with the inviter heads Cy's home list.
        assertEquals("Ann Lee", home.getAdapter().getItem(0));
        // The new chat's binder holds Ann then Cy.
        assertEquals("[\"" + ann.id + "\",\"" + cy.id + "\"]",
                server.getObject(chat.getQueryParameter("binder_id"), "").optJSONArray("members").toString());
    }

    @Test
    public void contactUsSendsTheMessageToTheServer() {
        open(false);
        click(R.id.btn_contact_us);
        Intent form = nextStarted(ContactUsActivity.class);
        Activity contact = Robolectric.buildActivity(ContactUsActivity.class, form).setup().get();
        ((TextView) contact.findViewById(R.id.contact_us_email)).setText("zoe@example.com");
        ((TextView) contact.findViewById(R.id.contact_us_name)).setText("Zoe");
        contact.findViewById(R.id.contact_us_send).performClick();
        // Sending with the message empty is refused with this toast.
        assertEquals("Please fill in all fields.", ShadowToast.getTextOfLatestToast());
        ((TextView) contact.findViewById(R.id.contact_us_message)).setText("Please call me.");
        contact.findViewById(R.id.contact_us_send).performClick();
        AppTesting.idleUntil(contact::isFinishing);
        // The contact screen's result code is handed back to the onboarding screen, which shows
        // the toast on success.
        shadowOf(activity).receiveResult(form, shadowOf(contact).getResultCode(), null);
        assertEquals("Message sent", ShadowToast.getTextOfLatestToast());
        // The first message the server received is the one typed above.
        assertEquals("Please call me.", server.getContactMessages().get(0).message);
    }

    @Test
    public void longPressOnTheLogoShowsDiagnostics() {
        open(false);
        activity.findViewById(R.id.img_logo).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The diagnostics dialog includes the server address the app points at.
        assertTrue(shadowOf(dialog).getMessage().toString().contains(server.getAddress()));
    }

    @Test
    public void buttonsTakeTheDefaultStyleInTheBrandColour() {
        int brand = ThemeManager.getInstance().getBrandingColor();
        open(false);
        TextView login = activity.findViewById(R.id.btn_login);
        TextView contactUs = activity.findViewById(R.id.btn_contact_us);
        // The filled login button uses white text on a brand background, and contact us uses
        // brand-colour text on a transparent background.
        assertEquals(Color.WHITE, login.getCurrentTextColor());
        assertEquals(brand, ((GradientDrawable) login.getBackground()).getColor().getDefaultColor());
        assertEquals(brand, contactUs.getCurrentTextColor());
        assertEquals(Color.TRANSPARENT, ((GradientDrawable) contactUs.getBackground()).getColor().getDefaultColor());
    }
}
