/*
 * Covers the signed-in user's profile screen under Robolectric: presence, out of office, details,
 * invitation message, password, policies link, logout, and the ext_ layout with QR joining. Each
 * test starts a local server with one org and one account, points the app at it, and opens the
 * profile from the home's first menu item. Sub-screens are built from the intents the profile
 * starts and are saved through save(). Results are checked on the profile's texts, polled by
 * waitForText, or on the server's account. Activity results are passed back by hand with
 * receiveResult.
 */
package com.belrazo.mepsdk.profile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.core.CoreSession;
import com.belrazo.core.PresenceManager;
import com.belrazo.mepsdk.MepSdk;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.internal.QRScanActivity;
import com.belrazo.mepsdk.invite.DateFormatter;
import com.belrazo.mepsdk.profile.password.ChangePasswordActivity;
import com.belrazo.mepsdk.profile.presence.EditPresenceActivity;
import com.belrazo.mepwl.AppTesting;
import com.belrazo.mepwl.AppTesting.Result;
import com.belrazo.mepwl.home.HomeActivity;
import com.belrazo.mepwl.home.ProfileActivity;
import com.belrazo.mepwl.integration.MoxoSchemeActivity;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.device.QrCamera;
import standin.server.Account;
import standin.server.Org;
import standin.server.Server;

import static com.belrazo.mepwl.AppTesting.idleUntil;
import static com.belrazo.mepwl.AppTesting.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The signed-in user's own profile, opened from the home's menu, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * One server per test instance; port 0 in setUp lets the system pick a free port.
     */
    private final Server server = new Server();
    private Org org;
    private Account ann;
    /**
     * Set by openProfile; every helper below reads its views from here.
     */
    private ProfileActivity profile;

    @Before
    public void setUp() throws Exception {
        server.start(0);
        org = server.addOrg("Acme");
        // Every login in these tests uses the same password.
        ann = server.addAccount(org, "ann@acme.example", null, "Secret#123", "Ann", "Lee");
        // Must follow server.start, since it reads the server's address and waits for the SDK to
        // connect.
        AppTesting.pointAt(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Logs in, builds the home, and taps its Menu.FIRST item, which must start ProfileActivity;
     * that activity is then built from the intent.
     */
    private void openProfile(String email) {
        AppTesting.logIn(email, "Secret#123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(Menu.FIRST);
        profile = Robolectric.buildActivity(ProfileActivity.class, nextStarted(ProfileActivity.class)).setup().get();
    }

    /** Taps a row of the profile and brings up the screen it opens. */
    private <T extends Activity> T open(int row, Class<T> screen) {
        // nextStarted(screen) also asserts that the started class is the expected one and is in
        // the manifest.
        profile.findViewById(row).performClick();
        return Robolectric.buildActivity(screen, nextStarted(screen)).setup().get();
    }

    /**
     * Waiting for isFinishing ties the test's next step to the screen closing itself after its
     * save.
     */
    private static void save(Activity screen, int button) {
        screen.findViewById(button).performClick();
        idleUntil(screen::isFinishing);
    }

    /**
     * For a row group the value sits in child 1, for example the "On"/"Off" text of the
     * out-of-office row; a plain TextView is read directly.
     */
    private String text(int id) {
        View view = profile.findViewById(id);
        return (view instanceof TextView ? (TextView) view : (TextView) ((ViewGroup) view).getChildAt(1))
                .getText().toString();
    }

    /**
     * Polls through idleUntil, so a text that never appears fails after 10 s.
     */
    private void waitForText(int id, String text) {
        idleUntil(() -> text.equals(text(id)));
    }

    @Test
    public void internalUserEditsPresenceDetailsInvitationAndPasswordThenLogsOut() {
        openProfile("ann@acme.example");
        assertEquals("Ann Lee", text(R.id.profile_name));
        waitForText(R.id.profile_presence_status_text, "Available");

        Activity status = open(R.id.profile_presence_status_group, EditPresenceActivity.class);
        idleUntil(() -> ((CompoundButton) status.findViewById(R.id.presence_available)).isChecked());
        ((CompoundButton) status.findViewById(R.id.presence_busy)).setChecked(true);
        ((TextView) status.findViewById(R.id.presence_message)).setText("In a meeting");
        save(status, R.id.presence_save);
        // With a message set, the row shows the message rather than the state's name.
        waitForText(R.id.profile_presence_status_text, "In a meeting");

        Activity away = open(R.id.profile_presence_ooo_group, EditPresenceActivity.class);
        ((CompoundButton) away.findViewById(R.id.presence_ooo_switch)).setChecked(true);
        save(away, R.id.presence_save);
        // Switching out of office on with no dates shows just "On".
        waitForText(R.id.profile_presence_ooo_group, "On");

        Activity details = open(R.id.profile_abstract_group, ProfileDetailsActivity.class);
        ((TextView) details.findViewById(android.R.id.content).findViewWithTag("title")).setText("Partner");
        save(details, android.R.id.button1);
        waitForText(R.id.profile_title, "Partner");

        Activity invitation = open(R.id.profile_invitation_msg_group, MXStackActivity.class);
        ((TextView) invitation.findViewById(android.R.id.content).findViewWithTag("invitation_message"))
                .setText("Welcome aboard");
        save(invitation, android.R.id.button1);
        // The saved invitation message is read from the local store under the org's id and the
        // account's id.
        assertEquals("Welcome aboard",
                BinderClient.getSdk().getStore().getStringProperty(org.id, ann.id, "invitation_message"));

        profile.findViewById(R.id.profile_change_password).performClick();
        Intent change = nextStarted(ChangePasswordActivity.class);
        Activity password = Robolectric.buildActivity(ChangePasswordActivity.class, change).setup().get();
        ((TextView) password.findViewById(R.id.change_password_old)).setText("Secret#123");
        ((TextView) password.findViewById(R.id.change_password_new)).setText("Better#456");
        save(password, R.id.change_password_save);
        // The change-password screen's result code is handed to the profile by hand so that it
        // shows the snackbar.
        shadowOf(profile).receiveResult(change, shadowOf(password).getResultCode(), null);
        ArrayList<View> found = new ArrayList<>();
        profile.findViewById(R.id.snackBarPlacement).findViewsWithText(found, "Password successfully changed",
                View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view under the snackbar placement holds the text, so the message appears
        // once.
        assertEquals(1, found.size());
        assertTrue(server.findAccount("ann@acme.example").hasPassword("Better#456"));

        // Without an app for https links the policies intent would have nothing to resolve to.
        AppTesting.addBrowser();
        profile.findViewById(R.id.profile_policies).performClick();
        assertEquals("https://" + server.getAddress() + "/policies", nextStarted().getDataString());

        profile.findViewById(R.id.profile_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        int flags = nextStarted(OnBoardingActivity.class).getFlags(); // in place of the profile and the home
        // Masking the flags checks that CLEAR_TASK is set, whatever other flags come with it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, flags & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertFalse(MepSdk.isLoggedIn());
    }

    @Test
    public void presenceAndOutOfOfficeTexts() {
        openProfile("ann@acme.example");
        PresenceManager presence = CoreSession.getInstance().getPresenceManager();
        // Presence is set straight through the manager, with no UI, and the profile must follow
        // each change.
        presence.setPresence(300, null, new Result<>());
        waitForText(R.id.profile_presence_status_text, "Invisible");
        presence.setPresence(300, "Heads down", new Result<>());
        waitForText(R.id.profile_presence_status_text, "Heads down");
        presence.setPresence(200, null, new Result<>());
        waitForText(R.id.profile_presence_status_text, "Busy");

        // day is 86400000 ms.
        long now = System.currentTimeMillis(), day = 24 * 3600 * 1000L;
        presence.setOutOfOffice(now - day, now + day, new Result<>());
        // From yesterday to tomorrow counts as on, and the row shows the end date.
        waitForText(R.id.profile_presence_ooo_group, "On until " + DateFormatter.formatTimestamp(now + day));
        presence.setOutOfOffice(now + day, 0, new Result<>());
        // A start tomorrow with end 0 shows "Starts" and the start date.
        waitForText(R.id.profile_presence_ooo_group, "Starts " + DateFormatter.formatTimestamp(now + day));
        Result<Void> wrong = new Result<>();
        presence.setOutOfOffice(now, now - day, wrong);
        // An end before the start comes back with error 400.
        assertEquals(400, wrong.await().errorCode);
        // Start and end of 0 turn out of office off.
        presence.setOutOfOffice(0, 0, new Result<>());
        waitForText(R.id.profile_presence_ooo_group, "Off");
    }

    @Test
    public void wrongCurrentPasswordIsRefused() {
        openProfile("ann@acme.example");
        ChangePasswordActivity password = open(R.id.profile_change_password, ChangePasswordActivity.class);
        ((TextView) password.findViewById(R.id.change_password_old)).setText("Guess#000");
        ((TextView) password.findViewById(R.id.change_password_new)).setText("Better#456");
        password.findViewById(R.id.change_password_save).performClick();
        TextView error = password.findViewById(R.id.change_password_error);
        idleUntil(() -> error.getText().length() > 0);
        assertEquals(password.getString(R.string.Incorrect_current_password), error.getText().toString());
        // On a wrong current password the screen stays open with an error, and the server keeps
        // the old password.
        assertFalse(password.isFinishing());
        assertTrue(server.findAccount("ann@acme.example").hasPassword("Secret#123"));
    }

    @Test
    public void clientUserSeesClientProfileEditsItAndJoinsByScanning() {
        Account bob = server.addAccount(org, "bob@client.example", null, "Secret#123", "Bob", "Ray");
        // With member_type 3 the profile uses the ext_ layout checked below.
        server.setAccountProperty(bob, "member_type", 3);
        openProfile("bob@client.example");
        assertEquals("Bob Ray", text(R.id.ext_profile_name));
        assertEquals("bob@client.example", text(R.id.ext_profile_email));
        assertFalse(profile.findViewById(R.id.ext_profile_phone).isShown());

        Activity details = open(R.id.ext_profile_edit, ProfileDetailsActivity.class);
        ((TextView) details.findViewById(android.R.id.content).findViewWithTag("first_name")).setText("Robert");
        save(details, android.R.id.button1);
        waitForText(R.id.ext_profile_name, "Robert Ray");

        // The camera permission is granted first so that the scan button reaches the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The scanner's next code is a join link carrying the first account's QR token.
        QrCamera.setNextCode("moxo://acme/groupjoin?action=qr_invite&token=" + ann.qrToken);
        profile.findViewById(R.id.ext_profile_scan).performClick();
        Intent scan = nextStarted(QRScanActivity.class);
        Activity scanner = Robolectric.buildActivity(QRScanActivity.class, scan).setup().get();
        // The scanner's result is forwarded by hand; the scheme activity then handles the link and
        // starts the home.
        shadowOf(profile).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Robolectric.buildActivity(MoxoSchemeActivity.class, nextStarted(MoxoSchemeActivity.class)).setup();
        Intent home = nextStarted(HomeActivity.class);
        idleUntil(() -> "Successfully connected with Ann Lee".equals(ShadowToast.getTextOfLatestToast()));
        // The joined contact shows first in the home's list under the first account's full name.
        assertEquals("Ann Lee", ((ListView) Robolectric.buildActivity(HomeActivity.class, home).setup().get()
                .findViewById(android.R.id.list)).getAdapter().getItem(0));

        // The home (up) item finishes the profile.
        shadowOf(profile).clickMenuItem(android.R.id.home);
        assertTrue(profile.isFinishing());
    }
}
