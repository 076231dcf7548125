/*
 * Resolves invite tokens and scanned invite links as Bob, a client user in Ann's organization.
 * Tokens go through handleInviteLink, and a recorder writes down its callbacks in order until an
 * outcome arrives. The tests cover a first join through Ann's QR token, a second pass that reuses
 * the conversation, Bob's own token and an unknown token. A link that is not an invite shows an
 * alert.
 */
package com.belrazo.mepsdk.invite;

import android.app.Activity;
import android.net.Uri;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.ui.util.DisplayNameUtils;
import com.belrazo.mepwl.AppTesting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import standin.server.Account;
import standin.server.Org;
import standin.server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Invite tokens and scanned invite links, resolved through the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GroupJoinLinkHandlerTest {
    private Server server;
    private Account ann;
    private Account bob;

    @Before
    public void setUp() throws Exception {
        server = new Server();
        server.start(0);
        Org org = server.addOrg("Acme");
        ann = server.addAccount(org, "ann@acme.example", null, "Secret#123", "Ann", "Lee");
        bob = server.addAccount(org, "bob@client.example", null, "Secret#123", "Bob", "Ray");
        server.setAccountProperty(bob, "member_type", 3); // a client user
        AppTesting.pointAt(server);
        AppTesting.logIn("bob@client.example", "Secret#123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void clientJoinsThroughQrTokenThenReusesTheConversation() throws Exception {
        Recorder first = new Recorder().run(ann.qrToken);
        assertEquals("[show, hide, group]", first.events.toString());
        assertEquals("Ann Lee", DisplayNameUtils.getDisplayName(first.contact));
        Recorder again = new Recorder().run(ann.qrToken);
        assertEquals("[show, hide, joined]", again.events.toString());
        // The conversation from the second pass holds exactly Ann and Bob, in that order, so
        // joining again added no one.
        assertEquals("[\"" + ann.id + "\",\"" + bob.id + "\"]",
                server.getObject(again.binderId, "").optJSONArray("members").toString());
        assertEquals("[show, hide, self]", new Recorder().run(bob.qrToken).events.toString());
        // An unknown token reports error code 100 after the progress is hidden.
        assertEquals("[show, hide, failure 100]", new Recorder().run("no-such-token").events.toString());
    }

    @Test
    public void scannedLinkThatIsNoInviteIsRejected() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain activity is enough to host the alert.
        GroupJoinLinkHandler.handleDeepLink(activity, Uri.parse("https://elsewhere.example/page"));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Records callback names in the order they arrive. Progress show and hide only add an event,
     * while each of the five outcomes also stores its data and sets done, which ends run.
     */
    private static class Recorder implements GroupJoinLinkHandler.InviteCallbacks {
        final List<String> events = new ArrayList<>();
        Contact contact;
        String binderId;
        boolean done;

        /**
         * Starts the lookup and idles until an outcome arrives. It returns itself so that a single
         * line can run it and read the result.
         */
        Recorder run(String token) {
            GroupJoinLinkHandler.handleInviteLink(token, this);
            AppTesting.idleUntil(() -> done);
            return this;
        }

        private void end(String event) {
            events.add(event);
            done = true;
        }

        @Override
        public void onContactFound(Contact contact) {
            this.contact = contact;
            end("contact");
        }

        @Override
        public void onSelfInvite() {
            end("self");
        }

        @Override
        public void onFailure(int errCode) {
            end("failure " + errCode);
        }

        @Override
        public void onJoined(String binderId) {
            this.binderId = binderId;
            end("joined");
        }

        @Override
        public void onGroupReady(Contact group) {
            contact = group;
            end("group");
        }

        @Override
        public void showProgress() {
            events.add("show");
        }

        @Override
        public void hideProgress() {
            events.add("hide");
        }
    }
}
