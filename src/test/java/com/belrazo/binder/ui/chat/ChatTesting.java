package com.belrazo.binder.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.vo.FeedVO;
import com.belrazo.common.framework.R;
import com.belrazo.isdk.ObjectStore;
import com.belrazo.mepwl.AppTesting;
import com.belrazo.mepwl.RawClient;
import com.belrazo.mepwl.home.HomeActivity;
import com.belrazo.mepwl.integration.MoxoSchemeActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import standin.server.Account;
import standin.server.Org;
import standin.server.Server;

import static com.belrazo.mepwl.AppTesting.nextStarted;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat tab as the app opens it: Ann signs in and taps binder "Taxes" (Ann, Bob) in the home; Bob is signed in
 * on another device (a plain client of the server).
 */
public class ChatTesting {
    /**
     * One server per helper. Each test stops it in tearDown.
     */
    final Server server = new Server();
    String binderId;
    org.robolectric.android.controller.ActivityController<MXStackActivity> controller;
    MXStackActivity screen;
    ChatFragment chat;
    Member bob;

    Org acme;
    /** Invited members who have not signed up yet, put in the binder when it is made. */
    final List<String> pendingEmails = new ArrayList<>();

    /**
     * Bob posts the history before Ann signs in, so the chat opens with it already on the server.
     */
    void open(String... history) throws Exception {
        server.start(0);
        acme = server.addOrg("Acme");
        Account ann = server.addAccount(acme, "ann@acme.example", null, "Secret#123", "Ann", "Lee");
        server.addAccount(acme, "bob@acme.example", null, "Secret#123", "Bob", "Roe");
        List<Account> members = new ArrayList<>();
        members.add(ann);
        members.add(server.findAccount("bob@acme.example"));
        // Each invitee gets an account through the invitation, so findAccount finds it and it
        // joins the binder's members.
        for (String email : pendingEmails) {
            server.invite(acme, email);
            members.add(server.findAccount(email));
        }
        binderId = server.addBinder("Taxes", members.toArray(new Account[0]));
        // Bob's device is made after the binder, since its requests go to binderId.
        bob = new Member("bob@acme.example");
        for (String text : history) {
            bob.send(text);
        }
        // The app must point at this server before it signs in.
        AppTesting.pointAt(server);
        AppTesting.logIn("ann@acme.example", "Secret#123");
        openChat();
    }

    /** Taps the binder in the home; the chat tab shows. */
    void openChat() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Item 0 is "Taxes", the only binder made here for Ann.
        shadowOf((ListView) home.findViewById(android.R.id.list)).performItemClick(0);
        openLink();
    }

    /** Opens the chat link the app started last (ChatLauncher.openChat). */
    void openLink() {
        // The chat link goes through the scheme activity, which starts the stack screen read next.
        Robolectric.buildActivity(MoxoSchemeActivity.class, nextStarted(MoxoSchemeActivity.class)).setup();
        controller = Robolectric.buildActivity(MXStackActivity.class, nextStarted(MXStackActivity.class)).setup();
        screen = controller.get();
        BinderFragment binder = (BinderFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The chat is ready once the add button exists and is enabled. The fragments are looked up
        // only then.
        AppTesting.idleUntil(() -> screen.findViewById(R.id.iv_addbutton) != null
                && screen.findViewById(R.id.iv_addbutton).isEnabled());
        chat = (ChatFragment) binder.getChildFragmentManager().findFragmentById(R.id.content_container);
    }

    /**
     * Opens the binder picker the intent starts, once the app holds the binder of that name (the picker lists the
     * binders the app holds when it opens), and picks that binder; the picker's screen.
     */
    public static MXStackActivity pickBinder(android.content.Intent picker, String name) {
        ObjectStore store = BinderClient.getSdk().getStore();
        // The picker only lists binders the app holds when it opens, so this waits for the name
        // and the members to arrive.
        AppTesting.idleUntil(() -> store.getObjectIds().stream().anyMatch(id ->
                name.equals(store.getStringProperty(id, "", "name")) && store.getStringList(id, "", "members") != null));
        MXStackActivity screen = Robolectric.buildActivity(MXStackActivity.class, picker).setup().get();
        ListView binders = screen.findViewById(android.R.id.list);
        int row = 0;
        // The adapter's items are binder names, compared directly with the name.
        while (!name.equals(binders.getAdapter().getItem(row))) {
            row++;
        }
        shadowOf(binders).performItemClick(row);
        return screen;
    }

    /** The member's item of the binder on the server. */
    JSONObject member(String email) {
        return server.getObject(binderId, server.findAccount(email).id);
    }

    /** The server's items of the binder in the list (e.g. "comments": the messages' texts). */
    List<JSONObject> items(String list) {
        return server.getItems(binderId, list);
    }

    ListView list() {
        return screen.findViewById(R.id.lv_chat_content_list);
    }

    /** The texts of the feeds listed, in order. */
    List<String> texts() {
        List<String> texts = new ArrayList<>();
        // The chat's beginning is a null item and is skipped.
        for (int i = 0; i < chat.adapter.getCount(); i++) {
            FeedVO row = (FeedVO) chat.adapter.getItem(i);
            if (row != null) {
                // A feed without a board comment is read by its file's display name.
                texts.add(String.valueOf(row.getFeed().getBoardComment() == null
                        ? row.getFeed().getFileDisplayName() : row.getFeed().getBoardComment().getText()));
            }
        }
        return texts;
    }

    /** The view of feed i (after the chat's beginning, when that is listed). */
    View row(int i) {
        // Idles first so the adapter holds the latest feeds.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The feeds shift by one when the beginning is item 0. With 2 headers and i = 1, position
        // is 2 and the selection 4.
        int position = i + (chat.adapter.getItem(0) == null ? 1 : 0);
        // Selecting first scrolls the row into view. getChildAt counts only from the first visible
        // position.
        list().setSelection(position + list().getHeaderViewsCount());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return list().getChildAt(position + list().getHeaderViewsCount() - list().getFirstVisiblePosition());
    }

    /** What row i shows. */
    String rowText(int i) {
        return ((android.widget.TextView) row(i).findViewById(R.id.tv_text)).getText().toString();
    }

    /** Long-presses row i and picks the item of its menu. */
    void menu(int i, String item) {
        row(i).findViewById(R.id.layout_feed).performLongClick();
        AppTesting.pickInDialog(item);
    }

    void type(String text) {
        ((EditText) screen.findViewById(R.id.et_input)).setText(text);
    }

    void send(String text) {
        type(text);
        screen.findViewById(R.id.btn_send).performClick();
    }

    /** Taps the action with this label in the chat's add panel. */
    void addPanel(String action) {
        screen.findViewById(R.id.iv_addbutton).performClick();
        // The action grid is the first child of the panel's first child.
        ViewGroup grid = (ViewGroup) ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.layout_chat_buttons))
                .getChildAt(0)).getChildAt(0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // There is no break: every action with this label is clicked.
            if (action.equals(((TextView) grid.getChildAt(i)).getText().toString())) {
                grid.getChildAt(i).performClick();
            }
        }
    }

    /** Answers the picker the app started last with a document of this name, as the system's picker does. */
    Intent pick(String name) {
        return pick(name, "%PDF".getBytes());
    }

    /** The same with this content: a documents app's uri, which names the document by its id, not its name. */
    Intent pick(String name, byte[] content) {
        return pick(screen, name, content);
    }

    /** The same for the picker this screen started last. */
    public static Intent pick(Activity screen, String name, byte[] content) {
        // Every call registers the same uri, so the content given last is what the app reads.
        Uri document = Uri.parse("content://com.example.documents/document/4711");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(document,
                () -> new ByteArrayInputStream(content));
        // The cursor has one row and returns the name for any column.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(document, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return name; // its OpenableColumns.DISPLAY_NAME
            }

            @Override
            public void close() {
            }
        });
        // The app must have started its picker before this is called.
        Intent picker = nextStarted();
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
        return picker;
    }

    /** Another member's device: it signs in and sends requests to the binder; what the server pushes to it is kept. */
    class Member extends RawClient {
        Member(String email) throws Exception {
            super(server, email);
        }

        void request(String name, String itemId, JSONObject args) throws Exception {
            request(name, binderId, itemId, args);
        }

        void send(String text) throws Exception {
            post("board_comment", new JSONObject().put("text", text));
        }

        /** Posts a feed with an item (e.g. a "file" or a "todo"). */
        void post(String key, JSONObject item) throws Exception {
            // Every feed posted this way has type 260.
            request("CREATE_FEED", null, new JSONObject().put("props", new JSONObject().put("type", 260))
                    .put("items", new JSONObject().put(key, item)));
        }

        /** The texts of the messages pushed to this device. */
        List<String> received() {
            List<String> texts = new ArrayList<>();
            // Each pushed line is JSON. Only "OBJECTS" pushes carry objects; other lines add
            // nothing.
            for (String line : lines) {
                JSONArray objects;
                try {
                    JSONObject p = new JSONObject(line);
                    objects = "OBJECTS".equals(p.optString("name")) ? p.getJSONObject("data").getJSONArray("objects")
                            : new JSONArray();
                } catch (JSONException e) {
                    // A line that is not JSON fails the test.
                    throw new AssertionError(e);
                }
                for (int i = 0; i < objects.length(); i++) {
                    JSONObject props = objects.optJSONObject(i).optJSONObject("props");
                    if ("comments".equals(props.optString("list"))) {
                        texts.add(props.optString("text"));
                    }
                }
            }
            return texts;
        }
    }
}
