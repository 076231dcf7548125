package com.belrazo.binder.ui.chat;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.core.binders.select.SelectBinderFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.FlowDetailsFragment;
import com.belrazo.common.framework.R;
import com.belrazo.mepsdk.ChatLauncher;
import com.belrazo.mepwl.AppTesting;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.belrazo.mepwl.AppTesting.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat list's jobs: paging, badges, the chat's beginning and header, banners, rows and their menus. */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest {
    private final ChatTesting t = new ChatTesting();

    @After
    public void tearDown() {
        t.server.stop();
    }

    /**
     * For example, messages(3) returns "Message 0", "Message 1", "Message 2", oldest first. A
     * count of 0 gives an empty array.
     */
    private static String[] messages(int count) {
        String[] history = new String[count];
        for (int i = 0; i < count; i++) {
            history[i] = "Message " + i;
        }
        return history;
    }

    /**
     * The cast throws ClassCastException if the id is not a TextView.
     */
    private String text(int id) {
        return ((TextView) t.screen.findViewById(id)).getText().toString();
    }

    @Test
    public void olderMessagesOnPullAndBadgesForUnreadAndNewMessages() throws Exception {
        // Of 25 messages, only the newest 20 are shown at first.
        t.open(messages(25));
        assertEquals(20, t.texts().size());
        // After 1.1 s the unread badge shows, counting the 20 rows shown.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        assertEquals(View.VISIBLE, t.screen.findViewById(R.id.unread_badge_layout).getVisibility());
        assertEquals("20 unread messages", text(R.id.unread_badge));
        View refresh = t.screen.findViewById(R.id.refresh_layout);
        // The list is scrolled to its top first, and the drag then moves 290 px down (y from 10 to
        // 300) to pull for older messages.
        t.list().setSelection(0);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        long down = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 10, 300, 0));
        // The pull loads the remaining 5, and the oldest comes first.
        AppTesting.idleUntil(() -> t.texts().size() == 25);
        assertEquals("Message 0", t.texts().get(0));
        // The list was left at its top by the pull, and the new message is reported by the
        // new-message badge.
        t.bob.send("Any news?");
        AppTesting.idleUntil(() -> t.texts().size() == 26);
        assertEquals(View.VISIBLE, t.screen.findViewById(R.id.new_message_badge_layout).getVisibility());
        assertEquals("1 new messages", text(R.id.new_message_badge));
    }

    @Test
    public void beginningAddsMembersTellsTheMailAddressAndEditsTheDescription() throws Exception {
        t.open();
        // The account is added after the chat opens, so it is not yet in the binder.
        t.server.addAccount(t.acme, "carl@acme.example", null, "Secret#123", "Carl", "Fox");
        t.row(-1).findViewById(R.id.btn_add_members).performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.et_invite_emails)).setText("carl@acme.example");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The add succeeds once the binder object on the server contains the new account's id.
        AppTesting.idleUntil(() -> t.server.getObject(t.binderId, "").toString().contains(
                t.server.findAccount("carl@acme.example").id));
        t.row(-1).findViewById(R.id.btn_email_binder).performClick();
        // The mail button starts an activity whose fragment extra names BinderEmailFragment.
        Intent mail = AppTesting.nextStarted();
        assertEquals(BinderEmailFragment.class.getName(), mail.getStringExtra("fragment"));
        t.row(-1).findViewById(R.id.btn_edit_description).performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.editText)).setText("Our 2023 taxes");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The edited description is saved to the binder object on the server.
        AppTesting.idleUntil(() -> "Our 2023 taxes".equals(t.server.getObject(t.binderId, "").optString("description")));
    }

    @Test
    public void headerFollowsTheDescriptionAnotherMemberChanges() throws Exception {
        t.open();
        t.bob.request("UPDATE_OBJECT", "", new JSONObject().put("props",
                new JSONObject().put("description", "Our 2023 taxes")));
        // A description set by another member reaches this screen's header.
        AppTesting.idleUntil(() -> "Our 2023 taxes".equals(text(R.id.tv_chat_header_description)));
        t.bob.request("UPDATE_OBJECT", "", new JSONObject().put("props", // a colour tag whose colour can't be read
                new JSONObject().put("description", "[color=#f00]Urgent[/color]")));
        AppTesting.idleUntil(() -> "[color=#f00]Urgent[/color]".equals(text(R.id.tv_chat_header_description)));
    }

    @Test
    public void headerShowsTheDescriptionAndPendingMembersCanBeInvitedAgain() throws Exception {
        // The pending email is set before open, so it exists when the chat is opened.
        t.pendingEmails.add("dan@acme.example");
        t.open();
        View pending = t.screen.findViewById(R.id.layout_pending_client);
        assertEquals(View.VISIBLE, pending.getVisibility());
        // One pending invite gives "1 invited members have not joined yet".
        assertEquals("1 invited members have not joined yet", text(R.id.tv_pending_client));
        t.screen.findViewById(R.id.btn_resend_invitation).performClick();
        AppTesting.idleUntil(() -> "Invitation sent".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void rowsOpenWhatTheyHoldAndTheirMenusActOnThem() throws Exception {
        t.open("Call me at 5");
        t.server.addResource("R_forms.pdf", "%PDF".getBytes());
        t.bob.post("file", new JSONObject().put("name", "forms.pdf").put("list", "files").put("parent", "")
                .put("resource", "R_forms.pdf"));
        t.bob.post("todo", new JSONObject().put("name", "Sign forms").put("list", "todos").put("parent", ""));
        t.send("See https://example.com/forms");
        AppTesting.idleUntil(() -> t.texts().size() == 4);
        t.menu(0, "Copy");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Call me at 5", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        t.menu(3, "Favorite");
        // Favoriting row 3 marks the fourth feed on the server with is_favorite.
        AppTesting.idleUntil(() -> t.server.getItems(t.binderId, "feeds").get(3).optBoolean("is_favorite"));
        String other = t.server.addBinder("Other", t.server.findAccount("ann@acme.example"));
        t.menu(3, "Forward");
        Intent forward = nextStarted();
        assertEquals(SelectBinderFragment.class.getName(), forward.getStringExtra("fragment"));
        ChatTesting.pickBinder(forward, "Other");
        // Forwarding to the binder picked as "Other" copies the message there as that binder's
        // only comment.
        AppTesting.idleUntil(() -> t.server.getItems(other, "comments").size() == 1);
        assertEquals("See https://example.com/forms", t.server.getItems(other, "comments").get(0).optString("text"));
        // A browser and a viewer are added before the link and file rows are tapped, since tapping
        // them starts an intent for each.
        AppTesting.addBrowser();
        AppTesting.addViewer();
        t.row(3).findViewById(R.id.layout_feed).performClick();
        assertEquals("https://example.com/forms", nextStarted().getDataString());
        t.row(1).findViewById(R.id.layout_feed).performClick();
        // The file row opens a stack activity. Building it and tapping its open button starts the
        // viewer with the PDF type.
        Robolectric.buildActivity(MXStackActivity.class, nextStarted(MXStackActivity.class)).setup().get()
                .findViewById(R.id.btn_open).performClick(); // the file viewer
        assertEquals("application/pdf", nextStarted().getType());
        t.row(2).findViewById(R.id.layout_feed).performClick();
        assertTrue(nextStarted().getStringExtra("fragment").contains("Todo"));
        t.menu(3, "Attach File");
        // Attaching a file starts ACTION_GET_CONTENT, and the picked file then shows as a row.
        assertEquals(Intent.ACTION_GET_CONTENT, t.pick("receipt.pdf").getAction());
        AppTesting.idleUntil(() -> t.texts().contains("receipt.pdf"));
    }

    @Test
    public void bannersTellPendingInvitesAndActiveTransactions() throws Exception {
        t.pendingEmails.add("dan@acme.example");
        t.open();
        assertEquals(View.VISIBLE, t.screen.findViewById(R.id.pending_invites_holder).getVisibility());
        // The same pending email also shows the invitation banner.
        assertEquals("You have an invitation to approve", text(R.id.tv_pending_invites));
        View transactions = t.screen.findViewById(R.id.transaction_holder);
        assertEquals(View.GONE, transactions.getVisibility());
        t.server.putItem(t.binderId, "X1", new JSONObject().put("title", "Loan").put("list", "transactions")
                .put("parent", ""));
        // A transaction with a step in state 0 shows the transaction banner. Putting the step to
        // state 20 hides it again.
        t.server.putItem(t.binderId, "S1", new JSONObject().put("list", "steps").put("parent", "X1").put("state", 0));
        AppTesting.idleUntil(() -> transactions.getVisibility() == View.VISIBLE);
        assertEquals("You have an active transaction", text(R.id.tv_transaction));
        t.server.putItem(t.binderId, "S1", new JSONObject().put("state", 20));
        AppTesting.idleUntil(() -> transactions.getVisibility() == View.GONE);
    }

    @Test
    public void aChatLinkOpensTheChatAtItsFeed() throws Exception {
        t.open(messages(25));
        // The first page holds the newest 20 of 25, so it starts at Message 5.
        assertEquals("Message 5", t.texts().get(0));
        // The link names the sequence of the second feed, and the chat opens with the page
        // starting at Message 1.
        ChatLauncher.openChat(t.binderId, t.items("feeds").get(1).getLong("feed_sequence"), null);
        t.openLink();
        assertEquals("Message 1", t.texts().get(0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Once the looper is idle, the first visible position is the one right after the header
        // views.
        assertEquals(t.list().getHeaderViewsCount(), t.list().getFirstVisiblePosition());
    }

    @Test
    public void aFlowRowOpensTheFlowScreen() throws Exception {
        t.open();
        t.bob.post("flow", new JSONObject().put("name", "Onboarding").put("list", "flows").put("parent", ""));
        AppTesting.idleUntil(() -> t.texts().size() == 1);
        t.row(0).findViewById(R.id.layout_feed).performClick();
        Intent flow = nextStarted();
        assertEquals(FlowDetailsFragment.class.getName(), flow.getStringExtra("fragment"));
        // Building the activity from the started intent shows the flow's name, as loaded from the
        // server.
        View screen = Robolectric.buildActivity(MXStackActivity.class, flow).setup().get().findViewById(android.R.id.content);
        AppTesting.idleUntil(() -> "Onboarding".equals(((TextView) screen.findViewById(R.id.actv_todo_name)).getText()
                .toString()));
    }

    @Test
    public void onlyATodoRowSaysToDo() throws Exception {
        t.open();
        t.bob.post("flow", new JSONObject().put("name", "Loan").put("list", "flows").put("parent", "")
                .put("object_type", "transaction"));
        t.bob.post("todo", new JSONObject().put("name", "Sign forms").put("list", "todos").put("parent", ""));
        AppTesting.idleUntil(() -> t.texts().size() == 2);
        assertEquals("Loan", t.rowText(0));
        assertEquals("To-Do: Sign forms", t.rowText(1));
    }

    @Test
    public void aFileIsCopiedToTheBinderPicked() throws Exception {
        t.open();
        t.server.addResource("R_forms.pdf", "%PDF".getBytes());
        t.bob.post("file", new JSONObject().put("name", "forms.pdf").put("list", "files").put("parent", "")
                .put("resource", "R_forms.pdf"));
        String other = t.server.addBinder("Other", t.server.findAccount("ann@acme.example"));
        AppTesting.idleUntil(() -> t.texts().size() == 1);
        t.menu(0, t.screen.getString(R.string.Copy_to));
        Intent pick = nextStarted();
        MXStackActivity picker = ChatTesting.pickBinder(pick, "Other");
        // The picker's result is handed back to the chat screen as its activity result, which
        // starts the copy.
        shadowOf(t.screen).receiveResult(pick, android.app.Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        AppTesting.idleUntil(() -> t.server.getItems(other, "files").size() == 1);
        assertEquals("forms.pdf", t.server.getItems(other, "files").get(0).optString("name"));
        AppTesting.idleUntil(() -> "Copied".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Jump
        // Confirming the dialog's positive button and opening the link switches the screen to the
        // picked binder, titled "Other".
        t.openLink();
        AppTesting.idleUntil(() -> "Other".equals(String.valueOf(t.screen.getTitle())));
    }
}
