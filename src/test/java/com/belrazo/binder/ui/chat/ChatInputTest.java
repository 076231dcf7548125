package com.belrazo.binder.ui.chat;

import android.Manifest;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.ui.todo.create.TodoCreateFragment;
import com.belrazo.common.framework.R;
import com.belrazo.mepwl.AppTesting;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;

import static com.belrazo.mepwl.AppTesting.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the user writes in the chat tab: text and its rules, mentions, drafts, emoji, voice, the add panel. */
@RunWith(RobolectricTestRunner.class)
public class ChatInputTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own helper and server.
     */
    private final ChatTesting t = new ChatTesting();

    @Before
    public void setUp() throws Exception {
        t.open("Hello Ann");
    }

    @After
    public void tearDown() {
        t.server.stop();
    }

    /**
     * The view is looked up on every call because reopening the chat replaces t.screen, as the
     * draft test does.
     */
    private EditText input() {
        return t.screen.findViewById(R.id.et_input);
    }

    @Test
    public void blankOrUnchangedTextIsNotSentAndMentionsAreParsed() throws Exception {
        // A whitespace-only message is not sent: after 200 ms the opening comment is still the
        // only one.
        t.send("   ");
        AppTesting.idle(200);
        assertEquals(1, t.items("comments").size());
        // Typing "Hi @" before sending exercises the mention path. The sent comment's mentions
        // array then holds the id of the account named after the @.
        t.type("Hi @");
        t.send("Hi @Bob Roe, the forms");
        AppTesting.idleUntil(() -> t.items("comments").size() == 2);
        JSONObject sent = t.items("comments").get(1);
        assertEquals("[\"" + t.server.findAccount("bob@acme.example").id + "\"]", sent.getJSONArray("mentions").toString());
        AppTesting.idleUntil(() -> t.texts().size() == 2);
        // Saving an edit without changing the text stores no is_modified flag and closes the edit
        // layout.
        t.menu(1, "Edit");
        t.screen.findViewById(R.id.tv_save).performClick();
        AppTesting.idle(200);
        assertFalse(t.items("comments").get(1).has("is_modified"));
        assertEquals(View.GONE, t.screen.findViewById(R.id.layout_edit_chat).getVisibility());
    }

    @Test
    public void draftIsKeptPerBinderAndRestoredOnce() {
        t.type("Half written");
        // Destroying the screen and reopening the chat restores the typed draft into the input.
        t.controller.pause().stop().destroy();
        t.openChat();
        assertEquals("Half written", input().getText().toString());
        // Emptying the input before leaving leaves nothing to restore, so the reopened input is
        // empty.
        t.type("");
        t.controller.pause().stop().destroy();
        t.openChat();
        assertEquals("", input().getText().toString());
    }

    @Test
    public void typingOfOthersShowsUntilItExpiresOrTheyPost() throws Exception {
        TextView typing = t.screen.findViewById(R.id.typing_indicator_text);
        t.bob.request("TYPING", null, new JSONObject());
        AppTesting.idleUntil(() -> t.screen.findViewById(R.id.typing_indicator_layout).getVisibility() == View.VISIBLE);
        assertEquals("Bob Roe is typing…", typing.getText().toString());
        // Seven seconds without another typing request are enough for the indicator to hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(View.GONE, t.screen.findViewById(R.id.typing_indicator_layout).getVisibility());
        t.bob.request("TYPING", null, new JSONObject());
        AppTesting.idleUntil(() -> t.screen.findViewById(R.id.typing_indicator_layout).getVisibility() == View.VISIBLE);
        // A post from the typing member hides the indicator at once, before it expires.
        t.bob.send("Done");
        AppTesting.idleUntil(() -> t.screen.findViewById(R.id.typing_indicator_layout).getVisibility() == View.GONE);
        // Typing on this side is reported to the server as a typing_time on the member's record.
        t.type("O");
        AppTesting.idleUntil(() -> t.member("ann@acme.example").optLong("typing_time") > 0);
    }

    @Test
    public void voiceMessageIsRecordedWhileHeldAndSent() throws Exception {
        // The permission is granted so that holding the button starts recording.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Any recorded file descriptor maps to the data source "recording", whose duration
        // metadata is 2000 ms. The sent clip therefore reads as 2 s.
        DataSource.setFileDescriptorTransform((fd, offset) -> "recording");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("recording"),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        View voice = t.screen.findViewById(R.id.iv_voice);
        long down = SystemClock.uptimeMillis();
        // Only a down event is sent here, and the button stays held until the matching up event
        // further on.
        voice.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, t.screen.findViewById(R.id.layout_voice_record).getVisibility());
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(keepOn, t.screen.getWindow().getAttributes().flags & keepOn); // on while recording
        AppTesting.idle(900);
        // The up event keeps the same down time, so it ends the same gesture and sends the clip.
        voice.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        AppTesting.idleUntil(() -> t.texts().size() == 2);
        JSONObject clip = t.items("comments").get(1);
        assertEquals(2000, clip.getLong("media_duration"));
        assertTrue(clip.getBoolean("has_media"));
        // 2000 ms is shown as 0:02.
        assertEquals("Voice message 0:02", t.rowText(1));
        // The keep-screen-on flag is cleared once recording ends.
        assertEquals(0, t.screen.getWindow().getAttributes().flags & keepOn);
    }

    @Test
    public void addPanelEmojiPanelAndBackKey() {
        t.screen.findViewById(R.id.iv_addbutton).performClick();
        View panel = t.screen.findViewById(R.id.layout_chat_buttons);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Back closes the add panel, and further on the emoji panel, instead of leaving the
        // screen.
        t.screen.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        t.screen.findViewById(R.id.iv_emoji).performClick();
        View emoji = t.screen.findViewById(R.id.layout_emojicon);
        assertEquals(View.VISIBLE, emoji.getVisibility());
        t.type("Hi ");
        // The cursor sits after "Hi ", so the emoji is inserted there.
        input().setSelection(3);
        ((android.view.ViewGroup) ((android.view.ViewGroup) emoji).getChildAt(0)).getChildAt(0).performClick();
        assertEquals("Hi \uD83D\uDE00", input().getText().toString());
        // A single press removes the whole emoji, leaving "Hi ".
        t.screen.findViewById(R.id.btn_emoji_backspace).performClick();
        assertEquals("Hi ", input().getText().toString());
        t.screen.onBackPressed();
        assertEquals(View.GONE, emoji.getVisibility());
        t.addPanel(RuntimeEnvironment.getApplication().getString(R.string.Todo));
        assertEquals(TodoCreateFragment.class.getName(), nextStarted().getStringExtra("fragment"));
    }

    @Test
    public void fileAddedFromThePanelShowsInTheChatOfBothMembers() throws Exception {
        t.addPanel("File");
        t.pick("2023.pdf");
        // The wait also requires the file row's progress bar to be gone, so the upload has
        // finished before the server's feed is checked.
        AppTesting.idleUntil(() -> t.texts().equals(Arrays.asList("Hello Ann", "2023.pdf"))
                && t.row(1).findViewById(R.id.pb_upload).getVisibility() == View.GONE); // the file's row, uploaded
        assertEquals(200, t.items("feeds").get(1).getInt("type"));
        // The other member also receives a type-200 feed for the file.
        t.bob.await("\"type\":200", "2023.pdf");
    }

    @Test
    public void uploadShowsItsProgressUntilCancelled() throws Exception {
        ProgressBar bar;
        synchronized (t.server) { // the server answers nothing meanwhile: the file stays uploading
            t.addPanel("File");
            // 20 × 64 × 1024 = 1,310,720 bytes.
            t.pick("2023.pdf", new byte[20 * 64 * 1024]); // uploaded in 20 parts
            AppTesting.idleUntil(() -> t.texts().size() == 2);
            assertEquals("2023.pdf", t.rowText(1));
            bar = t.row(1).findViewById(R.id.pb_upload);
            assertEquals(View.VISIBLE, bar.getVisibility());
        }
        // Outside the lock the server answers the parts, so the bar moves above 0.
        AppTesting.idleUntil(() -> bar.getProgress() > 0); // the parts sent move the bar
        // The lock is taken again so that cancelling by tapping the row and confirming happens
        // while no part is being answered.
        synchronized (t.server) {
            t.row(1).findViewById(R.id.layout_feed).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppTesting.idleUntil(() -> t.texts().size() == 1);
        }
        t.send("Done"); // answered after the upload's part; a request the part's reply makes comes after it
        AppTesting.idleUntil(() -> t.texts().contains("Done"));
        t.send("Bye");
        AppTesting.idleUntil(() -> t.texts().contains("Bye"));
        // The cancelled upload leaves no file on the server.
        assertEquals(0, t.items("files").size());
    }
}
