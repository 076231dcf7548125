package com.belrazo.binder.ui.conversation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.todo.DueDatePickerFragment;
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;
import com.belrazo.common.framework.R;
import com.belrazo.mepwl.AppTesting;
import com.belrazo.mepwl.RawClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.File;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A todo opened from the binder screen's Todo tab: its details screen changes it on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class TodoDetailsTest {
    /**
     * The binder helper is taken from the screen helper so both share one server.
     */
    private final FlowScreenTesting f = new FlowScreenTesting();
    private final BinderScreenTesting t = f.t;
    private MXStackActivity screen;

    @Before
    public void setUp() throws Exception {
        t.open(true);
        t.openArchiveOverTaxes();
        t.server.putItem(t.binderId, "T1", new JSONObject().put("name", "Sign forms").put("list", "todos")
                .put("parent", ""));
        AppTesting.idleUntil(() -> BinderClient.getSdk().getStore().getStringProperty(t.binderId, "T1", "name") != null);
        t.screen.findViewById(R.id.btn_todo).performClick();
        ListView todos = t.screen.findViewById(R.id.todo_list_container).findViewById(android.R.id.list);
        shadowOf(todos).performItemClick(0);
        f.openStarted();
        assertNull(shadowOf(t.screen.getApplication()).peekNextStartedActivity()); // not one per binder screen
        screen = f.screen;
        assertTrue(screen.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof TodoDetailsFragment);
        // The title field shows T1's name once loaded, marking the screen ready for every test.
        AppTesting.idleUntil(() -> "Sign forms".equals(f.text(R.id.actv_todo_name)));
    }

    @After
    public void tearDown() {
        f.close();
    }

    private String onServer(String key) {
        return f.onServer("T1", key);
    }

    /** Leaves the field for the note, as a tap there does. */
    private void leave() {
        // Focus leaving the title is what saves it, so moving focus to the note stands in for the
        // user's tap.
        screen.findViewById(R.id.et_flow_note).requestFocus();
    }

    @Test
    public void renameSavesOnLeavingTheTitleButABlankTitleIsRefused() {
        EditText title = screen.findViewById(R.id.actv_todo_name);
        title.requestFocus();
        // A title of spaces only counts as blank: an alert says a title is required and nothing is
        // sent.
        title.setText("  ");
        leave();
        AppTesting.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && screen.getString(
                R.string.To_Do_title_is_required).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the alert returns focus to the title so it can be corrected.
        AppTesting.idleUntil(title::hasFocus);
        // The server still holds the seeded name, proving the blank title was not saved.
        assertEquals("Sign forms", onServer("name"));
        title.setText("Sign tax forms");
        leave();
        AppTesting.idleUntil(() -> "Sign tax forms".equals(onServer("name")));
    }

    /**
     * Each call taps the due date row and fetches the picker it opens, by the tag
     * FLOW_DUE_DATE_DLG.
     */
    private DueDatePickerFragment dueDatePicker() {
        screen.findViewById(R.id.tv_flow_due_date).performClick();
        AppTesting.idleUntil(() -> screen.getFragmentManager().findFragmentByTag("FLOW_DUE_DATE_DLG") != null);
        return (DueDatePickerFragment) screen.getFragmentManager().findFragmentByTag("FLOW_DUE_DATE_DLG");
    }

    @Test
    public void dueDateIsPickedFromTodayOnAndCanBeCleared() {
        DueDatePickerFragment picker = dueDatePicker();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        // Yesterday must be out of range, so no day before today can be chosen.
        assertTrue(picker.isOutOfRange(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)));
        // Adding 8 to yesterday gives a week from today: from the 9th, 9 - 1 = 8, then 8 + 8 = 16.
        day.add(Calendar.DAY_OF_MONTH, 8);
        AppTesting.pickDay(picker, day);
        picker.notifyOnDateListener();
        AppTesting.idleUntil(() -> onServer("due_date") != null);
        Calendar due = Calendar.getInstance();
        // due_date is epoch milliseconds held as a string, parsed back and compared by day of year
        // only.
        due.setTimeInMillis(Long.parseLong(onServer("due_date")));
        assertEquals(day.get(Calendar.DAY_OF_YEAR), due.get(Calendar.DAY_OF_YEAR));

        AppTesting.idleUntil(() -> f.text(R.id.tv_flow_due_date).startsWith("Due "));
        // The first picker is dismissed and awaited gone so the next lookup by tag finds a fresh
        // instance.
        picker.dismiss();
        AppTesting.idleUntil(() -> screen.getFragmentManager().findFragmentByTag("FLOW_DUE_DATE_DLG") == null);
        dueDatePicker().getView().findViewById(R.id.btn_custom).performClick();
        // Clearing stores "0" on the server rather than removing the key.
        AppTesting.idleUntil(() -> "0".equals(onServer("due_date")));
    }

    /** The comments of T1 on the server, by their text. */
    private List<String> comments() {
        List<String> texts = new ArrayList<>();
        for (JSONObject feed : t.server.getItems(t.binderId, "feeds")) {
            // Only feeds whose parent is T1 count; a missing text adds "".
            if ("T1".equals(feed.optString("parent"))) {
                texts.add(feed.optString("text"));
            }
        }
        return texts;
    }

    @Test
    public void commentIsSentUnlessBlank() {
        EditText input = screen.findViewById(R.id.et_flow_input);
        // Whitespace and a newline only, so the first send must post nothing and exactly one
        // comment exists after the second.
        input.setText(" \n ");
        screen.findViewById(R.id.btn_flow_send).performClick();
        input.setText("Forms are in the Files tab");
        screen.findViewById(R.id.btn_flow_send).performClick();
        AppTesting.idleUntil(() -> comments().size() == 1);
        assertEquals(Collections.singletonList("Forms are in the Files tab"), comments());
        ViewGroup list = screen.findViewById(R.id.recyclerView);
        // Two rows: the header and the one comment.
        AppTesting.idleUntil(() -> list.getChildCount() == 2);
    }

    @Test
    public void ownCommentIsEditedUnlessUnchangedAndDeleted() throws Exception {
        t.server.putItem(t.binderId, "C1", new JSONObject().put("list", "feeds").put("parent", "T1").put("type", 102)
                .put("text", "Forms are in Files").put("todo_comment", "C1").put("actor", t.ann.id));
        f.contextMenu(1, "Edit");
        EditText edit = screen.findViewById(R.id.et_msg_input);
        assertEquals("Forms are in Files", edit.getText().toString());
        // Saving the unchanged text just closes the edit box.
        screen.findViewById(R.id.tv_save).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.layout_edit_message_box).getVisibility());
        f.contextMenu(1, "Edit");
        // The same field instance is reused by the second Edit.
        edit.setText("Forms are in the Files tab");
        screen.findViewById(R.id.tv_save).performClick();
        AppTesting.idleUntil(() -> comments().contains("Forms are in the Files tab"));
        // Saving new text marks the comment as modified on the server.
        assertTrue(t.server.getObject(t.binderId, "C1").optBoolean("is_modified"));

        f.contextMenu(1, "Delete");
        // The confirmation dialog is awaited before its positive button is pressed.
        AppTesting.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE) != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTesting.idleUntil(() -> comments().isEmpty());
    }

    @Test
    public void assigningPicksAMemberOrNobody() {
        screen.findViewById(R.id.tv_flow_assignee).performClick();
        f.answerFrom(picker -> FlowScreenTesting.pick(picker, "Bob Roe"));
        // The server stores the member's account id, while the label shows the display name after
        // "Assigned to".
        AppTesting.idleUntil(() -> t.server.findAccount("bob@acme.example").id.equals(onServer("assignee")));
        AppTesting.idleUntil(() -> f.text(R.id.tv_flow_assignee).equals("Assigned to Bob Roe"));
        screen.findViewById(R.id.tv_flow_assignee).performClick();
        // Picking the Unassigned entry removes the assignee, so onServer returns null.
        f.answerFrom(picker -> FlowScreenTesting.pick(picker, screen.getString(R.string.Unassigned)));
        AppTesting.idleUntil(() -> onServer("assignee") == null);
    }

    @Test
    public void completingAndReopeningTellTheBinderScreens() {
        // A collector from AddMenuTest is registered on the default bus so events the screen posts
        // are recorded by type.
        AddMenuTest.Told events = new AddMenuTest.Told();
        EventBus.getDefault().register(events);
        screen.findViewById(R.id.cb_flow_completed).performClick();
        // Completing is awaited as event type 188 and reopening as 189, each before the server is
        // read.
        AppTesting.idleUntil(() -> events.types.contains(188));
        assertEquals("true", onServer("is_completed"));
        AppTesting.idleUntil(() -> !screen.findViewById(R.id.actv_todo_name).isEnabled());
        screen.findViewById(R.id.cb_flow_completed).performClick();
        AppTesting.idleUntil(() -> events.types.contains(189));
        assertEquals("false", onServer("is_completed"));
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void priorityAndNoteAreSaved() {
        screen.findViewById(R.id.cb_flow_flagged).performClick();
        AppTesting.idleUntil(() -> "true".equals(onServer("is_flagged")));
        EditText note = screen.findViewById(R.id.et_flow_note);
        // The note saves when focus goes back to the title, under the key note.
        note.requestFocus();
        note.setText("Both pages");
        screen.findViewById(R.id.actv_todo_name).requestFocus();
        AppTesting.idleUntil(() -> "Both pages".equals(onServer("note")));
    }

    /** Picks the action of the todo's menu (the action bar's more button). */
    private void menu(String action) {
        // The more button opens a dialog of actions; pickInDialog taps the entry with the given
        // label.
        screen.findViewById(R.id.btn_more).performClick();
        AppTesting.pickInDialog(action);
    }

    @Test
    public void copyKeepsTheTodoAndMoveTakesItAway() throws Exception {
        // A second binder gives Copy to and Move to a target, and the store must know it before
        // the picker can list it.
        String payroll = t.server.addBinder("Payroll", t.ann);
        AppTesting.idleUntil(() -> BinderClient.getSdk().getStore().getObjectIds().contains(payroll));
        menu(screen.getString(R.string.Copy_to));
        f.answerFrom(picker -> FlowScreenTesting.pick(picker, "Payroll"));
        AppTesting.idleUntil(() -> "To-do copied to Payroll".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Sign forms", t.server.getItems(payroll, "todos").get(0).optString("name"));
        // Copying leaves T1 in place with its name.
        assertEquals("Sign forms", onServer("name"));

        menu(screen.getString(R.string.Move_to));
        f.answerFrom(picker -> FlowScreenTesting.pick(picker, "Payroll"));
        AppTesting.idleUntil(() -> t.server.getObject(t.binderId, "T1") == null);
        assertEquals(2, t.server.getItems(payroll, "todos").size());
        AppTesting.idleUntil(screen::isFinishing);
    }

    @Test
    public void deletingTheTodoClosesItsScreen() {
        // Delete acts here with no confirmation step.
        menu(screen.getString(R.string.Delete));
        AppTesting.idleUntil(() -> t.server.getObject(t.binderId, "T1") == null);
        AppTesting.idleUntil(screen::isFinishing);
    }

    @Test
    public void reminderIsADateThenATime() {
        screen.findViewById(R.id.tv_flow_reminder).performClick();
        // The reminder takes two pickers in turn: a date under REMIND_DATE_PICKER, then a time
        // under REMIND_TIME_PICKER_DLG once the day is chosen.
        AppTesting.idleUntil(() -> screen.getFragmentManager().findFragmentByTag("REMIND_DATE_PICKER") != null);
        DueDatePickerFragment date = (DueDatePickerFragment) screen.getFragmentManager()
                .findFragmentByTag("REMIND_DATE_PICKER");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        AppTesting.pickDay(date, day);
        date.notifyOnDateListener();
        AppTesting.idleUntil(() -> screen.getFragmentManager().findFragmentByTag("REMIND_TIME_PICKER_DLG") != null);
        TimePickerDialog time = (TimePickerDialog) screen.getFragmentManager().findFragmentByTag("REMIND_TIME_PICKER_DLG");
        // The time is confirmed unchanged; only the day of the stored reminder is checked.
        time.notifyOnDateListener();
        AppTesting.idleUntil(() -> onServer("reminder") != null);
        Calendar remind = Calendar.getInstance();
        remind.setTimeInMillis(Long.parseLong(onServer("reminder")));
        assertEquals(day.get(Calendar.DAY_OF_YEAR), remind.get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void pickedPhotoIsAttachedUnderItsName() throws Exception {
        screen.findViewById(R.id.btn_flow_attach).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        File photo = new File(screen.getFilesDir(), "form.png");
        Files.write(photo.toPath(), new byte[]{1, 2});
        Intent started = AppTesting.nextStarted();
        assertEquals("image/*", started.getType());
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // T1's attachments array gains the file id; the next wait ensures the file object exists
        // as well.
        AppTesting.idleUntil(() -> onServer("attachments") != null);
        String file = t.server.getObject(t.binderId, "T1").optJSONArray("attachments").optString(0);
        AppTesting.idleUntil(() -> t.server.getObject(t.binderId, file) != null);
        // The server records the file as an image under its picked name.
        assertEquals("image", t.server.getObject(t.binderId, file).optString("file_type"));
        assertEquals("form.png", t.server.getObject(t.binderId, file).optString("name"));
        AppTesting.idleUntil(() -> f.text(R.id.tv_flow_attachments).equals("Attachments: 1"));
    }

    @Test
    public void anotherMemberSeesTheChange() throws Exception {
        // A second raw client signed in as the other member; try-with-resources closes it when the
        // block ends.
        try (RawClient bob = new RawClient(t.server, "bob@acme.example")) {
            screen.findViewById(R.id.cb_flow_completed).performClick();
            // The other member must receive T1's id with is_completed true, matched as JSON text
            // fragments.
            bob.await("\"item_id\":\"T1\"", "\"is_completed\":true");
        }
    }
}
