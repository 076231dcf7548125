/*
 * Robolectric tests that share files into FileImportActivity, with a local test server as the
 * backend. They check which files reach the server's binders, which toasts appear and that the
 * import screen finishes. setUp starts the server, creates an org with one account and logs the
 * app into it; tearDown stops the server. share() sends the files in a send-multiple intent and
 * runs the activity the manifest resolves for it. filesOnServer() then loads the user's binders
 * through OrgBindersInteractor and reads file names straight from the server.
 */
package com.belrazo.mepwl.home;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;

import com.belrazo.binder.core.interactor.OrgBindersInteractor;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.ui.util.PlanLimits;
import com.belrazo.mepsdk.MepSdk;
import com.belrazo.mepwl.AppTesting;
import com.belrazo.mepwl.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.Account;
import standin.server.Org;
import standin.server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Files shared to the app (Ann's, who has binder "Taxes") are imported into a new binder on the server. */
@RunWith(RobolectricTestRunner.class)
public class FileImportTest {
    private final Server server = new Server();
    private final Application app = RuntimeEnvironment.getApplication();
    private Org org;

    @Before
    public void setUp() throws Exception {
        server.start(0);
        org = server.addOrg("Acme");
        Account ann = server.addAccount(org, "ann@acme.example", null, "Secret#123", "Ann", "Lee");
        server.addBinder("Taxes", ann);
        // The app is pointed at this server first, so the log-in below goes to it.
        AppTesting.pointAt(server);
        AppTesting.logIn("ann@acme.example", "Secret#123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A file another app shares. */
    private Uri file(String folder, String name, String content) throws Exception {
        // Each file goes under shared/<folder>/<name>, so two files with the same name can be
        // shared from different folders.
        File file = new File(app.getFilesDir(), "shared/" + folder + "/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes());
        return Uri.fromFile(file);
    }

    /** Shares the files as the system does: to the activity the manifest declares for them. */
    private FileImportActivity share(Uri... files) {
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(files)));
        // Resolving the intent through the package manager makes the test fail if the manifest
        // stops routing shares to FileImportActivity, which a direct launch would not catch.
        ResolveInfo target = app.getPackageManager().resolveActivity(share, 0);
        assertEquals(FileImportActivity.class.getName(), target.activityInfo.name);
        return Robolectric.buildActivity(FileImportActivity.class, share).setup().get();
    }

    /** The names of the files the server holds in the user's binder of this name. */
    private List<String> filesOnServer(String binderName) {
        AppTesting.Result<List<Binder>> binders = new AppTesting.Result<>();
        // The binders come back through the Result and are read with await().
        new OrgBindersInteractor().loadBinders(null, binders);
        List<String> names = new ArrayList<>();
        for (Binder binder : binders.await().value) {
            if (binderName.equals(binder.getName())) {
                // File names come from the server's own records, so they show what was uploaded
                // rather than what the app has cached.
                for (JSONObject file : server.getItems(binder.getId(), "files")) {
                    names.add(file.optString("name"));
                }
            }
        }
        // A null comparator sorts by natural order, so the assertions do not depend on upload
        // order.
        names.sort(null);
        return names;
    }

    @Test
    public void sharedFilesLandInANewBinderUnderUniqueNames() throws Exception {
        // Two files both named report.pdf: the new binder takes the first name, and the second
        // file is stored as report_1.pdf.
        share(file("a", "report.pdf", "one"), file("b", "report.pdf", "two"));
        // HomeActivity is built from the intent the import started, which nextStarted returns.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppTesting.nextStarted(HomeActivity.class))
                .setup().get();
        ListView list = home.findViewById(android.R.id.list);
        assertEquals("report.pdf", list.getAdapter().getItem(0));
        assertEquals(Arrays.asList("report.pdf", "report_1.pdf"), filesOnServer("report.pdf"));
    }

    @Test
    public void emptyAndUnsupportedFilesAreLeftOutAndVideosWarn() throws Exception {
        // Of the four files, notes.txt and clip.mp4 are kept, empty.pdf is dropped as empty and
        // setup.exe as unsupported; the binder takes the name of the first kept file.
        share(file("a", "notes.txt", "hello"), file("a", "empty.pdf", ""), file("a", "setup.exe", "MZ"),
                file("a", "clip.mp4", "video"));
        AppTesting.nextStarted(HomeActivity.class);
        assertEquals(Arrays.asList("clip.mp4", "notes.txt"), filesOnServer("notes.txt"));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.This_file_is_empty_or_cannot_be_read)));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.file_not_support)));
        assertTrue(ShadowToast.showedToast(app.getString(
                R.string.Importing_is_in_progress_Large_files_or_slow_network_connection_may_cause_longer_time_to_complete_this_operation)));
    }

    @Test
    public void aUserWithNoBinderIsNotLeftWaitingOnTheImport() throws Exception {
        server.addAccount(org, "bob@acme.example", null, "Secret#123", "Bob", "Ray");
        // Ann is unlinked, and the test waits for the log-out to finish before Bob, who owns no
        // binder, logs in.
        MepSdk.unlink(null);
        AppTesting.idleUntil(() -> !MepSdk.isLoggedIn());
        AppTesting.logIn("bob@acme.example", "Secret#123");
        FileImportActivity screen = share(file("a", "notes.txt", "hello"));
        AppTesting.idleUntil(screen::isFinishing);
    }

    @Test
    public void filesOverThePlansCloudLimitAreNotUploaded() throws Exception {
        // A limit of 5 against the six-byte content "123456" puts the file just over the plan's
        // limit.
        server.setOrgProperty(org, "user_cloud_max", 5);
        // The test waits until the app has picked up the new limit, so the share is checked
        // against it.
        AppTesting.idleUntil(() -> PlanLimits.getUserCloudMax() == 5);
        FileImportActivity screen = share(file("a", "big.pdf", "123456"));
        AppTesting.idleUntil(screen::isFinishing);
        assertEquals(app.getString(R.string.The_files_are_over_your_plan_s_limit), ShadowToast.getTextOfLatestToast());
        // With nothing uploaded, no binder named big.pdf holds any file.
        assertEquals(0, filesOnServer("big.pdf").size());
    }
}
