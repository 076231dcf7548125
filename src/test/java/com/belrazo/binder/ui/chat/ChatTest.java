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
        t.server.stop();
    }

    @Test
    public void historySendAndPushToAnotherMember() throws Exception {
        t.open("Hello Ann", "Forms are in");
        assertEquals(Arrays.asList("Hello Ann", "Forms are in"), t.texts());
        t.send("Thanks Bob");
        AppTesting.idleUntil(() -> t.texts().size() == 3);
        assertEquals("Thanks Bob", t.texts().get(2));
        AppTesting.idleUntil(() -> t.bob.received().contains("Thanks Bob"));
        t.bob.send("You are welcome");
        AppTesting.idleUntil(() -> t.texts().contains("You are welcome"));
    }
}
