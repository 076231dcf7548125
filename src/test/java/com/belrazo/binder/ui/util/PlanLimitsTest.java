/*
 * Checks the plan limits the app reads from the signed-in user's organization on a running server,
 * and the numbering that makes file names unique. Each test starts a server with one organization
 * and one account, points the app at it and logs in, and the server is stopped afterwards. The
 * limit tests set organization properties on the server and then read them back through the app.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.mepwl.AppTesting;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import standin.server.Org;
import standin.server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The plan limits, read from the signed-in user's organization as the server holds it, and unique file names. */
@RunWith(RobolectricTestRunner.class)
public class PlanLimitsTest {
    private final Server server = new Server();
    private Org org;

    @Before
    public void setUp() throws Exception {
        server.start(0);
        org = server.addOrg("Acme");
        server.addAccount(org, "ann@acme.example", null, "Secret#123", "Ann", "Lee");
        // The app is pointed at this server before logging in, so the login goes to it.
        AppTesting.pointAt(server);
        AppTesting.logIn("ann@acme.example", "Secret#123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes a zero-filled file of exactly size bytes into the app's cache directory and returns
     * its path. Calling it again with the same name overwrites that file.
     */
    private static String file(String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), new byte[size]);
        return file.getPath();
    }

    @Test
    public void limitsAreHitAtTheOrgsValues() throws Exception {
        server.setOrgProperty(org, "board_users_max", 5);
        server.setOrgProperty(org, "client_max_body_size", 4);
        server.setOrgProperty(org, "user_cloud_max", 10);
        server.setOrgProperty(org, "group_settings", new JSONObject().put("session_users_max", 3).toString());
        // The values reach the app asynchronously, so the test polls the group setting, which is
        // set last, before asserting.
        AppTesting.idleUntil(() -> PlanLimits.getSessionUsersSetting() == 3);
        // The board limit is hit at the maximum itself: 4 of 5 passes and 5 of 5 is stopped.
        // Session users behave the same way with 2 and 3 of 3.
        assertFalse(PlanLimits.enforceBoardUsersLimit(4));
        assertTrue(PlanLimits.enforceBoardUsersLimit(5));
        assertFalse(PlanLimits.enforceSessionUsersLimit(true, 2));
        assertTrue(PlanLimits.enforceSessionUsersLimit(true, 3));
        // The body size check stops only a file larger than the maximum: 4 bytes against 4 passes,
        // and 5 is stopped.
        assertFalse(PlanLimits.enforceClientBodySizeLimit(file("small", 4)));
        assertTrue(PlanLimits.enforceClientBodySizeLimit(file("big", 5)));
        // The cloud check adds up the files: 3 + 3 = 6 stays under 10, while 3 + 3 + 4 = 10
        // reaches the limit and is stopped.
        assertFalse(PlanLimits.enforceUserCloudLimitForNames(Arrays.asList(file("a", 3), file("b", 3))));
        assertTrue(PlanLimits.enforceUserCloudLimitForNames(Arrays.asList(file("a", 3), file("b", 3), file("c", 4))));
        assertTrue(PlanLimits.handleBoardUsersError(413));
        assertFalse(PlanLimits.handleBoardUsersError(404));
    }

    @Test
    public void withoutOrgValuesTheDefaultsLeaveUploadsAndMembersFree() throws Exception {
        assertEquals(9999, PlanLimits.getSessionUsersMax());
        assertFalse(PlanLimits.enforceBoardUsersLimit(1000));
        assertFalse(PlanLimits.enforceClientBodySizeLimit(file("big", 5000)));
        assertFalse(PlanLimits.enforceUserCloudLimitForNames(Collections.singletonList(file("big", 5000))));
        assertTrue(PlanLimits.isMeetVoipAllowed());
    }

    @Test
    public void uniqueNamesNumberTheTakenOnes() {
        // A taken name gets _n before its extension, counting past numbers already taken, so
        // Chapter1_1 being taken gives _2. A name with no extension gets the suffix at its end. A
        // free name comes back unchanged even when a numbered form of it exists.
        assertEquals("Chapter1_2.docx",
                FileUtils.makeUniqueName("Chapter1.docx", Arrays.asList("Chapter1.docx", "Chapter1_1.docx")));
        assertEquals("notes_1", FileUtils.makeUniqueName("notes", Collections.singletonList("notes")));
        assertEquals("Plan.pdf", FileUtils.makeUniqueName("Plan.pdf", Collections.singletonList("Plan_1.pdf")));
        assertEquals("Plan.pdf", FileUtils.makeUniqueName("Plan.pdf", Collections.emptyList()));
    }
}
