package com.belrazo.binder.ui.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.files.signature.DeclineReasonFragment;
import com.belrazo.binder.ui.files.signature.SignatureFileListFragment;
import com.belrazo.binder.ui.pageview.PageViewFragment;
import com.belrazo.binder.ui.pageview.sign.MXSignActivity;
import com.belrazo.binder.ui.pageview.sign.SignFragment;
import com.belrazo.common.framework.R;
import com.belrazo.mepwl.AppTesting;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.belrazo.mepwl.AppTesting.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Documents to sign, from the chat's banner: Bob's signature files "Lease.pdf" (waiting for Ann), "Loan.pdf" (for Bob,
 * then Ann) and the draft "Draft.pdf" (no signee yet).
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsToSignTest {
    private final ChatTesting t = new ChatTesting();
    private String ann, bob;

    @Before
    public void setUp() throws Exception {
        t.open();
        ann = t.server.findAccount("ann@acme.example").id;
        bob = t.server.findAccount("bob@acme.example").id;
        file("SF1", "Lease.pdf", 20, ann);
        file("SF2", "Loan.pdf", 20, bob, ann);
        file("SF3", "Draft.pdf", 10);
    }

    @After
    public void tearDown() {
        t.server.stop();
    }

    /** A signature file of Bob's with its signees, in signing order. */
    private void file(String id, String name, int status, String... signees) throws Exception {
        t.server.putItem(t.binderId, id, new JSONObject().put("name", name).put("list", "signature_files")
                .put("status", status).put("creator", bob).put("updated_time", 100));
        for (String user : signees) {
            t.server.putItem(t.binderId, id + user, new JSONObject().put("list", "signee").put("parent", id)
                    .put("user", user));
        }
    }

    /** Taps the chat's documents banner: the list of the files waiting for Ann. */
    private MXStackActivity openList() {
        View banner = t.screen.findViewById(R.id.pending_documents_holder);
        AppTesting.idleUntil(() -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        Intent started = nextStarted(MXStackActivity.class);
        assertEquals(SignatureFileListFragment.class.getName(), started.getStringExtra("fragment"));
        MXStackActivity list = Robolectric.buildActivity(MXStackActivity.class, started).setup().get();
        AppTesting.idleUntil(() -> !names(list).isEmpty());
        return list;
    }

    private static ListView listView(MXStackActivity list) {
        return list.findViewById(android.R.id.list);
    }

    private static List<String> names(MXStackActivity list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < listView(list).getAdapter().getCount(); i++) {
            names.add(((SignatureFile) listView(list).getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static View row(MXStackActivity list, int i) {
        return listView(list).getAdapter().getView(i, null, listView(list));
    }

    /** Opens the decline screen of the first file. */
    private Intent decline(MXStackActivity list) {
        row(list, 0).findViewById(R.id.btn_decline).performClick();
        Intent reason = nextStarted(MXStackActivity.class);
        assertEquals(DeclineReasonFragment.class.getName(), reason.getStringExtra("fragment"));
        return reason;
    }

    @Test
    public void bannerListsTheFilesWaitingForMeAndFollowsThem() throws Exception {
        MXStackActivity list = openList();
        assertEquals(Arrays.asList("Lease.pdf"), names(list));
        t.bob.request("SIGN_SIGNATURE_FILE", "SF2", new JSONObject());
        AppTesting.idleUntil(() -> names(list).equals(Arrays.asList("Loan.pdf", "Lease.pdf")));
        shadowOf(listView(list)).performItemClick(1);
        assertEquals(PageViewFragment.class.getName(), nextStarted(MXStackActivity.class).getStringExtra("fragment"));
        // Close reads against the bar: its text is far lighter or darker than the bar's colour
        TypedArray bar = list.getActionBar().getThemedContext().obtainStyledAttributes(new int[]{android.R.attr.colorPrimary});
        TextView close = list.findViewById(R.id.btn_right_text);
        assertTrue(Math.abs(Color.luminance(close.getCurrentTextColor()) - Color.luminance(bar.getColor(0, 0))) > 0.5);
        // and its line is whole: the bar's height leaves room for it below the button's padding
        assertTrue(close.getHeight() - close.getPaddingTop() - close.getPaddingBottom() >= close.getLineHeight());
        close.performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void declineSendsTheReasonToTheServer() throws Exception {
        MXStackActivity list = openList();
        Intent reason = decline(list);
        MXStackActivity screen = Robolectric.buildActivity(MXStackActivity.class, reason).setup().get();
        ((EditText) screen.findViewById(R.id.et_reason)).setText("Wrong address");
        screen.findViewById(R.id.btn_right_text).performClick();
        assertTrue(screen.isFinishing());
        shadowOf(list).receiveResult(reason, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        AppTesting.idleUntil(() -> names(list).isEmpty());
        JSONObject declined = t.server.getObject(t.binderId, "SF1");
        assertEquals(50, declined.optInt("status"));
        assertEquals("Wrong address", declined.optString("decline_reason"));
        assertEquals(ann, declined.optString("declined_by"));
    }

    /** The alert with this message, once shown. */
    private static AlertDialog alerted(String message) {
        AppTesting.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aFileDeletedWhileDecliningIsToldOf() throws Exception {
        MXStackActivity list = openList();
        Intent reason = decline(list);
        MXStackActivity screen = Robolectric.buildActivity(MXStackActivity.class, reason).setup().get();
        t.bob.request("DELETE_OBJECT", "SF1", new JSONObject());
        String deleted = screen.getString(R.string.file_has_deleted, "Bob Roe");
        alerted(deleted).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTesting.idleUntil(screen::isFinishing);

        // declined before the deletion was seen: the server no longer has the file
        shadowOf(list).receiveResult(reason, Activity.RESULT_OK, new Intent().putExtra("KEY_DECLINE_REASON", "No"));
        alerted(deleted);
    }

    @Test
    public void signOpensTheSigningScreenWhereTheCurrentSigneeSigns() throws Exception {
        MXStackActivity list = openList();
        row(list, 0).findViewById(R.id.btn_sign).performClick();
        assertTrue(list.isFinishing());
        Intent started = nextStarted(MXSignActivity.class);
        assertEquals(SignFragment.class.getName(), started.getStringExtra("fragment"));
        MXSignActivity screen = Robolectric.buildActivity(MXSignActivity.class, started).setup().get();
        screen.findViewById(R.id.btn_sign).performClick();
        AppTesting.idleUntil(screen::isFinishing);
        assertEquals(30, t.server.getObject(t.binderId, "SF1").optInt("status"));
        assertTrue(t.server.getObject(t.binderId, "SF1" + ann).optBoolean("is_signed"));
    }
}
