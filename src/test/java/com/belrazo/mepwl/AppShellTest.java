/*
 * Checks the application shell's jobs under Robolectric: what startup leaves in place, how a
 * scheme link waits for login, session expiry by idle time or by the server, where logout leads,
 * and a landing step shown once. Each test starts a local server with one org and one account and
 * points the app at it; the Application object that Robolectric created before setUp is kept in
 * app. Screens are checked through the intents the app starts and the fragment tags on the home or
 * onboarding screens.
 */
package com.belrazo.mepwl;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.belrazo.binder.core.config.FeatureFlags;
import com.belrazo.binder.model.entity.Organization;
import com.belrazo.binder.ui.util.PreferenceUtil;
import com.belrazo.core.CoreSession;
import com.belrazo.mepsdk.MepEvents;
import com.belrazo.mepsdk.MepSdk;
import com.belrazo.mepsdk.SdkEvents;
import com.belrazo.mepwl.AppTesting.Result;
import com.belrazo.mepwl.home.HomeActivity;
import com.belrazo.mepwl.integration.MoxoSchemeActivity;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.mepwl.splash.SplashActivity;
import com.belrazo.mepwl.storage.BiometricStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import standin.server.Account;
import standin.server.Org;
import standin.server.Server;

import static com.belrazo.mepwl.AppTesting.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app shell's jobs: what the application does at start, on the SDK's calls and on activity callbacks. */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {
    private final Server server = new Server();
    private Org org;
    private Account ann;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server.start(0);
        org = server.addOrg("Acme");
        ann = server.addAccount(org, "ann@acme.example", null, "Secret#123", "Ann", "Lee");
        AppTesting.pointAt(server);
        // The Application Robolectric built for the test; its startup has already run.
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void logIn() {
        AppTesting.logIn("ann@acme.example", "Secret#123");
    }

    @Test
    public void startMakesNotificationChannelAndFallsBackToSystemPdf() {
        // The channel exists without any test action, so the application's start must have made
        // it.
        NotificationChannel channel = app.getSystemService(NotificationManager.class)
                .getNotificationChannel(app.getString(R.string.notification_channel_id));
        assertEquals(app.getString(R.string.app_name), channel.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());
        assertFalse(FeatureFlags.getInstance().isEnabled(R.bool.enable_native_pdf));
    }

    @Test
    public void schemeLinkOpensSchemeScreenThenInTheAppAfterLogin() {
        Uri link = Uri.parse("moxo://?action=chat&binder_id=B1");
        MepEvents.openSchemeLink(link);
        Intent opened = nextStarted(MoxoSchemeActivity.class);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getData());
        Robolectric.buildActivity(MoxoSchemeActivity.class, opened).setup();
        // While logged out, the scheme screen sends the user to onboarding.
        nextStarted(OnBoardingActivity.class);
        AppTesting.idle(100);
        // After 100 ms nothing else has started, so the link waits until login.
        assertNull(shadowOf(app).peekNextStartedActivity());
        logIn();
        opened = nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getData());
        // The reopened intent is compared by what it resolves to, which also covers an intent with
        // no explicit component.
        assertEquals(MoxoSchemeActivity.class.getName(),
                app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
    }

    /** The watchdog and the client read System.currentTimeMillis(): instrumented, they follow Robolectric's clock. */
    @Test
    @Config(instrumentedPackages = {"com.belrazo.mepwl.WlApplication", "com.belrazo.isdk.NetworkDefs"})
    public void idleSessionExpiresThenDialogLeadsToLanding() {
        logIn();
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Moves Robolectric's clock 1830 s (30 min 30 s), so delayed tasks due in that span run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1830));
        AppTesting.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The session has ended before the dialog is answered; the positive button then leads to
        // onboarding.
        assertFalse(MepSdk.isLoggedIn());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.session_expired), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        nextStarted(OnBoardingActivity.class);
    }

    @Test
    public void serverEndingTheSessionShowsLandingOverTheHome() {
        logIn();
        // The splash starts the home because a login already exists.
        Robolectric.buildActivity(SplashActivity.class).setup();
        FragmentActivity home = Robolectric.buildActivity(HomeActivity.class, nextStarted(HomeActivity.class))
                .setup().get();
        server.setOrgProperty(org, "status", 200);
        // Waits until the client holds the org status 200, so the session expiry is handled with
        // it in place.
        AppTesting.idleUntil(() -> CoreSession.getInstance().getOrgManager().getOrg().getStatus() == 200);
        server.expireSession(ann);
        // The server ending the session shows the fragment tagged landing_3 on top of the home.
        AppTesting.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("landing_3") != null);
        assertFalse(MepSdk.isLoggedIn());
    }

    @Test
    public void logoutGoesToReferrerLinkElseOnboarding() {
        logIn();
        // A stored referrer link makes logout open the scheme screen with that link instead of
        // onboarding.
        PreferenceUtil.put(app, "referrer_register_uri", "moxo://?action=register&token=T1");
        MepSdk.logout(null);
        assertEquals("T1", nextStarted(MoxoSchemeActivity.class).getData().getQueryParameter("token"));

        logIn();
        BiometricStore store = new BiometricStore(app, "key_biometric_file_name");
        store.putString("key_biometric_user_id", "pure_sso_login_user_id");
        // Biometric entries for the user id are stored before the second logout.
        store.putBoolean("key_biometric_switch_enablepure_sso_login_user_id", true);
        MepSdk.logout(null);
        Intent opened = nextStarted(OnBoardingActivity.class);
        assertFalse(MepSdk.isLoggedIn());
        // Reading with a default of true proves that logout stored false, rather than the key
        // simply being missing.
        assertFalse(store.getBoolean("key_biometric_switch_enablepure_sso_login_user_id", true));
        OnBoardingActivity landing = Robolectric.buildActivity(OnBoardingActivity.class, opened).setup().get();
        assertTrue(landing.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void pendingLandingStepShowsOnNextOnboardingResume() {
        // The org status is set and fetched so the client holds it before the landing step is set.
        server.setOrgProperty(org, "status", 300);
        Result<Organization> fetched = new Result<>();
        CoreSession.getInstance().getOrgManager().fetchOrganization(fetched);
        fetched.await();
        ((SdkEvents.Listener) app).setPendingLandingStep(80010);
        FragmentActivity first = Robolectric.buildActivity(OnBoardingActivity.class,
                OnBoardingActivity.createIntent(app, false)).setup().get();
        assertNotNull(first.getSupportFragmentManager().findFragmentByTag("landing_2"));
        FragmentActivity second = Robolectric.buildActivity(OnBoardingActivity.class,
                OnBoardingActivity.createIntent(app, false)).setup().get();
        // A second onboarding screen no longer shows landing_2, so the pending step is used only
        // once.
        assertNull(second.getSupportFragmentManager().findFragmentByTag("landing_2"));
    }
}
