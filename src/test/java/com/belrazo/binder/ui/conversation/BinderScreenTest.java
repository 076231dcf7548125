package com.belrazo.binder.ui.conversation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.common.framework.R;
import com.belrazo.mepwl.AppTesting;
import com.belrazo.mepwl.home.HomeActivity;
import com.belrazo.mepwl.integration.MoxoSchemeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import standin.server.Account;
import standin.server.Org;
import standin.server.Server;

import static com.belrazo.mepwl.AppTesting.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The binder screen's jobs, from the binder the user taps in the home. */
@RunWith(RobolectricTestRunner.class)
public class BinderScreenTest {
    private final Server server = new Server();
    private Org org;
    private Account ann;
    private Account bob;
    private String binderId;
    private MXStackActivity screen;
    private BinderFragment binder;

    @Before
    public void setUp() throws Exception {
        server.start(0);
        org = server.addOrg("Acme");
        ann = server.addAccount(org, "ann@acme.example", null, "Secret#123", "Ann", "Lee");
        bob = server.addAccount(org, "bob@acme.example", null, "Secret#123", "Bob", "Roe");
        binderId = server.addBinder("Taxes", ann);
        server.putItem(binderId, "F1", new JSONObject().put("name", "2023.pdf").put("list", "files"));
        AppTesting.pointAt(server);
        AppTesting.logIn("ann@acme.example", "Secret#123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the binder in the home and opens the screen the chat link leads to. */
    private void openFromHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.findViewById(android.R.id.list);
        shadowOf(list).performItemClick(0);
        Intent link = nextStarted(MoxoSchemeActivity.class);
        Robolectric.buildActivity(MoxoSchemeActivity.class, link).setup();
        screen = Robolectric.buildActivity(MXStackActivity.class, nextStarted(MXStackActivity.class)).setup().get();
        binder = (BinderFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        AppTesting.idleUntil(() -> "Taxes".equals(String.valueOf(screen.getTitle())));
    }

    private void openFilesTab() {
        screen.findViewById(R.id.btn_files).performClick();
    }

    private ListView filesList() {
        return binder.getView().findViewById(R.id.content_container).findViewById(android.R.id.list);
    }

    /** Opens the Files tab's add menu and picks the action with this label. */
    private void addMenu(String action) {
        openFilesTab();
        screen.findViewById(R.id.btn_add_file).performClick();
        android.app.AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        String[] labels = screen.getResources().getStringArray(R.array.add_file_actions);
        shadowOf(menu).clickOnItem(java.util.Arrays.asList(labels).indexOf(action));
    }

    @Test
    public void tapInHomeShowsBinderWithItsNameAndTabs() {
        openFromHome();
        assertTrue(((RadioButton) screen.findViewById(R.id.btn_chat)).isChecked());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_files).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_todo).getVisibility());
        openFilesTab();
        assertEquals("2023.pdf", filesList().getAdapter().getItem(0));
    }

    @Test
    public void localFileFromAddMenuIsUploadedAndListed() throws Exception {
        openFromHome();
        addMenu("File");
        Intent picker = nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File file = new File(screen.getCacheDir(), "notes.txt");
        Files.write(file.toPath(), "hello".getBytes());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppTesting.idleUntil(() -> filesList().getAdapter().getCount() == 2);
        assertEquals("notes.txt", filesList().getAdapter().getItem(1));
    }
}
