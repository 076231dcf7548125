package com.belrazo.binder.ui.conversation;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.common.event.BinderEvent;
import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.core.agents.AgentFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.scan.DocScanActivity;
import com.belrazo.binder.ui.util.PlanLimits;
import com.belrazo.common.framework.R;
import com.belrazo.mepwl.AppTesting;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.belrazo.mepwl.AppTesting.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The binder screen's add menu (Files tab): each action reaches its picker, then the file is made on the server. */
@RunWith(RobolectricTestRunner.class)
public class AddMenuTest {
    private final BinderScreenTesting t = new BinderScreenTesting();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION);
        t.open();
    }

    @After
    public void tearDown() {
        t.server.stop();
    }

    private Uri file(String name, String content) throws Exception {
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), content.getBytes());
        return Uri.fromFile(file);
    }

    private static Intent picture() {
        return new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void localFileIsUploadedUnderAFreeNameAndListed() throws Exception {
        t.addMenu("File");
        assertEquals(Intent.ACTION_GET_CONTENT, t.answer(new Intent().setData(file("2023.pdf", "%PDF"))).getAction());
        ListView files = t.filesList();
        AppTesting.idleUntil(() -> files.getAdapter().getCount() == 2);
        assertEquals("2023_1.pdf", files.getAdapter().getItem(1));
    }

    @Test
    public void emptyFilePickedWithAVideoIsSkippedAndTheImportingNoticeCloses() throws Exception {
        t.addMenu("File");
        Intent picked = new Intent();
        picked.setClipData(new ClipData("files", new String[]{"*/*"}, new ClipData.Item(file("clip.mp4", "vid"))));
        picked.getClipData().addItem(new ClipData.Item(file("empty.pdf", "")));
        t.answer(picked);
        AlertDialog importing = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(t.screen.getString(
                R.string.Importing_is_in_progress_Large_files_or_slow_network_connection_may_cause_longer_time_to_complete_this_operation),
                String.valueOf(shadowOf(importing).getMessage()));
        ListView files = t.filesList();
        AppTesting.idleUntil(() -> rows(files).equals(Arrays.asList("2023.pdf", "clip.mp4")));
        AppTesting.idle(300);
        assertFalse("the importing notice is still showing", importing.isShowing());
        assertEquals(2, t.server.getItems(t.binderId, "files").size());
    }

    /** Hears the binder screens' events. */
    public static class Told {
        final List<Integer> types = new ArrayList<>();

        @Subscribe
        public void on(BinderEvent event) {
            types.add(event.getType());
        }
    }

    @Test
    public void uploadOverThePlanLimitIsDroppedAndTold() throws Exception {
        t.server.setOrgProperty(t.org, "client_max_body_size", 3);
        AppTesting.idleUntil(() -> PlanLimits.getClientMaxBodySize() == 3);
        t.addMenu("File");
        t.answer(new Intent().setData(file("big.txt", "too long")));
        String told = t.screen.getString(R.string.The_files_are_over_your_plan_s_limit);
        AppTesting.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && told.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AppTesting.idle(300);
        assertEquals(1, t.server.getItems(t.binderId, "files").size());
    }

    @Test
    public void photoTakenBecomesAnImageFile() {
        t.addMenu("Take Photo");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, t.answer(picture()).getAction());
        JSONObject image = t.fileOnServer(f -> "image".equals(f.optString("file_type")));
        assertEquals(40, image.optInt("width"));
    }

    @Test
    public void videoTakenBecomesAVideoFile() throws Exception {
        t.addMenu("Take Video");
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, t.answer(new Intent().setData(file("clip.mp4", "vid")))
                .getAction());
        t.fileOnServer(f -> "video".equals(f.optString("file_type")));
    }

    @Test
    public void picturesPickedBecomeImageFiles() throws Exception {
        t.addMenu("Photos");
        Intent picked = new Intent();
        picked.setClipData(new ClipData("photos", new String[]{"image/png"},
                new ClipData.Item(file("a.png", "a"))));
        picked.getClipData().addItem(new ClipData.Item(file("b.png", "b")));
        assertEquals("image/*", t.answer(picked).getType());
        AppTesting.idleUntil(() -> t.server.getItems(t.binderId, "files").size() == 3);
    }

    @Test
    public void videoPickedBecomesAVideoFile() throws Exception {
        t.addMenu("Videos");
        assertEquals("video/*", t.answer(new Intent().setData(file("trip.mp4", "v"))).getType());
        t.fileOnServer(f -> "video".equals(f.optString("file_type")));
    }

    /** The system's contacts, as the contacts app answers them. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            String path = uri.getPath();
            c.addRow(path.contains("phones") ? new Object[]{"+1 555 0100"} : path.contains("emails")
                    ? new Object[]{"eve@example.com"} : new Object[]{"7", "Eve Stone"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactPickedIsUploadedAsVCard() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.contacts", "Pick"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.contacts", "Pick"),
                new android.content.IntentFilter(Intent.ACTION_PICK) {{
                    addAction(Intent.ACTION_INSERT);
                    addCategory(Intent.CATEGORY_DEFAULT);
                    addDataScheme("content");
                }});
        t.addMenu("Contact");
        t.answer(new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        t.fileOnServer(f -> "Eve Stone.vcf".equals(f.optString("name")));

        t.screen.findViewById(R.id.btn_chat).performClick(); // its row in the chat shows the card and saves it
        ListView chat = t.screen.findViewById(R.id.lv_chat_content_list);
        View[] row = new View[1];
        AppTesting.idleUntil(() -> (row[0] = rowShowing(chat, "Eve Stone.vcf")) != null // once uploaded
                && row[0].findViewById(R.id.btn_save_contact).getVisibility() == View.VISIBLE);
        row[0].findViewById(R.id.layout_feed).performClick();
        TextView card = (TextView) t.openStarted().getSupportFragmentManager().findFragmentById(android.R.id.content)
                .getView();
        AppTesting.idleUntil(() -> "Eve Stone\n+1 555 0100\neve@example.com".equals(card.getText().toString()));
        row[0].findViewById(R.id.btn_save_contact).performClick();
        Intent save = nextStarted();
        assertEquals(Intent.ACTION_INSERT, save.getAction());
        assertEquals("Eve Stone", save.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+1 555 0100", save.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("eve@example.com", save.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
    }

    /** The row of the list that shows this text. */
    private static View rowShowing(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.tv_text);
            if (shown != null && text.contentEquals(shown.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void locationPickedBecomesALocationFile() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.85);
        here.setLongitude(2.35);
        here.setTime(1);
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(here);
        t.addMenu("Location");
        Intent started = nextStarted(MXStackActivity.class);
        ActivityController<MXStackActivity> picker = Robolectric.buildActivity(MXStackActivity.class, started).setup();
        picker.get().findViewById(R.id.btn_send_location).performClick();
        shadowOf(t.screen).receiveResult(started, Activity.RESULT_OK, shadowOf(picker.get()).getResultIntent());
        assertEquals("48.85,2.35", t.fileOnServer(f -> f.has("location")).optString("location"));
    }

    @Test
    public void scannedDocumentIsUploadedAsPdf() {
        t.addMenu("Scan Document");
        Intent started = nextStarted(DocScanActivity.class);
        DocScanActivity scan = Robolectric.buildActivity(DocScanActivity.class, started).setup().get();
        shadowOf(scan).receiveResult(nextStarted(), Activity.RESULT_OK, picture());
        shadowOf(t.screen).receiveResult(started, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        t.fileOnServer(f -> f.optString("name").endsWith(".pdf"));
    }

    @Test
    public void whiteboardIsCreatedInTheBinder() {
        t.addMenu("Whiteboard");
        assertTrue(t.fileOnServer(f -> "whiteboard".equals(f.optString("file_type"))).optString("name")
                .startsWith("Whiteboard_"));
    }

    @Test
    public void webClipSavesTheAddress() {
        t.addMenu("Web Clip");
        MXStackActivity editor = t.openStarted();
        ((EditText) editor.findViewById(R.id.et_content)).setText("https://example.com/tax");
        editor.findViewById(R.id.btn_save).performClick();
        t.fileOnServer(f -> "example.com.url".equals(f.optString("name")));
        AppTesting.idleUntil(editor::isFinishing);
    }

    @Test
    public void todoIsCreatedOnTheServer() {
        t.addMenu("To-Do");
        MXStackActivity create = t.openStarted();
        ((EditText) create.findViewById(R.id.et_todo_name)).setText("Sign forms");
        create.findViewById(R.id.btn_create).performClick();
        AppTesting.idleUntil(create::isFinishing);
        assertEquals("Sign forms", t.server.getItems(t.binderId, "todos").get(0).optString("name"));
    }

    @Test
    public void fileOfAnotherBinderIsCopiedIn() throws Exception {
        String archive = t.server.addBinder("Archive", t.ann);
        t.server.putItem(archive, "F9", new JSONObject().put("name", "w2.pdf").put("list", "files"));
        t.server.putItem(archive, "P9", new JSONObject().put("list", "pages").put("parent", "F9"));
        AppTesting.idleUntil(() -> BinderClient.getSdk().getStore().getObjectIds().contains(archive));
        t.addMenu("From Another Binder");
        MXStackActivity picker = t.openStarted();
        ListView binders = picker.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("Archive", "Taxes"), rows(binders));
        shadowOf(binders).performItemClick(0);
        AppTesting.pickInDialog("w2.pdf");
        t.fileOnServer(f -> "w2.pdf".equals(f.optString("name")));
        AppTesting.idleUntil(picker::isFinishing);
        ListView files = t.filesList();
        AppTesting.idleUntil(() -> rows(files).equals(Arrays.asList("2023.pdf", "w2.pdf")));
        shadowOf(files).performItemClick(1); // the copy opens with its page
        TextView page = t.openStarted().findViewById(R.id.tv_current_page);
        assertEquals("Page 1 of 1", page.getText().toString());
    }

    @Test
    public void agentsScreenListsTheOrgsAgentsWithTheirStatusAndFollowsThem() throws Exception {
        t.server.setOrgProperty(t.org, "agents", agents("A1", "Ann's laptop", 100, "A2", "Build server", 20,
                "A3", "Old PC", 40));
        t.addMenu("From Desktop");
        Intent started = nextStarted(MXStackActivity.class);
        assertEquals(AgentFragment.class.getName(), started.getStringExtra("fragment"));
        MXStackActivity screen = Robolectric.buildActivity(MXStackActivity.class, started).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        AppTesting.idleUntil(() -> rows(list).equals(Arrays.asList("Ann's laptop (Online)", "Build server (Pending)",
                "Old PC (Offline)")));
        t.server.setOrgProperty(t.org, "agents", agents("A1", "Ann's laptop", 0, "A3", "Old desktop", 40,
                "A4", "Bob's Mac", 100));
        AppTesting.idleUntil(() -> rows(list).equals(Arrays.asList("Ann's laptop (Pending)", "Old desktop (Offline)",
                "Bob's Mac (Online)")));
        t.server.setOrgProperty(t.org, "name", "Acme Inc");
        AppTesting.idleUntil(() -> "Acme Inc".equals(String.valueOf(screen.getTitle())));
    }

    @Test
    public void agentTappedHasItsFolderImported() throws Exception {
        String taxes = t.binderId;
        t.openArchiveOverTaxes();
        t.server.putItem("D1", "", new JSONObject().put("org_id", t.org.id));
        t.server.putItem("D1", "E1", new JSONObject().put("name", "plan.pdf").put("resource", "R1")
                .put("list", "entries").put("parent", ""));
        JSONArray agents = agents("A1", "Ann's laptop", 100);
        agents.getJSONObject(0).put("folder", "D1");
        t.server.setOrgProperty(t.org, "agents", agents);
        t.addMenu("From Desktop");
        MXStackActivity screen = t.openStarted();
        ListView list = screen.findViewById(android.R.id.list);
        AppTesting.idleUntil(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        assertTrue(screen.isFinishing());
        assertEquals("R1", t.fileOnServer(f -> "plan.pdf".equals(f.optString("name"))).optString("resource"));
        ListView files = t.filesList();
        AppTesting.idleUntil(() -> rows(files).equals(Arrays.asList("plan.pdf")));
        assertEquals(1, t.server.getItems(taxes, "files").size()); // Taxes' screen below imports nothing
    }

    /** The org's agents: id, name and status of each. */
    private static JSONArray agents(Object... idNameStatus) throws Exception {
        JSONArray agents = new JSONArray();
        for (int i = 0; i < idNameStatus.length; i += 3) {
            agents.put(new JSONObject().put("id", idNameStatus[i]).put("name", idNameStatus[i + 1])
                    .put("status", idNameStatus[i + 2]));
        }
        return agents;
    }

    private static List<Object> rows(ListView list) {
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i));
        }
        return rows;
    }
}
