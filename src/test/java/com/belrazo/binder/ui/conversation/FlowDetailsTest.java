/*
 * Robolectric tests that seed a flow and a message under it on the test server, open the flow from
 * the binder screen and drive its details screen, then check the server's copy of the flow or its
 * feeds. Every test starts with open, so the screen is built only after the client store holds the
 * seeded data. The helper, its binder helper and the opened activity are shared fields; tearDown
 * closes the activity and stops the server. Saves happen asynchronously, so results are polled on
 * the server through onServer or messages.
 */
package com.belrazo.binder.ui.conversation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.auth.ItemManagerImpl;
import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.FlowDetailsFragment;
import com.belrazo.binder.ui.flow.FlowInfoFragment;
import com.belrazo.binder.ui.flow.todo.DueDatePickerFragment;
import com.belrazo.common.framework.R;
import com.belrazo.mepwl.AppTesting;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A flow of the binder ("Onboarding", with Bob's message), opened by its link from the binder screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowDetailsTest {
    /**
     * The binder helper is taken from this screen helper so both use one test server and binder.
     */
    private final FlowScreenTesting f = new FlowScreenTesting();
    private final BinderScreenTesting t = f.t;
    /**
     * Set by open and null before it, so anything reading it must run after open.
     */
    private MXStackActivity screen;

    @Before
    public void setUp() throws Exception {
        t.open();
    }

    private void open(boolean withTodo) throws Exception {
        t.server.putItem(t.binderId, "W1", new JSONObject().put("name", "Onboarding").put("list", "flows")
                .put("parent", "").put("sequence", 6).put("has_todo", withTodo));
        t.server.putItem(t.binderId, "C1", new JSONObject().put("list", "feeds").put("parent", "W1").put("type", 102)
                .put("text", "Hello").put("actor", t.server.findAccount("bob@acme.example").id));
        // Waiting for C1's text in the client store means sync has delivered W1 and its message
        // before the binder screen is asked to open the flow.
        AppTesting.idleUntil(() -> BinderClient.getSdk().getStore().getStringProperty(t.binderId, "C1", "text") != null);
        // The flow is found by the sequence number 6 given to W1, not by its id.
        t.binder.openSubItemById("flow", 6);
        f.openStarted();
        screen = f.screen;
        assertTrue(screen.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof FlowDetailsFragment);
        // The name field shows W1's name once the fragment has loaded it, which marks the screen
        // as ready.
        AppTesting.idleUntil(() -> "Onboarding".equals(f.text(R.id.actv_todo_name)));
    }

    @After
    public void tearDown() {
        f.close();
    }

    private String onServer(String key) {
        return f.onServer("W1", key);
    }

    /**
     * Collects the texts of feeds whose parent is W1; a feed without text adds "" because
     * optString defaults to it.
     */
    private List<String> messages() {
        List<String> texts = new ArrayList<>();
        for (JSONObject feed : t.server.getItems(t.binderId, "feeds")) {
            if ("W1".equals(feed.optString("parent"))) {
                texts.add(feed.optString("text"));
            }
        }
        return texts;
    }

    @Test
    public void showsItsMessagesAndSendsOne() throws Exception {
        open(false);
        ViewGroup list = screen.findViewById(R.id.recyclerView);
        // Two rows for one message: the header at row 0 plus C1.
        AppTesting.idleUntil(() -> list.getChildCount() == 2);
        EditText input = screen.findViewById(R.id.et_flow_input);
        // The asterisks are sent as typed in text, while rich_text carries bold markup, as the
        // loop below checks.
        input.setText("Thanks, *Bob*");
        screen.findViewById(R.id.btn_flow_send).performClick();
        AppTesting.idleUntil(() -> messages().contains("Thanks, *Bob*"));
        for (JSONObject feed : t.server.getItems(t.binderId, "feeds")) {
            if ("Thanks, *Bob*".equals(feed.optString("text"))) {
                assertEquals("Thanks, [b]Bob[/b]", feed.optString("rich_text"));
            }
        }
        AppTesting.idleUntil(() -> list.getChildCount() == 3);
    }

    @Test
    public void aLinkInAMessageOpens() throws Exception {
        open(false);
        t.server.putItem(t.binderId, "C2", new JSONObject().put("list", "feeds").put("parent", "W1").put("type", 102)
                .put("text", "Forms: https://example.com/forms").put("actor", t.ann.id));
        t.server.putItem(t.binderId, "C3", new JSONObject().put("list", "feeds").put("parent", "W1").put("type", 102)
                .put("text", "Rota draft at harbourmed.example/rota").put("actor", t.ann.id));
        ViewGroup list = screen.findViewById(R.id.recyclerView);
        // Header, C1, C2 and C3 make four rows, so C2 is row 2 and C3 row 3.
        AppTesting.idleUntil(() -> list.getChildCount() == 4);
        // Registers a handler for the view intent so the click starts an activity that nextStarted
        // can return.
        AppTesting.addBrowser();
        list.getChildAt(2).performClick();
        assertEquals("https://example.com/forms", AppTesting.nextStarted().getDataString());
        list.getChildAt(3).performClick(); // a link without a scheme opens as http
        assertEquals("http://harbourmed.example/rota", AppTesting.nextStarted().getDataString());
    }

    @Test
    public void ownMessageIsCopiedEditedAndDeleted() throws Exception {
        open(false);
        // C2 is posted from the test's own account, so its context menu offers Edit and Delete; it
        // lands at row 2.
        t.server.putItem(t.binderId, "C2", new JSONObject().put("list", "feeds").put("parent", "W1").put("type", 102)
                .put("text", "See you").put("actor", t.ann.id));
        f.contextMenu(2, "Copy");
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("See you", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        f.contextMenu(2, "Edit");
        ((EditText) screen.findViewById(R.id.et_msg_input)).setText("See you at 9");
        screen.findViewById(R.id.tv_save).performClick();
        AppTesting.idleUntil(() -> messages().contains("See you at 9"));
        f.contextMenu(2, "Delete");
        // Deleting asks first; only the positive button removes the message, leaving C1 alone.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTesting.idleUntil(() -> messages().size() == 1);
    }

    @Test
    public void bookmarkAndTheTodoSwitchChangeTheFlow() throws Exception {
        open(false);
        screen.findViewById(R.id.iv_flow_book_mark).performClick();
        AppTesting.idleUntil(() -> "true".equals(onServer("is_bookmarked")));
        screen.findViewById(R.id.btn_switch).performClick();
        AppTesting.idleUntil(() -> "true".equals(onServer("has_todo")));
        AppTesting.idleUntil(() -> screen.findViewById(R.id.layout_flow_info).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.btn_switch).performClick();
        AppTesting.idleUntil(() -> "false".equals(onServer("has_todo")));
    }

    @Test
    public void flowTodoIsRenamedDatedFlaggedAssignedAndCompleted() throws Exception {
        open(true);
        EditText name = screen.findViewById(R.id.actv_todo_name);
        name.requestFocus();
        name.setText("Onboard Bob");
        // Moving focus to the note is what saves the name; setText alone does not.
        screen.findViewById(R.id.et_flow_note).requestFocus();
        AppTesting.idleUntil(() -> "Onboard Bob".equals(onServer("name")));
        screen.findViewById(R.id.cb_flow_flagged).performClick();
        AppTesting.idleUntil(() -> "true".equals(onServer("is_flagged")));
        screen.findViewById(R.id.tv_flow_due_date).performClick();
        // The due date picker is found on getFragmentManager, not the support manager, under the
        // tag FLOW_DUE_DATE_DLG.
        AppTesting.idleUntil(() -> screen.getFragmentManager().findFragmentByTag("FLOW_DUE_DATE_DLG") != null);
        DueDatePickerFragment picker = (DueDatePickerFragment) screen.getFragmentManager()
                .findFragmentByTag("FLOW_DUE_DATE_DLG");
        Calendar day = Calendar.getInstance();
        AppTesting.pickDay(picker, day);
        picker.notifyOnDateListener();
        AppTesting.idleUntil(() -> onServer("due_date") != null);
        screen.findViewById(R.id.tv_flow_assignee).performClick();
        // answerFrom runs the assignee picker activity, taps the name and passes its result back
        // to this screen.
        f.answerFrom(assignee -> FlowScreenTesting.pick(assignee, "Bob Roe"));
        AppTesting.idleUntil(() -> onServer("assignee") != null);
        screen.findViewById(R.id.cb_flow_completed).performClick();
        AppTesting.idleUntil(() -> "true".equals(onServer("is_completed")));
    }

    @Test
    public void aRenameAndAQuickDescriptionChangeAreBothKept() throws Exception {
        open(true);
        EditText name = screen.findViewById(R.id.actv_todo_name);
        EditText note = screen.findViewById(R.id.et_flow_note);
        name.requestFocus();
        name.setText("Onboard Bob");
        note.requestFocus();
        note.setText("Badge and desk");
        // Refocusing the name makes the note lose focus and save; the later description save must
        // not undo the earlier rename.
        name.requestFocus();
        AppTesting.idleUntil(() -> "Badge and desk".equals(onServer("description")));
        assertEquals("Onboard Bob", onServer("name"));
    }

    @Test
    public void infoShowsTheFlowAndBackCloses() throws Exception {
        open(false);
        screen.findViewById(R.id.tv_flow_info).performClick();
        AppTesting.idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag(FlowInfoFragment.TAG) != null);
        assertTrue(f.text(R.id.tv_flow_info_text).startsWith("Onboarding"));
        // The left button closes the whole activity, not just the info fragment.
        screen.findViewById(R.id.btn_left_text).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void flowDeletedElsewhereClosesTheScreen() throws Exception {
        open(false);
        // Deletes W1 through a separate item manager, outside the screen, to check that the screen
        // reacts to the removal.
        new ItemManagerImpl().bind(t.binderId).delete("W1", null);
        AppTesting.idleUntil(screen::isFinishing);
        assertTrue(messages().isEmpty());
    }

    @Test
    public void pickedPhotoIsAttachedShowsItsNameAndOpens() throws Exception {
        open(false);
        screen.findViewById(R.id.btn_flow_attach).performClick();
        AppTesting.pickInDialog("Photos");
        File photo = new File(screen.getFilesDir(), "badge.png");
        // The file is written before the result is delivered so the screen can read its two bytes
        // from the URI.
        Files.write(photo.toPath(), new byte[]{1, 2});
        Intent started = AppTesting.nextStarted();
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ViewGroup list = screen.findViewById(R.id.recyclerView);
        AppTesting.idleUntil(() -> list.getChildCount() == 3);
        JSONObject attachment = null;
        // Keeps the last feed of type 605; if none exists, attachment stays null and the next line
        // throws.
        for (JSONObject feed : t.server.getItems(t.binderId, "feeds")) {
            attachment = feed.optInt("type") == 605 ? feed : attachment;
        }
        // The first reference file id names the uploaded object; the wait below ensures the upload
        // reached the server.
        String file = attachment.optJSONArray("reference_files").optJSONObject(0).optString("id");
        AppTesting.idleUntil(() -> t.server.getObject(t.binderId, file) != null);
        // The second child of the attachment row holds the file name.
        TextView row = (TextView) ((ViewGroup) list.getChildAt(2)).getChildAt(1);
        AppTesting.idleUntil(() -> "badge.png".equals(row.getText().toString()));

        // A viewer must be registered before the click so the open intent resolves, typed
        // image/png.
        AppTesting.addViewer();
        list.getChildAt(2).performClick();
        assertEquals("image/png", AppTesting.nextStarted().getType());
    }
}
