/*
 * Robolectric tests that drive the conversation detail screen through helpers inherited from
 * DetailRun and check the outcome both on screen and on the server. Each test seeds server state
 * through api() or call(), opens the screen, acts on the activity feed (tab 0) or the messages
 * (tab 1), then polls with waitFor until the lists or the server catch up. history(),
 * serverMessage() and serverFiles() read the server directly, so checks do not depend on what the
 * screen shows. Picked and DocumentsHost are content providers registered under an authority so
 * that a picked document's uri resolves. Their static fields are the state the test sets before
 * the provider is queried.
 */
package com.ralnozo.bondle.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.document.BondleCloudProvider;
import com.ralnozo.bondle.document.DocumentNoteActivity;
import com.ralnozo.bondle.document.ViewDocumentActivity;
import com.ralnozo.bondle.model.AddDocumentNoteRequest;
import com.ralnozo.bondle.model.AddTaskNoteRequest;
import com.ralnozo.bondle.model.ApplyTopicToMessageRequest;
import com.ralnozo.bondle.model.CreateTaskRequest;
import com.ralnozo.bondle.model.File;
import com.ralnozo.bondle.model.Topic;
import com.ralnozo.bondle.model.UnifiedMessage;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import java.io.FileOutputStream;
import java.util.List;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 29-35: the activity feed and messages of a conversation, sending and changing messages, sharing, tasks and feed items. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest extends DetailRun {
    /**
     * Positive button id, passed to press() and to dialog().getButton().
     */
    private static final int OK = DialogInterface.BUTTON_POSITIVE;
    /**
     * Text of a message a newly opened conversation already holds; tests locate its row and its
     * server copy by this exact text.
     */
    private static final String WELCOME = "Welcome! Messages, files and tasks of a conversation show up here.";
    /**
     * A second starting message, used where a test needs a message other than WELCOME.
     */
    private static final String TAG_IT = "Tag a message with a topic to find it later.";

    /** The document a picker app hands back (another app's provider). */
    public static class Picked extends ContentProvider {
        /**
         * Read by query and openFile; picked() sets both fields before the provider is registered,
         * so each registration serves the latest values.
         */
        static String name;
        static byte[] data;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            // SIZE is the byte length of data, for example 2 for "v1", which is the size the app
            // sees for the picked document.
            c.addRow(new Object[]{name, data.length});
            return c;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // Each open writes data to a fresh temp file and hands back a read-only descriptor
                // to it. The IOException is wrapped because openFile may only throw
                // FileNotFoundException.
                java.io.File f = java.io.File.createTempFile("picked", ".bin");
                try (FileOutputStream out = new FileOutputStream(f)) { out.write(data); }
                return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        /**
         * Every uri reports the same type.
         */
        @Override public String getType(Uri uri) { return "text/plain"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Android's resolver hands a DocumentsProvider the Bundle form of a query; Robolectric's resolver hands it the older
     * form, which every DocumentsProvider refuses. This host passes the app's query on to the app's provider as Android does.
     */
    public static class DocumentsHost extends ContentProvider {
        /**
         * query and getType forward to this provider, so it must be set before the resolver
         * reaches this host.
         */
        static ContentProvider app;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only the uri is forwarded: the projection, selection and sort are dropped, and a
            // null Bundle and a null cancellation signal stand for no query arguments.
            return app.query(uri, projection, (android.os.Bundle) null, null);
        }
        @Override public String getType(Uri uri) { return app.getType(uri); }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Reads the conversation's messages from the server, bypassing the screen; callers filter the
     * result by text or count it.
     */
    private List<UnifiedMessage> history() {
        return get(api().findUnifiedView(convId, null, null, 50, true)).getHistory().getMessages();
    }

    private UnifiedMessage serverMessage(String text) {
        // Returns the first server message with exactly this text, or null, which lets tests
        // assert a deletion with assertNull.
        return history().stream().filter(m -> text.equals(m.getText())).findFirst().orElse(null);
    }

    /** The topic of the shown message with this text (null: none, or no such row yet). */
    private static String topicOf(ListView list, String text) {
        // The adapter is checked on every pass, so the method returns null rather than failing
        // while the list has no adapter yet; waitFor callers poll it until a topic shows.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            UnifiedMessage m = (UnifiedMessage) list.getAdapter().getItem(i);
            if (text.equals(m.getText())) return m.getTopicId();
        }
        return null;
    }

    /** Taps a message of a feed and picks an item of the menu it shows. */
    private void messageMenu(ListView list, String text, String item) {
        tapRow(list, row(list, text));
        popup(item);
    }

    /**
     * Types into the messages tab's input and presses its send button, as a user would.
     */
    private void send(String text) {
        ConversationDetailActivitiesFragment f = fragment(1);
        f.binding.messageTypingEditText.setText(text);
        f.binding.addMessageButton.performClick();
    }

    /** The user leaves the activity feed for the messages and comes back, which reloads the feed. */
    private ListView reload() {
        // Switching to the messages tab and back to the feed is what makes the feed load again.
        tab(1);
        ListView feed = tab(0);
        // Waits until the feed's adapter exists and its list is on screen.
        waitFor("the reloaded feed", () -> fragment(0).messageAdapter != null && fragment(0).getView().findViewById(android.R.id.list).isShown());
        return feed;
    }

    /** Waits for the app to start a screen and returns the intent (the screen itself belongs to other jobs). */
    private static Intent started(Class<? extends Activity> screen) {
        // A one-slot array, because the lambda passed to waitFor cannot assign a local variable.
        Intent[] found = new Intent[1];
        waitFor(screen.getSimpleName(), () -> {
            Intent i;
            // Drains every started intent queued so far and keeps the last one whose component is
            // the wanted screen; other intents are consumed and lost.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    /** Picks a document in the system picker the app opened (after "Share a document"). */
    private void pick(Uri uri) {
        // The add-more button opens the menu holding "Share a document".
        fragment(0).binding.addMore.performClick();
        popup("Share a document");
        Intent picker = shadowOf(detail).getNextStartedActivity();
        // The picker is the next activity the detail screen started, and it must be the system
        // open-document action.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // Hands the uri back as the picker's result, then later(1000) lets the app read the
        // document.
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        later(1000);
    }

    private Uri picked(String name, byte[] data) {
        Picked.name = name;
        Picked.data = data;
        // Registers Picked under the authority the returned uri names, so the app's resolver
        // reaches it; calling this again re-registers with the new name and bytes.
        Robolectric.setupContentProvider(Picked.class, "picker.test");
        return Uri.parse("content://picker.test/document/1");
    }

    private List<File> serverFiles() {
        return get(RetrofitServiceFactory.getFileService().findFilesAndFoldersByConversationId(convId, null));
    }

    @Test
    public void readFeedAndMessagesWithPaging() throws Exception {
        String[] other = invitedBy("Weekly sync");
        // Twenty-five messages from the other member are more than the first page holds.
        for (int i = 1; i <= 25; i++)
            call(other[0], "POST", "api/conversations/messages", "{\"conversationId\":\"" + other[1] + "\",\"message\":\"Point " + i + "\"}");
        openNamed("Weekly sync", null);
        assertTrue(texts(feed(0)).contains("Point 25"));
        ListView messages = tab(1);
        // The first page shows 20 messages, with the newest, Point 25, last at index 19.
        assertEquals(20, texts(messages).size());
        assertEquals("Point 25", texts(messages).get(19));
        // A refresh loads the older page, bringing the list to all 25 with Point 1 first.
        fragment(1).onRefresh(); // the pull at the top of the list
        waitFor("the older page", () -> texts(feed(1)).size() == 25);
        assertEquals("Point 1", texts(feed(1)).get(0));
        // Opening the conversation marks it read on the server.
        waitFor("read", () -> get(api().findConversationById(convId)).getState().getUnreadCount() == 0);
    }

    @Test
    public void sendMessage() throws Exception {
        open(null);
        ListView messages = tab(1);
        // Padding around the text is trimmed before sending, and the input box is cleared after a
        // send.
        send("  Agenda is ready  ");
        waitFor("the sent message", () -> texts(feed(1)).contains("Agenda is ready"));
        assertNotNull(serverMessage("Agenda is ready"));
        assertEquals("", fragment(1).binding.messageTypingEditText.getText().toString());
        // A blank message is not sent: the server holds three messages, the two starting ones plus
        // the one sent.
        send("   ");
        idle();
        assertEquals(3, history().size());
    }

    @Test
    public void sendQuotedReplyWithTheQuotedTopic() throws Exception {
        open(null);
        Topic budget = api().addTopic(convId, "Budget").execute().body();
        // The topic is assigned on the server, so the screen only learns of it after reload().
        api().assignTopic(new ApplyTopicToMessageRequest(serverMessage(WELCOME).getId(), budget.getId())).execute();
        reload();
        ListView messages = tab(1);
        waitFor("the topic", () -> budget.getId().equals(topicOf(feed(1), WELCOME)));
        messageMenu(messages, WELCOME, "Reply");
        assertEquals(View.VISIBLE, fragment(1).binding.quoteGroup.getVisibility());
        // Replying shows the quote group, with the quoted message's topic name.
        assertEquals("Budget", fragment(1).binding.topic.getText().toString());
        send("Budget is 10k");
        waitFor("the reply", () -> texts(feed(1)).contains("Budget is 10k"));
        UnifiedMessage reply = serverMessage("Budget is 10k");
        assertEquals(WELCOME, reply.getQuotedMessage().getMessage());
        // The reply carries the quoted message and inherits its topic; after sending, the quote
        // group is hidden again.
        assertEquals(budget.getId(), reply.getTopicId());
        assertEquals(View.GONE, fragment(1).binding.quoteGroup.getVisibility());
    }

    @Test
    public void editDeleteAndCopyOwnMessage() throws Exception {
        open(null);
        ListView messages = tab(1);
        messageMenu(messages, WELCOME, "Edit");
        EditText input = find(dialog().getWindow().getDecorView(), EditText.class, e -> true);
        assertEquals(WELCOME, input.getText().toString());
        input.setText("Welcome, team!");
        press(OK);
        waitFor("the edited row", () -> texts(feed(1)).contains("Welcome, team!"));
        // An edited message is marked with the message_edit subtype on the server.
        assertEquals("message_edit", serverMessage("Welcome, team!").getSubtype());

        messageMenu(feed(1), TAG_IT, "Delete");
        press(OK);
        waitFor("the deleted row", () -> !texts(feed(1)).contains(TAG_IT));
        assertNull(serverMessage(TAG_IT));

        ListView list = feed(1);
        int p = row(list, "Welcome, team!");
        // A long press is invoked through the list's listener directly; it offers Copy, which puts
        // the text on the clipboard.
        list.getOnItemLongClickListener().onItemLongClick(list, rowView(list, p), p, p);
        popup("Copy");
        ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Welcome, team!", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void emptyEditIsRefused() throws Exception {
        open(null);
        messageMenu(tab(1), WELCOME, "Edit");
        find(dialog().getWindow().getDecorView(), EditText.class, e -> true).setText("");
        // The button is clicked directly instead of through press(), so the test can see that the
        // dialog stays open after the empty edit is refused.
        dialog().getButton(OK).performClick();
        assertEquals(detail.getString(R.string.message_should_not_be_empty), snackbar());
        assertTrue(dialog().isShowing());
        assertNotNull(serverMessage(WELCOME));
    }

    @Test
    public void othersMessagesOfferNoEdit() throws Exception {
        String[] other = invitedBy("Weekly sync");
        call(other[0], "POST", "api/conversations/messages", "{\"conversationId\":\"" + other[1] + "\",\"message\":\"Hello\"}");
        openNamed("Weekly sync", null);
        // Row 0 is the other member's Hello; its menu offers Reply but no Edit.
        tapRow(tab(1), 0);
        assertNull(inWindows(TextView.class, t -> "Edit".contentEquals(t.getText())));
        assertNotNull(inWindows(TextView.class, t -> "Reply".contentEquals(t.getText())));

        // The first menu is dismissed so that the second check sees only the menu opened by
        // tapping the text.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        ListView messages = feed(1);
        rowView(messages, row(messages, "Hello")).findViewById(R.id.tv_message_content).performClick(); // a tap on the text itself
        idle();
        assertNotNull(inWindows(TextView.class, t -> "Reply".contentEquals(t.getText())));
    }

    @Test
    public void assignChangeAndAddTopic() throws Exception {
        open(null);
        ListView messages = tab(1);
        messageMenu(messages, WELCOME, detail.getString(R.string.add_topic));
        // With no topics yet, the menu item shows a field for creating one; creating it also
        // assigns it to the message.
        inWindows(EditText.class, e -> e.getId() == R.id.createTopicEditText).setText("Budget");
        inWindows(Button.class, b -> b.getId() == R.id.createTopicButton).performClick();
        // serverMessage is checked for null before reading its topic, since the message may not be
        // found on an early poll.
        waitFor("the topic on the message", () -> serverMessage(WELCOME) != null && serverMessage(WELCOME).getTopicId() != null);
        Topic budget = api().listTopics(convId).execute().body().get(0);
        assertEquals("Budget", budget.getName());
        String costs = api().addTopic(convId, "Costs").execute().body().getId();
        reload();
        tab(1);
        // The reload brings both topics into the detail screen and the message's topic into the
        // list before the menu is used.
        waitFor("the topics", () -> detail.topics != null && detail.topics.size() == 2 && topicOf(feed(1), WELCOME) != null);
        messages = feed(1);

        messageMenu(messages, WELCOME, "Change topic");
        // The topic list shows a row per topic; tapping Costs moves the message to it.
        TextView row = inWindows(TextView.class, t -> t.getId() == R.id.topic_name && "Costs".contentEquals(t.getText()));
        row.performClick();
        waitFor("the new topic", () -> costs.equals(serverMessage(WELCOME).getTopicId()));

        // TAG_IT has no topic, so add_topic lists the existing topics to pick from.
        messageMenu(feed(1), TAG_IT, detail.getString(R.string.add_topic));
        inWindows(TextView.class, t -> t.getId() == R.id.topic_name && "Budget".contentEquals(t.getText())).performClick();
        waitFor("assigned", () -> budget.getId().equals(serverMessage(TAG_IT).getTopicId()));
    }

    @Test
    public void unassignTopic() throws Exception {
        open(null);
        Topic budget = api().addTopic(convId, "Budget").execute().body();
        api().assignTopic(new ApplyTopicToMessageRequest(serverMessage(WELCOME).getId(), budget.getId())).execute();
        reload();
        tab(1);
        waitFor("the topics", () -> detail.topics != null && detail.topics.size() == 1 && topicOf(feed(1), WELCOME) != null);
        ListView messages = feed(1);
        messageMenu(messages, WELCOME, "Change topic");
        // Only the remove button that is on screen is picked, because the filter requires it to be
        // visible.
        View remove = inWindows(Button.class, b -> b.getId() == R.id.remove_button && b.getVisibility() == View.VISIBLE);
        remove.performClick();
        waitFor("unassigned", () -> serverMessage(WELCOME).getTopicId() == null);
    }

    @Test
    public void shareDocumentByUpload() throws Exception {
        open(null);
        pick(picked("agenda.txt", "1. Budget".getBytes()));
        ((EditText) dialog().findViewById(R.id.edittext)).setText("For Monday");
        press(OK);
        // Success shows a toast naming the uploaded file.
        waitFor("the upload", () -> detail.getString(R.string.file_uploaded_successfully, "agenda.txt").equals(ShadowToast.getTextOfLatestToast()));
        File f = serverFiles().get(0);
        assertEquals("agenda.txt", f.getName());
        // The shared document appears as the last feed row, with the file_share subtype.
        waitFor("the feed row", () -> fragment(0).messageAdapter.getCount() > 0 && texts(feed(0)).size() > 0
                && "file_share".equals(((UnifiedMessage) feed(0).getAdapter().getItem(feed(0).getAdapter().getCount() - 1)).getSubtype()));
    }

    @Test
    public void sharingTheSameNameAgainAddsARevision() {
        open(null);
        pick(picked("agenda.txt", "v1".getBytes()));
        press(OK);
        // The first share creates the file on the server.
        waitFor("the upload", () -> serverFiles().size() == 1);
        pick(picked("agenda.txt", "v2".getBytes()));
        press(OK);
        // Sharing the same name again raises the file's revision to 2 instead of adding a second
        // file.
        waitFor("the revision", () -> serverFiles().get(0).getRevision() == 2);
        assertEquals(1, serverFiles().size());
    }

    @Test
    public void documentOverTheSizeLimitIsRefused() throws Exception {
        open(null);
        // 20 × 1024 × 1024 + 500 × 1024 = 21,483,520 bytes; this size gets a SweetAlertDialog and
        // no upload.
        pick(picked("huge.bin", new byte[20 * 1024 * 1024 + 500 * 1024]));
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertTrue(serverFiles().isEmpty());
    }

    @Test
    public void shareMyDriveFileByCopy() throws Exception {
        open(null);
        String id = RetrofitServiceFactory.getMyDocumentsService().addFileInMyDocuments(null,
                MultipartBody.Part.createFormData("file", "plan.txt", RequestBody.create("v1".getBytes(), MediaType.parse("text/plain")))).execute().body().string();
        ProviderInfo info = new ProviderInfo();
        // BondleCloudProvider is created with this authority and permission, then wrapped by
        // DocumentsHost registered under the same authority, so the uri built below reaches it.
        info.authority = "com.ralnozo.bondle.providers.documents";
        info.exported = info.grantUriPermissions = true;
        info.readPermission = info.writePermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        DocumentsHost.app = Robolectric.buildContentProvider(BondleCloudProvider.class).create(info).get();
        Robolectric.setupContentProvider(DocumentsHost.class, info.authority);
        // The server returns the new id as a JSON string, so its quotes are stripped before the
        // uri is built.
        pick(DocumentsContract.buildDocumentUri(info.authority, id.replace("\"", "")));
        // A document from this provider is offered as a copy, titled with the file name.
        assertEquals(detail.getString(R.string.copy) + ": plan.txt", ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        press(OK);
        // Either success toast is accepted; both name a successful upload.
        waitFor("the copy", () -> detail.getString(R.string.file_uploaded_successfully, "plan.txt").equals(ShadowToast.getTextOfLatestToast())
                || detail.getString(R.string.file_uploaded_successfully, detail.getString(R.string.document_uploaded_to_bondle_me_space)).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("plan.txt", serverFiles().get(0).getName());
    }

    @Test
    public void createTaskIsBehindItsPlan() {
        open(null);
        messageMenu(tab(1), WELCOME, "Create task");
        // Creating a task from a message shows the subscription plan dialog instead.
        assertEquals(detail.getString(R.string.subscription_plan_title), ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        tab(0);
        fragment(0).binding.addMore.performClick();
        popup("Add a task");
        // The feed's Add a task item is gated by the same dialog.
        assertEquals(detail.getString(R.string.subscription_plan_title), ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void createTaskFromMessage() {
        // Opened with these arguments, Create task from a message goes to CreateTaskActivity, with
        // the message text as the task's title.
        open("smart", "create_task");
        messageMenu(tab(1), WELCOME, "Create task");
        CreateTaskActivity create = next(CreateTaskActivity.class);
        assertEquals(WELCOME, ((EditText) create.findViewById(R.id.taskTitleEditText)).getText().toString());
    }

    @Test
    public void openFeedItems() throws Exception {
        open(null);
        // The upload's first part is the conversation id; the returned id loses its JSON quotes.
        String fileId = RetrofitServiceFactory.getFileService().upload(RequestBody.create(convId, MediaType.parse("text/plain")),
                MultipartBody.Part.createFormData("file", "brief.txt", RequestBody.create("brief".getBytes(), MediaType.parse("text/plain")))).execute().body().string().replace("\"", "");
        // A file note, a task and a task note each add a feed row: file_comment, task_create and
        // task_comment.
        RetrofitServiceFactory.getFileService().addFileNote(new AddDocumentNoteRequest(fileId, "Looks good")).execute();
        CreateTaskRequest t = new CreateTaskRequest();
        t.setConversationId(convId);
        t.setTitle("Print flyers");
        String taskId = api().createTask(t).execute().body().getId();
        api().addTaskNote(new AddTaskNoteRequest(taskId, "Done by Friday")).execute();
        ListView feed = reload();
        List<String> subtypes = new java.util.ArrayList<>();
        // subtypes is rebuilt on each poll until the task_comment row has arrived; its indexes
        // then locate each kind of row.
        waitFor("the new rows", () -> {
            subtypes.clear();
            for (int i = 0; i < feed(0).getAdapter().getCount(); i++) subtypes.add(((UnifiedMessage) feed(0).getAdapter().getItem(i)).getSubtype());
            return subtypes.contains("task_comment");
        });

        tapRow(feed(0), subtypes.indexOf("file_share"));
        // The file row starts the document viewer with the file's id and sets
        // BondleApp.VIEWING_FILE to the file.
        Intent view = started(ViewDocumentActivity.class);
        assertEquals(fileId, view.getStringExtra("document_id"));
        assertEquals("brief.txt", BondleApp.VIEWING_FILE.getName());

        tapRow(feed(0), subtypes.indexOf("file_comment"));
        assertEquals(fileId, started(DocumentNoteActivity.class).getStringExtra("document_id"));

        tapRow(feed(0), subtypes.indexOf("task_create"));
        // The task row starts the task screen with the task's id and sets BondleApp.SELECTED_TASK.
        assertEquals(taskId, started(ViewTaskActivity.class).getStringExtra("taskIdKey"));
        assertEquals("Print flyers", BondleApp.SELECTED_TASK.getTitle());

        tapRow(feed(0), subtypes.indexOf("task_comment"));
        assertEquals(taskId, started(TaskNoteActivity.class).getStringExtra("taskIdKey"));

        // Deleting from the file row removes the file on the server, while the feed keeps its
        // rows.
        rowView(feed(0), subtypes.indexOf("file_share")).findViewById(R.id.file_delete).performClick();
        press(OK);
        waitFor("the revision deleted", () -> detail.getString(R.string.file_deleted_successfully, "brief.txt").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(serverFiles().isEmpty());
        assertFalse(texts(feed(0)).isEmpty());
    }
}
