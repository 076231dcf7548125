package com.belrazo.binder.ui.conversation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.common.framework.R;
import com.belrazo.mepwl.AppTesting;
import com.belrazo.mepwl.home.HomeActivity;
import com.belrazo.mepwl.integration.MoxoSchemeActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.function.Predicate;

import standin.server.Account;
import standin.server.Org;
import standin.server.Server;

import static com.belrazo.mepwl.AppTesting.nextStarted;
import static org.robolectric.Shadows.shadowOf;

/**
 * The binder screen as the app opens it: Ann signs in, taps binder "Taxes" (Ann, Bob; one file) in the home and
 * the chat link opens it.
 */
class BinderScreenTesting {
    /**
     * One server per fixture; the tests' tearDown or FlowScreenTesting.close() stops it.
     */
    final Server server = new Server();
    Org org;
    Account ann;
    String binderId;
    MXStackActivity screen;
    BinderFragment binder;

    void open() throws Exception {
        open(false);
    }

    /** showTodo: the organization shows todos (its Show_Todo setting), so the binder screen has its Todo tab. */
    void open(boolean showTodo) throws Exception {
        // Started before anything is added to it.
        server.start(0);
        org = server.addOrg("Acme");
        if (showTodo) {
            // group_tags holds JSON as a string, with Show_Todo as "1".
            server.setOrgProperty(org, "group_tags", "{\"Show_Todo\":\"1\"}");
        }
        ann = server.addAccount(org, "ann@acme.example", null, "Secret#123", "Ann", "Lee");
        Account bob = server.addAccount(org, "bob@acme.example", null, "Secret#123", "Bob", "Roe");
        // Taxes has two members, Ann and Bob; the invite test counts on that.
        binderId = server.addBinder("Taxes", ann, bob);
        // F1 is the file the other tests hang pages on.
        server.putItem(binderId, "F1", new JSONObject().put("name", "2023.pdf").put("list", "files"));
        // The app must point at this server before Ann logs in.
        AppTesting.pointAt(server);
        AppTesting.logIn("ann@acme.example", "Secret#123");
        openBinder();
    }

    /** Taps the binder in the home; its screen opens as it is on the server now. */
    void openBinder() {
        openBinder("Taxes");
    }

    /** Taps the binder of this name in the home; its screen opens over those open. */
    void openBinder(String name) {
        // A fresh home each time, so it lists the binders the server has now.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView binders = home.findViewById(android.R.id.list);
        // Clicks every row with this name. If none has it, nothing is started for the lines below.
        for (int i = 0; i < binders.getAdapter().getCount(); i++) {
            if (name.equals(binders.getAdapter().getItem(i))) {
                shadowOf(binders).performItemClick(i);
            }
        }
        // The home tap starts the chat link's MoxoSchemeActivity, and that in turn starts the
        // MXStackActivity. Both must be built, in this order.
        Robolectric.buildActivity(MoxoSchemeActivity.class, nextStarted(MoxoSchemeActivity.class)).setup();
        screen = Robolectric.buildActivity(MXStackActivity.class, nextStarted(MXStackActivity.class)).setup().get();
        // The binder screen's fragment sits in android.R.id.content.
        binder = (BinderFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The title turns to the binder's name once it has loaded.
        AppTesting.idleUntil(() -> name.equals(String.valueOf(screen.getTitle())));
    }

    /** Binder "Archive" (Ann, Bob) becomes the binder of the tests, its screen open over Taxes'. */
    void openArchiveOverTaxes() {
        binderId = server.addBinder("Archive", ann, server.findAccount("bob@acme.example"));
        // The home lists only binders the client knows, so this waits for Archive before tapping
        // it.
        AppTesting.idleUntil(() -> BinderClient.getSdk().getStore().getObjectIds().contains(binderId));
        openBinder("Archive");
    }

    ListView filesList() {
        // Tapping the Files tab first makes its list exist.
        screen.findViewById(R.id.btn_files).performClick();
        return binder.getView().findViewById(R.id.content_container).findViewById(android.R.id.list);
    }

    /** Picks the action with this label from the Files tab's add menu. */
    void addMenu(String action) {
        filesList();
        screen.findViewById(R.id.btn_add_file).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The position comes from the label's index in add_file_actions; a label missing from the
        // array gives -1.
        shadowOf(menu).clickOnItem(Arrays.asList(screen.getResources().getStringArray(R.array.add_file_actions))
                .indexOf(action));
    }

    /** Answers the activity the binder screen started last, as the system's screen would. */
    Intent answer(Intent result) {
        Intent started = nextStarted();
        // Always RESULT_OK, with the given data.
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, result);
        return started;
    }

    /** Opens the screen the binder screen started last (a MXStackActivity). */
    MXStackActivity openStarted() {
        return Robolectric.buildActivity(MXStackActivity.class, nextStarted(MXStackActivity.class)).setup().get();
    }

    /** Waits for a file of the binder on the server that matches, and gives its properties. */
    JSONObject fileOnServer(Predicate<JSONObject> which) {
        // An array, so the lambda can set it. When several files match, the last one wins.
        JSONObject[] found = new JSONObject[1];
        AppTesting.idleUntil(() -> {
            for (JSONObject file : server.getItems(binderId, "files")) {
                if (which.test(file)) {
                    found[0] = file;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
