/*
 * Robolectric tests of the chat tab, each driven through a ChatTesting instance. Each test calls
 * open with the messages Bob has already posted. It then works the chat's views as Ann and waits
 * with idleUntil for the server round trip before it checks the list, Bob's received pushes or a
 * row's text. Because open starts the server, tearDown must stop it after every test.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.mepwl.AppTesting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The chat tab's jobs, from the binder the user taps in the home. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private final ChatTesting t = new ChatTesting();

    @After
    public void tearDown() {
        // Frees the server that open started, so the next test can start its own.
        t.server.stop();
    }

    @Test
    public void editAndDeleteOwnMessageFromItsMenu() throws Exception {
        t.open("Hello Ann");
        t.send("Tanks Bob");
        // Waits for two rows: Bob's history message and Ann's own message, once the server has
        // taken it.
        AppTesting.idleUntil(() -> t.texts().size() == 2);
        t.menu(1, "Edit");
        android.widget.EditText input = t.screen.findViewById(com.belrazo.common.framework.R.id.et_input);
        assertEquals("Tanks Bob", input.getText().toString());
        t.type("Thanks Bob");
        t.screen.findViewById(com.belrazo.common.framework.R.id.tv_save).performClick();
        AppTesting.idleUntil(() -> t.bob.received().contains("Thanks Bob"));
        // Row 1 is Ann's message; it reads "(edited)" only after the edit has come back from the
        // server.
        AppTesting.idleUntil(() -> t.rowText(1).equals("Thanks Bob (edited)"));
        t.menu(1, "Delete");
        // Confirms the delete; the list then keeps only Bob's message.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppTesting.idleUntil(() -> t.texts().size() == 1);
    }

    @Test
    public void historySendAndPushToAnotherMember() throws Exception {
        t.open("Hello Ann", "Forms are in");
        assertEquals(Arrays.asList("Hello Ann", "Forms are in"), t.texts());
        t.send("Thanks Bob");
        AppTesting.idleUntil(() -> t.texts().size() == 3);
        assertEquals("Thanks Bob", t.texts().get(2));
        AppTesting.idleUntil(() -> t.bob.received().contains("Thanks Bob"));
        // Bob's client posts a message, and the server pushes it to Ann's open chat.
        t.bob.send("You are welcome");
        AppTesting.idleUntil(() -> t.texts().contains("You are welcome"));
    }
}
