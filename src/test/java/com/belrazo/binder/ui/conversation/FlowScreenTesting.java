package com.belrazo.binder.ui.conversation;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.common.framework.R;
import com.belrazo.mepwl.AppTesting;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/**
 * A flow, todo or transaction screen the binder screen opened: the user's taps in it and in the pickers it starts.
 */
class FlowScreenTesting {
    final BinderScreenTesting t = new BinderScreenTesting();
    /**
     * Kept so close() can take the screen through pause, stop and destroy.
     */
    private ActivityController<MXStackActivity> controller;
    MXStackActivity screen;

    /** Opens the screen the binder screen started. */
    void openStarted() {
        controller = Robolectric.buildActivity(MXStackActivity.class, AppTesting.nextStarted(MXStackActivity.class))
                .setup();
        screen = controller.get();
    }

    void close() {
        if (controller != null) {
            // The screen is torn down before the server it talks to stops.
            controller.pause().stop().destroy();
        }
        t.server.stop();
    }

    /** A property of an item of the binder as the server holds it, or null. */
    String onServer(String itemId, String key) {
        JSONObject item = t.server.getObject(t.binderId, itemId);
        // Null when the item or the key is missing. Numbers and booleans come back as strings.
        return item == null ? null : item.optString(key, null);
    }

    String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Picks an item of the context menu of a row of the list (the header is row 0). */
    void contextMenu(int row, String item) {
        ViewGroup list = screen.findViewById(R.id.recyclerView);
        // Rows fill in after setup; row 0 is the header.
        AppTesting.idleUntil(() -> list.getChildCount() > row);
        list.getChildAt(row).performLongClick();
        // The context menu's list exists once the menu shows.
        AppTesting.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AppTesting.pickInDialog(item);
    }

    /** Opens the screen this screen started, lets the test act in it, and hands its result back. */
    void answerFrom(Consumer<MXStackActivity> act) {
        Intent started = AppTesting.nextStarted(MXStackActivity.class);
        MXStackActivity picker = Robolectric.buildActivity(MXStackActivity.class, started).setup().get();
        act.accept(picker);
        // Hands back whatever result code and Intent the picker set.
        shadowOf(screen).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Taps the entry of a list screen (a picker) with this name. */
    static void pick(MXStackActivity picker, String name) {
        ListView list = picker.findViewById(android.R.id.list);
        // Clicks every entry with this name.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
            }
        }
    }
}
