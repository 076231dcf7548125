package com.belrazo.binder.model.entity;


import com.belrazo.core.CoreSession;
import com.belrazo.mepwl.AppTesting;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import standin.server.Account;
import standin.server.Org;
import standin.server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The entities read what the server holds for the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class EntitiesTest {
    private Server server;
    private Account ann;
    private Account bob;
    /**
     * This is the id of the one binder each test writes its items into.
     */
    private String binderId;

    @Before
    public void setUp() throws Exception {
        server = new Server();
        server.start(0);
        Org org = server.addOrg("Acme");
        ann = server.addAccount(org, "ann@acme.example", null, "Secret#123", "Ann", "Lee");
        bob = server.addAccount(org, "bob@acme.example", null, "Secret#123", "Bob", "Roe");
        // group_tags and group_caps are stored as JSON strings. The first test shows the two are
        // read by different rules, since "1" counts as true only in the tags.
        server.setOrgProperty(org, "group_tags", "{\"Show_Todo\":\"1\",\"Enable_Call\":\"FALSE\","
                + "\"OrgConfig_BrandName\":\"Acme Brand\"}");
        server.setOrgProperty(org, "group_caps", "{\"enable_phone_number_sign_up\":\"true\",\"enable_acd\":\"1\"}");
        // Both accounts are passed in, so both are in the binder.
        binderId = server.addBinder("Plans", ann, bob);
        AppTesting.pointAt(server);
        // The login comes after pointAt, so it goes to this test's server.
        AppTesting.logIn("ann@acme.example", "Secret#123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The arguments alternate between key and value. For example, put("F1", "name", "a.png")
     * stores {"name":"a.png"} on item F1. An odd count throws ArrayIndexOutOfBoundsException at
     * the missing value, and a non-String key throws ClassCastException.
     */
    private void put(String itemId, Object... keysAndValues) throws Exception {
        JSONObject props = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            props.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        server.putItem(binderId, itemId, props);
    }

    @Test
    public void organizationSettingsHaveDefaults() {
        // No fetch happens first, so getOrganization already has the seeded organization after the
        // login in setUp.
        Organization o = CoreSession.getInstance().getOrgManager().getOrganization();
        assertEquals("Acme Brand", o.getDisplayName());
        assertTrue(o.isTodoShown());           // brand flag "1", default false
        assertFalse(o.isCallEnabled());        // brand flag "FALSE", default true
        assertTrue(o.isQrCodeEnabled());       // unset: default true
        // The capability holds the string "true", which the feature flags accept.
        assertTrue(o.isPhoneSignUpEnabled());
        assertFalse(o.isAcdEnabled());         // feature flags take only "true"/"false"
        assertFalse(o.isUserCreationDisabled());
        // Unset, this setting reads as enabled.
        assertTrue(o.isMeetRecordingSharingEnabled());
    }

    @Test
    public void feedRelationsAndTypes() throws Exception {
        // S1 is a signature file created by bob. E1 is the feed that refers to it and to files F1
        // and F2 in that order, and P1 and P2 are pages whose parent is E1.
        put("S1", "name", "Contract.pdf", "status", 20, "creator", bob.id);
        put("F1", "name", "a.png");
        put("F2", "name", "b.png");
        put("E1", "type", 1200, "actor", ann.id, "feed_signature_file", "S1",
                "files", new JSONArray().put("F1").put("F2"), "transaction_status", 10);
        put("P1", "parent", "E1", "list", "pages");
        put("P2", "parent", "E1", "list", "pages");
        // The pages are written last, so once both are seen the other items have arrived too.
        // Feed.create builds a new feed on each call.
        AppTesting.idleUntil(() -> Feed.create("E1", binderId).getPages().size() == 2);

        Feed feed = Feed.create("E1", binderId);
        assertEquals(1200, feed.getFeedType());
        assertEquals("Ann Lee", feed.getActor().getName());
        // The actor stored on E1 is the signed-in account.
        assertTrue(feed.isActorMyself());
        List<BinderFile> files = feed.getFiles();
        // The files come back in the order of the feed's files array.
        assertEquals("a.png", files.get(0).getName());
        assertEquals("b.png", files.get(1).getName());
        assertEquals("Contract.pdf", feed.getFeedSignatureFile().getName());
        assertEquals("P1", feed.getPages().get(0).getId());
        assertEquals(binderId, feed.getBinder().getBinderId());
        assertNull(feed.getTodo());
        put("S1", "status", 30);
        // The feed object made before the change is polled, and it shows the new status, so its
        // getters follow later server changes.
        AppTesting.idleUntil(() -> feed.getFeedSignatureFile().getStatus() == 30);
        assertEquals(bob.id, feed.getActor().getId()); // a completed signature's actor is its creator
    }

    @Test
    public void signatureFileCurrentSignee() throws Exception {
        // my_signee marks G2 as the signed-in user's own signee. G1 has 2 elements and G2 has
        // none.
        put("S1", "name", "Contract.pdf", "status", 20, "my_signee", "G2");
        put("G1", "parent", "S1", "list", "signee", "is_signed", false, "element_count", 2);
        put("G2", "parent", "S1", "list", "signee", "is_signed", false, "element_count", 0);
        AppTesting.idleUntil(() -> file().getSignees().size() == 2);
        assertEquals("G2", file().getCurrentSignee().getId());   // one's own signee first
        // G2 has an element_count of 0, so only G1 counts as non-empty.
        assertEquals(1, file().getNonEmptySignees().size());
        // With sign_by_order set, the current signee is no longer one's own but the first unsigned
        // one in order.
        put("S1", "sign_by_order", true);
        AppTesting.idleUntil(() -> file().isSignByOrder());
        assertEquals("G1", file().getCurrentSignee().getId());   // by order: the first unsigned
        put("G1", "is_signed", true);
        put("G2", "is_signed", true);
        // Once every signee is signed, there is no current signee.
        AppTesting.idleUntil(() -> file().getCurrentSignee() == null);
    }

    /**
     * Only the binder and item ids are set, and each call makes a new object, so every poll reads
     * the current state of S1.
     */
    private SignatureFile file() {
        SignatureFile f = new SignatureFile();
        f.setObjectId(binderId);
        f.setItemId("S1");
        return f;
    }

    @Test
    public void postMediaDurationAndDownload() throws Exception {
        server.addResource("voice.m4a", "sound".getBytes(StandardCharsets.UTF_8));
        // The media path names the resource added just above, whose bytes are "sound". 2001 ms is
        // just over 2 s, so the duration comes back as 3000.
        put("C1", "media_duration", 2001, "media_path", "voice.m4a", "has_media", true);
        final Post post = new Post();
        post.setObjectId(binderId);
        post.setItemId("C1");
        AppTesting.idleUntil(post::hasMedia);
        assertEquals(3000, post.getMediaDuration());  // rounded up to whole seconds
        final String[] path = new String[1];
        // The callback receives a request id and a local file path. The one-element array lets the
        // lambda hand the path back to the test.
        post.ensureMediaPath((requestId, p) -> path[0] = p);
        AppTesting.idleUntil(() -> path[0] != null);
        // The file at that path holds the resource's bytes.
        assertEquals("sound", new String(Files.readAllBytes(Paths.get(path[0])), StandardCharsets.UTF_8));
    }
}
