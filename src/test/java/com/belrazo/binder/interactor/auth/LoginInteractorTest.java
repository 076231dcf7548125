package com.belrazo.binder.interactor.auth;


import com.belrazo.binder.model.entity.Organization;
import com.belrazo.binder.model.entity.Profile;
import com.belrazo.binder.model.entity.UserSummary;
import com.belrazo.core.CoreSession;
import com.belrazo.mepsdk.LoginHelper;
import com.belrazo.mepsdk.MepSdk;
import com.belrazo.mepwl.AppTesting;
import com.belrazo.mepwl.AppTesting.Result;
import com.belrazo.sdk.common.impl.InteractorFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

import standin.server.Account;
import standin.server.Org;
import standin.server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The sign-in and onboarding requests against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginInteractorTest {
    /**
     * The same email and phone both seed the account and are used in requests, so server lookups
     * such as lastCodeSentTo(EMAIL) find the codes the interactor asked for.
     */
    private static final String EMAIL = "ann@acme.example";
    private static final String PHONE = "+15550100199";
    /**
     * setUp rebuilds every field below before each test, so no test sees another's server, account
     * or interactor.
     */
    private Server server;
    private Org org;
    private Account ann;
    private LoginInteractor interactor;

    @Before
    public void setUp() throws Exception {
        server = new Server();
        // The test never assumes a port; later calls read the address back through
        // server.getAddress().
        server.start(0);
        org = server.addOrg("Acme");
        ann = server.addAccount(org, EMAIL, PHONE, "Secret#123", "Ann", "Lee");
        // This comes after seeding, so the organization and account already exist when the first
        // request arrives.
        AppTesting.pointAt(server);
        interactor = InteractorFactory.getInstance().makeLoginInteractor();
    }

    @After
    public void tearDown() {
        // Stopping here frees the server before the next test's setUp starts a new one.
        server.stop();
    }

    @Test
    public void loginSetsAndUnlinkClearsSignedInState() {
        // The waiter is registered before any login. The asserts that follow show it completes
        // only after a successful login, not after a failed one.
        Result<Void> waiter = new Result<>();
        MepSdk.loginWithCallback(waiter);
        Result<Void> wrong = new Result<>();
        LoginHelper.loginWithEmail(server.getAddress(), EMAIL, "nope", true, wrong);
        assertEquals(401, wrong.await().errorCode);
        // Both checks sit in one OR, so the assert fails if either the SDK reports a login or the
        // waiter has already completed after the 401.
        assertFalse(MepSdk.isLoggedIn() || waiter.done);
        Result<Void> right = new Result<>();
        LoginHelper.loginWithEmail(server.getAddress(), EMAIL, "Secret#123", true, right);
        assertEquals(0, right.await().errorCode);
        assertTrue(MepSdk.isLoggedIn() && waiter.done);
        // A successful login leaves a positive last-active time, and unlink resets it to 0 further
        // down.
        assertTrue(MepSdk.getLastActiveTime() > 0);
        assertEquals(org.id, CoreSession.getInstance().getAccountManager().getCurrentUser().getOrgId());
        Result<Void> out = new Result<>();
        MepSdk.unlink(out);
        // Awaiting the unlink before the checks ensures the logged-out state is read after unlink
        // has finished.
        out.await();
        assertFalse(MepSdk.isLoggedIn());
        assertEquals(0, MepSdk.getLastActiveTime());
    }

    @Test
    public void emailCodeRightWrongAndExpired() {
        Result<Void> sent = new Result<>();
        interactor.sendEmailVerificationCode(EMAIL, null, sent);
        sent.await();
        String code = server.lastCodeSentTo(EMAIL);
        Result<UserSummary> wrong = new Result<>();
        // The wrong attempt is rejected with 400 but does not spend the real code, which still
        // verifies on the next call.
        interactor.verifyEmailCode(EMAIL, "wrong", wrong);
        assertEquals(400, wrong.await().errorCode);
        Result<UserSummary> right = new Result<>();
        interactor.verifyEmailCode(EMAIL, code, right);
        assertEquals("Ann", right.await().value.getFirstName());
        // The seeded account has already signed up, so the verified user is not pending.
        assertFalse(right.value.isPending());
        // With the code lifetime set to -1, the same code that just verified is expected to fail
        // with 2070.
        server.setCodeTtlMillis(-1);
        Result<UserSummary> expired = new Result<>();
        interactor.verifyEmailCode(EMAIL, code, expired);
        assertEquals(2070, expired.await().errorCode);
    }

    @Test
    public void resetOfUnknownEmailAndToAWeakPasswordFail() {
        Result<Void> unknown = new Result<>();
        // The address has no account, so the reset-link request answers 404.
        interactor.sendResetLink("bob@acme.example", unknown);
        assertEquals(404, unknown.await().errorCode);
        Result<Void> sms = new Result<>();
        interactor.sendSmsCode(PHONE, null, sms);
        sms.await();
        Result<Void> weak = new Result<>();
        interactor.resetPassword(PHONE, server.lastCodeSentTo(PHONE), "short", weak);
        assertEquals(422, weak.await().errorCode);
        // The rejected reset leaves the seeded password in place.
        assertTrue(ann.hasPassword("Secret#123"));
    }

    @Test
    public void ssoOptionsByRole() {
        Result<Profile> none = new Result<>();
        interactor.fetchSsoOptions(none);
        // With no identity provider configured, no client IdP id is reported.
        assertNull(none.await().value.clientIdpId);
        // The first IdP lists only ROLE_TYPE_NORMAL, and the second lists ROLE_TYPE_LOCAL as well.
        // The asserts show the one with the local role becomes the client IdP and the other the
        // employee IdP.
        server.addSsoIdp(org, "Staff", "idp-staff", "ROLE_TYPE_NORMAL");
        server.addSsoIdp(org, "Clients", "idp-clients", "ROLE_TYPE_LOCAL", "ROLE_TYPE_NORMAL");
        Result<Profile> both = new Result<>();
        interactor.fetchSsoOptions(both);
        assertEquals("idp-staff", both.await().value.employeeIdpId);
        assertEquals("idp-clients", both.value.clientIdpId);
        // Fetching the options also leaves the employee IdP in the org manager's SSO config.
        assertEquals("idp-staff", CoreSession.getInstance().getOrgManager().getSsoConfig().idpId);
    }

    @Test
    public void apiClientSignInAndInvitationResend() {
        // The client id and secret registered here, together with the org id and the account's
        // unique_id, are what loginWithOrgId signs in with.
        server.addClient(org, "crm", "s3cret");
        server.setAccountProperty(ann, "unique_id", "E-7");
        Result<Void> wrong = new Result<>();
        interactor.loginWithOrgId("crm", "guess", org.id, "E-7", wrong);
        assertEquals(401, wrong.await().errorCode);
        Result<Void> right = new Result<>();
        interactor.loginWithOrgId("crm", "s3cret", org.id, "E-7", right);
        assertEquals(0, right.await().errorCode);
        assertTrue(MepSdk.isLoggedIn());
        Result<Void> signedUp = new Result<>();
        // The seeded account has already signed up, so resending its confirmation is refused with
        // 409. An address that was only invited succeeds.
        interactor.resendConfirmationEmail(EMAIL, signedUp);
        assertEquals(409, signedUp.await().errorCode);
        server.invite(org, "cy@acme.example");
        Result<Void> invited = new Result<>();
        interactor.resendConfirmationEmail("cy@acme.example", invited);
        assertTrue(invited.await().done && invited.errorCode == 0);
    }

    @Test
    public void signUpOfASignedUpUserFails() {
        Result<Void> again = new Result<>();
        // The invitation that server.invite returns is passed in, yet the email already belongs to
        // a signed-up account, so registration is refused with 409.
        interactor.registerUser(EMAIL, null, "Signup#789", server.invite(org, EMAIL), "Ann", "Lee", null, again);
        assertEquals(409, again.await().errorCode);
    }

    @Test
    public void organizationUpdatesThenWrongSite() throws Exception {
        Result<Organization> fetched = new Result<>();
        // After the fetch, getOrganization returns an organization with the same id, as the next
        // asserts check.
        CoreSession.getInstance().getOrgManager().fetchOrganization(fetched);
        Organization acme = fetched.await().value;
        assertEquals("Acme", acme.getName());
        assertEquals(org.id, CoreSession.getInstance().getOrgManager().getOrganization().getOrgId());
        // Counters are kept in an array so the anonymous listener can update them: index 0 counts
        // subscriptions and index 1 counts updates.
        int[] events = new int[2];
        acme.subscribeListener(new Organization.SubscriptionListener() {
            @Override
            public void onGroupUpdated() {
                events[1]++;
            }

            @Override
            public void onGroupSubscribed() {
                events[0]++;
            }

            @Override
            public void onError(int error, String errorMsg) {
            }
        });
        // The test waits for the subscription before changing anything on the server, so the
        // update counted next comes from that change.
        AppTesting.idleUntil(() -> events[0] == 1);
        assertFalse(acme.isTodoShown());
        // Setting Show_Todo to "1" in group_tags turns isTodoShown from false to true on the
        // subscribed organization.
        server.setOrgProperty(org, "group_tags", "{\"Show_Todo\":\"1\"}");
        AppTesting.idleUntil(() -> events[1] == 1);
        assertTrue(acme.isTodoShown());
        // Binding and then closing a loopback socket yields a port with nothing listening.
        // Re-initialising the SDK at it makes the next fetch fail to connect.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        MepSdk.init(InetAddress.getLoopbackAddress().getHostAddress() + ":" + closed.getLocalPort(), null);
        Result<Organization> failed = new Result<>();
        CoreSession.getInstance().getOrgManager().fetchOrganization(failed);
        // A failed connection gives error 3000 and leaves the session not connected.
        assertEquals(3000, failed.await().errorCode);
        assertFalse(CoreSession.getInstance().isConnected());
    }
}
