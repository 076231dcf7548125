package com.belrazo.binder.ui.conversation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belrazo.binder.common.event.BinderActionEvent;
import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.core.config.FeatureFlags;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.todo.FlowTodoFragment;
import com.belrazo.common.framework.R;
import com.belrazo.mepwl.AppTesting;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static com.belrazo.mepwl.AppTesting.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The binder screen's jobs, from the binder the user taps in the home. */
@RunWith(RobolectricTestRunner.class)
public class BinderScreenTest {
    /**
     * A fresh server, screen and binder for each test, because JUnit builds a new test instance
     * per test.
     */
    private final BinderScreenTesting t = new BinderScreenTesting();

    @Before
    public void setUp() throws Exception {
        t.open(true);
    }

    @After
    public void tearDown() {
        t.server.stop();
    }

    /**
     * Builds the started screen and waits until its title is non-empty, because the item's name
     * loads after setup.
     */
    private String shownIn(Intent started) {
        MXStackActivity shown = org.robolectric.Robolectric.buildActivity(MXStackActivity.class, started).setup().get();
        TextView title = shown.findViewById(R.id.actv_todo_name);
        AppTesting.idleUntil(() -> title.getText().length() > 0);
        return title.getText().toString();
    }

    @Test
    public void tapInHomeShowsBinderWithItsNameAndTabs() {
        // The chat tab is the one checked when the binder opens.
        assertTrue(((RadioButton) t.screen.findViewById(R.id.btn_chat)).isChecked());
        assertEquals(View.VISIBLE, t.screen.findViewById(R.id.btn_files).getVisibility());
        assertEquals(View.VISIBLE, t.screen.findViewById(R.id.btn_todo).getVisibility());
        // The one file, "2023.pdf", is item F1, which open puts in the binder.
        assertEquals("2023.pdf", t.filesList().getAdapter().getItem(0));
    }

    @Test
    public void tabsFollowReadOnlyTodoAndFeatureFlag() throws Exception {
        t.server.putItem(t.binderId, "T1", new JSONObject().put("name", "Sign forms").put("list", "todos"));
        // Marks the binder read-only, then waits until the app's store holds the flag so the
        // reopened screen is built with it.
        t.server.putItem(t.binderId, "", new JSONObject().put("is_read_only", true));
        AppTesting.idleUntil(() -> BinderClient.getSdk().getStore().getBooleanProperty(t.binderId, "", "is_read_only"));
        // Reopens the screen, because the tabs are set when it opens.
        t.openBinder();
        assertEquals(View.GONE, t.screen.findViewById(R.id.btn_files).getVisibility());
        assertEquals(View.VISIBLE, t.screen.findViewById(R.id.btn_todo).getVisibility());
        t.screen.findViewById(R.id.btn_todo).performClick();
        ListView todos = t.screen.findViewById(R.id.todo_list_container).findViewById(android.R.id.list);
        assertEquals("Sign forms", todos.getAdapter().getItem(0));

        FeatureFlags.getInstance().set(R.bool.enable_todo, false);
        t.binder.onTodoEnabled(true);
        FeatureFlags.getInstance().set(R.bool.enable_todo, true);
        assertEquals(View.GONE, t.screen.findViewById(R.id.btn_todo).getVisibility());
    }

    @Test
    public void invitingAddsTheMemberUnlessOverTheOrgsLimit() {
        // Carl and Dora are in the org but not yet in the binder.
        t.server.addAccount(t.org, "carl@acme.example", null, "Secret#123", "Carl", "Ng");
        t.server.addAccount(t.org, "dora@acme.example", null, "Secret#123", "Dora", "Ng");
        invite("carl@acme.example");
        AppTesting.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(t.screen.getString(R.string.FR_Tip_invite_sent), ShadowToast.getTextOfLatestToast());
        // Three members: Ann, Bob and the newly added Carl.
        assertEquals(3, t.server.getObject(t.binderId, null).optJSONArray("members").length());

        // Clears the toasts so the count below sees only the second invite.
        ShadowToast.reset();
        // The binder already has 3 members, so a limit of 3 leaves no room for Dora.
        t.server.setOrgProperty(t.org, "board_users_max", 3);
        invite("dora@acme.example");
        // A fixed wait, since nothing is expected to change and there is no condition to wait for.
        AppTesting.idle(300);
        assertEquals(3, t.server.getObject(t.binderId, null).optJSONArray("members").length());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** Invites from the chat's beginning (its Add Members dialog). */
    private void invite(String email) {
        // The Add Members button appears only once the chat's beginning is shown.
        AppTesting.idleUntil(() -> t.screen.findViewById(R.id.btn_add_members) != null);
        t.screen.findViewById(R.id.btn_add_members).performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.et_invite_emails)).setText(email);
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void deepLinksOpenTodoFlowAndPage() throws Exception {
        t.server.putItem(t.binderId, "T1", new JSONObject().put("name", "Sign forms").put("list", "todos")
                .put("sequence", 5));
        t.server.putItem(t.binderId, "W1", new JSONObject().put("name", "Onboarding").put("list", "flows")
                .put("sequence", 6));
        t.server.addResource("R9_page.png", new byte[]{1, 2, 3});
        // Page P1 belongs to file F1 and shows the PNG resource added above.
        t.server.putItem(t.binderId, "P1", new JSONObject().put("name", "Page 1").put("list", "pages")
                .put("parent", "F1").put("resource", "R9_page.png"));
        AppTesting.idleUntil(() -> BinderClient.getSdk().getStore().getStringProperty(t.binderId, "P1", "name") != null);

        t.binder.openTodo("5");
        Intent todo = nextStarted(MXStackActivity.class);
        assertEquals(FlowTodoFragment.class.getName(), todo.getStringExtra("fragment"));
        assertEquals("Sign forms", shownIn(todo));
        t.binder.openTodo("T1");
        assertEquals("Sign forms", shownIn(nextStarted(MXStackActivity.class)));
        // The flow is found by its sequence number 6.
        t.binder.openSubItemById("flow", 6);
        assertEquals("Onboarding", shownIn(nextStarted(MXStackActivity.class)));

        AppTesting.addViewer();
        t.binder.openPage("P1");
        MXStackActivity fileViewer = t.openStarted();
        // F1 has one page, P1, so the viewer shows "Page 1 of 1".
        assertEquals("Page 1 of 1", ((TextView) fileViewer.findViewById(R.id.tv_current_page)).getText().toString());
        fileViewer.findViewById(R.id.btn_open).performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The type follows the page resource's .png name.
        assertEquals("image/png", view.getType());
    }

    @Test
    public void whiteboardActionEventCreatesItInTheEventsBinder() {
        // The event names the binder screen's own binder; posting it on the default bus has the
        // screen create a whiteboard titled "Plan", which fileOnServer waits for.
        Binder3 binder = new Binder3();
        binder.setObjectId(t.binderId);
        BinderActionEvent event = new BinderActionEvent(BinderActionEvent.BinderActionType.CREATE_WHITEBOARD,
                t.binderId, binder);
        event.setTitle("Plan");
        EventBus.getDefault().post(event);
        assertEquals("whiteboard", t.fileOnServer(f -> "Plan".equals(f.optString("name"))).optString("file_type"));
        AppTesting.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the binder is loaded again
    }

    @Test
    public void backKeyClosesTheScreen() {
        assertFalse(t.screen.isFinishing());
        // Back finishes the binder activity.
        t.screen.onBackPressed();
        assertTrue(t.screen.isFinishing());
    }
}
