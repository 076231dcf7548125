/*
 * Robolectric tests of the page viewer, opened from the first row of the binder's Files tab. setUp
 * builds the binder with file F1, gives F1 two pages whose resources are a PNG and a JPEG, and
 * waits until the app's store holds the second page. It then taps the file and builds the started
 * PageViewFragment screen, which the tests hold in viewer. The tests check page picking and
 * opening, and the making of signature files, both on the server and by the toast shown.
 */
package com.belrazo.binder.ui.conversation;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.pageview.PageViewFragment;
import com.belrazo.common.framework.R;
import com.belrazo.mepwl.AppTesting;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The file viewer, from the binder's Files tab: file "2023.pdf" with two pages. */
@RunWith(RobolectricTestRunner.class)
public class FileViewerTest {
    private final BinderScreenTesting t = new BinderScreenTesting();
    private MXStackActivity viewer;

    @Before
    public void setUp() throws Exception {
        t.open();
        // The two pages differ in extension, so the type of the opened page shows which page is
        // current.
        t.server.addResource("R_p1.png", new byte[]{1});
        t.server.addResource("R_p2.jpg", new byte[]{2});
        t.server.putItem(t.binderId, "P1", new JSONObject().put("list", "pages").put("parent", "F1")
                .put("resource", "R_p1.png"));
        t.server.putItem(t.binderId, "P2", new JSONObject().put("list", "pages").put("parent", "F1")
                .put("resource", "R_p2.jpg"));
        // P2 is put last, so once it is in the store both pages are.
        AppTesting.idleUntil(() -> BinderClient.getSdk().getStore().getStringProperty(t.binderId, "P2", "list") != null);
        ListView files = t.filesList();
        // Row 0 is F1, "2023.pdf".
        shadowOf(files).performItemClick(0);
        Intent started = AppTesting.nextStarted(MXStackActivity.class);
        assertEquals(PageViewFragment.class.getName(), started.getStringExtra("fragment"));
        viewer = org.robolectric.Robolectric.buildActivity(MXStackActivity.class, started).setup().get();
    }

    @After
    public void tearDown() {
        t.server.stop();
    }

    private String currentPage() {
        return ((TextView) viewer.findViewById(R.id.tv_current_page)).getText().toString();
    }

    @Test
    public void thePagePickerChoosesThePageTheViewerShowsAndOpens() {
        assertEquals("Page 1 of 2", currentPage());
        assertEquals(2, ((ViewGroup) viewer.findViewById(R.id.multi_pages_container)).getChildCount());
        viewer.findViewById(R.id.btn_pages).performClick();
        MXStackActivity picker = t.openStarted();
        ((ViewGroup) picker.findViewById(R.id.multi_pages_container)).getChildAt(1).performClick();
        assertTrue(picker.isFinishing());
        assertEquals("Page 2 of 2", currentPage());
        AppTesting.addViewer();
        viewer.findViewById(R.id.btn_open).performClick();
        // The JPEG type shows that page 2, whose resource is R_p2.jpg, is the one opened.
        assertEquals("image/jpeg", AppTesting.nextStarted().getType());
    }

    /** The viewer's Request Signature menu. */
    private AlertDialog signatureMenu() {
        viewer.findViewById(R.id.btn_create_signature_file).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aSignatureFileIsMadeOfTheFileForAMemberOrForItsCreator() throws Exception {
        // Picking a member makes a signature file with that member as its signee.
        AppTesting.pickInDialog(signatureMenu(), "Bob Roe");
        AppTesting.idleUntil(() -> t.server.getItems(t.binderId, "signature_files").size() == 1);
        JSONObject forBob = t.server.getItems(t.binderId, "signature_files").get(0);
        AppTesting.idleUntil(() -> t.server.getItems(t.binderId, "signee").size() == 1);
        assertEquals("2023.pdf", forBob.optString("name"));
        assertEquals(t.server.findAccount("bob@acme.example").id,
                t.server.getItems(t.binderId, "signee").get(0).optString("user"));
        // The status is 20 for a file made with a signee, against 10 below for one made without.
        assertEquals(20, t.server.getObject(t.binderId, forBob.optString("id")).optInt("status"));
        // Four pages: F1's two, plus the copy of each in the signature file.
        assertEquals(4, t.server.getItems(t.binderId, "pages").size()); // each page copied
        AppTesting.idleUntil(() -> viewer.getString(R.string.Signature_file_created)
                .equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // Without a signee the new file opens straight away in a viewer.
        AppTesting.pickInDialog(signatureMenu(), viewer.getString(R.string.Without_signee));
        Intent opened = AppTesting.nextStarted(MXStackActivity.class);
        assertEquals(PageViewFragment.class.getName(), opened.getStringExtra("fragment"));
        JSONObject own = t.server.getItems(t.binderId, "signature_files").get(1);
        // The second signature file has the "_1" suffix, unlike the first signature file, which
        // kept "2023.pdf".
        assertEquals("2023_1.pdf", own.optString("name"));
        assertEquals(10, own.optInt("status"));
    }

    @Test
    public void aSignerWhoIsNoLongerAMemberFailsTheRequest() throws Exception {
        // The menu is opened first, so Bob is still listed in it.
        AlertDialog menu = signatureMenu();
        // Leaves only Ann as a member, so picking Bob afterwards fails.
        t.server.putItem(t.binderId, "", new JSONObject().put("members", new JSONArray().put(t.ann.id)));
        AppTesting.pickInDialog(menu, "Bob Roe");
        AppTesting.idleUntil(() -> viewer.getString(R.string.Signature_file_not_created)
                .equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The failed request creates no signee.
        assertTrue(t.server.getItems(t.binderId, "signee").isEmpty());
    }
}
