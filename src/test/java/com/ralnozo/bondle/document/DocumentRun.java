package com.ralnozo.bondle.document;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import com.google.android.material.tabs.TabLayout;
import com.ralnozo.bondle.AppRun;
import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.backend.Plans;
import com.ralnozo.bondle.conversation.ConversationActivity;
import com.ralnozo.bondle.conversation.ConversationDetailActivity;
import com.ralnozo.bondle.conversation.ConversationDetailDocumentFragment;
import com.ralnozo.bondle.conversation.SectionListAdapter;
import com.ralnozo.bondle.model.CreateConversationFolderRequest;
import com.ralnozo.bondle.model.File;
import com.ralnozo.bondle.service.FileService;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the document jobs: the conversation's documents tab, files picked on the device, menus and dialogs. */
public abstract class DocumentRun extends AppRun {
    protected ConversationDetailActivity detail;
    protected String conversationId;

    /** Files the device offers to a picker or a share: content://picked/NAME with a display name, a size and the file itself. */
    public static class Picked extends ContentProvider {
        static final Map<String, java.io.File> FILES = new HashMap<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            c.addRow(new Object[]{uri.getLastPathSegment(), FILES.get(uri.getLastPathSegment()).length()});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(FILES.get(uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public String getType(Uri uri) { return "text/plain"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** WorkManager starts on demand from the app's Configuration.Provider; each test gets one bound to its own app. */
    @Before
    public void deviceFilesAndWorkManager() {
        BondleApp app = (BondleApp) RuntimeEnvironment.getApplication();
        Configuration config = app.getWorkManagerConfiguration();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor())));
        Robolectric.setupContentProvider(Picked.class, "picked");
        Picked.FILES.clear();
    }

    protected static Uri picked(String name, String content) {
        byte[] bytes = content.getBytes();
        return picked(name, bytes, bytes.length);
    }

    /** A file of `size` bytes from `head` on, the rest zeros (a sparse file: the zeros take no room). */
    protected static Uri picked(String name, byte[] head, long size) {
        try {
            java.io.File file = java.io.File.createTempFile("picked", name);
            try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(file, "rw")) {
                f.write(head);
                f.setLength(size);
            }
            Picked.FILES.put(name, file);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Uri.parse("content://picked/" + name);
    }

    /** Signs up, opens the demo conversation from the list and selects its documents tab. */
    protected ListView openDocuments(String... features) {
        ConversationActivity main = signIn(features);
        RecyclerView list = main.findViewById(R.id.list);
        waitFor("the demo conversation", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        detail = next(ConversationDetailActivity.class);
        conversationId = BondleApp.SELECTED_CONVERSATION.getId();
        ((TabLayout) detail.findViewById(R.id.tabs)).getTabAt(3).select();
        ListView docs = docs();
        waitFor("the documents", () -> docs.getAdapter() != null && !docs.getAdapter().isEmpty());
        return docs;
    }

    /** Signs a new user up; with plan features, the user is made first, given the plan, then logs in. */
    protected ConversationActivity signIn(String... features) {
        if (features.length == 0) return signUpAndOpen(ConversationActivity.class);
        registerOnServer();
        Plans.setPlan(email, "pro", features);
        submit(openSignIn(), email, password, "Log in");
        return next(ConversationActivity.class);
    }

    protected ConversationDetailDocumentFragment fragment() {
        for (Object f : detail.getSupportFragmentManager().getFragments())
            if (f instanceof ConversationDetailDocumentFragment) return (ConversationDetailDocumentFragment) f;
        throw new AssertionError("no documents tab");
    }

    protected ListView docs() {
        return fragment().getView().findViewById(android.R.id.list);
    }

    /** Reloads the documents tab as the app does on a server event, and waits until NAME is (or is not) listed. */
    protected void reloadUntil(String name, boolean listed) {
        fragment().setupDocuments();
        waitFor(name + (listed ? " listed" : " gone"), () -> (row(docs(), name) >= 0) == listed);
    }

    protected static FileService files() {
        return RetrofitServiceFactory.getFileService();
    }

    protected static RequestBody text(String s) {
        return RequestBody.create(s, MediaType.parse("text/plain"));
    }

    /** Puts a file into the conversation on the server (setup for jobs that start from an existing file); returns its id. */
    protected String serverFile(String name, String content, String folderId) throws IOException {
        return serverFile(name, content.getBytes(), folderId);
    }

    protected String serverFile(String name, byte[] content, String folderId) throws IOException {
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", name, RequestBody.create(content, MediaType.parse("application/octet-stream")));
        return (folderId == null ? files().upload(text(conversationId), part) : files().upload(text(conversationId), text(folderId), part))
                .execute().body().string();
    }

    protected String serverFolder(String name) throws IOException {
        CreateConversationFolderRequest request = new CreateConversationFolderRequest();
        request.setConversationId(conversationId);
        request.setFolderName(name);
        String json = files().createFolder(request).execute().body().string();
        return com.google.gson.JsonParser.parseString(json).getAsJsonObject().get("id").getAsString();
    }

    protected static List<File> listed(String conversationId, String folderId) throws IOException {
        return files().findFilesAndFoldersByConversationId(conversationId, folderId).execute().body();
    }

    protected static File byName(List<File> files, String name) {
        for (File f : files) if (f.getName().equals(name)) return f;
        return null;
    }

    /** The names the list shows, headers included, in order. */
    protected static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        SectionListAdapter a = (SectionListAdapter) list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            File f = a.getItem(i).getFile();
            out.add(f == null ? "#" : f.getName());
        }
        return out;
    }

    protected static int row(ListView list, String name) {
        return names(list).indexOf(name);
    }

    /** The row view of NAME as the list makes it. */
    protected static View rowView(ListView list, String name) {
        int i = row(list, name);
        if (i < 0) fail(name + " not listed in " + names(list));
        return list.getAdapter().getView(i, null, list);
    }

    protected static void tapRow(ListView list, String name) {
        int i = row(list, name);
        if (i < 0) fail(name + " not listed in " + names(list));
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        idle();
    }

    /** Opens the row's "more" menu and picks the item with the given title. */
    protected static void rowMenu(ListView list, String name, String item) {
        rowView(list, name).findViewById(R.id.moreButton).performClick();
        idle();
        popup(item);
    }

    /** The popup menu's titles. */
    protected static List<String> popupTitles() {
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListAdapter a = find(w.getContentView(), ListView.class, x -> true).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) if (a.getItem(i) instanceof MenuItem) titles.add(((MenuItem) a.getItem(i)).getTitle().toString());
        return titles;
    }

    /** Selects an item of the activity's options menu (toolbar), as a tap on it does. */
    protected static void menu(Activity activity, int id) {
        Menu m = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        MenuItem item = m.findItem(id);
        assertNotNull("menu item", item);
        m.performIdentifierAction(id, 0);
        idle();
    }

    private final Map<Activity, Intent> startedFor = new HashMap<>();

    /** Takes the screen the activity started for a result and creates it as Android would. */
    protected <T extends Activity> T openedForResult(Activity from, Class<T> type) {
        org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull(type.getSimpleName() + " started", r);
        org.junit.Assert.assertEquals(type.getName(), r.intent.getComponent().getClassName());
        T opened = Robolectric.buildActivity(type, r.intent).setup().get();
        startedFor.put(opened, r.intent);
        return opened;
    }

    /** Hands the finished screen's result back to the activity that started it. */
    protected void resultTo(Activity from, Activity finished) {
        org.junit.Assert.assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(startedFor.get(finished), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** Answers the system file picker the activity opened with the given file. */
    protected static void pick(Activity from, Uri file) {
        org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("the file picker", r);
        org.junit.Assert.assertEquals(Intent.ACTION_OPEN_DOCUMENT, r.intent.getAction());
        shadowOf(from).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(file));
        idle();
    }

    /** Taps a bottom-toolbar item of a folder picker (Move here, Copy here, Select, Cancel). */
    protected static void bottom(Activity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar_bottom)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** The action mode the list's multi-select runs, to tap its items. */
    protected android.view.ActionMode selection() throws Exception {
        java.lang.reflect.Field f = ConversationDetailDocumentFragment.class.getDeclaredField("mMode");
        f.setAccessible(true);
        return (android.view.ActionMode) f.get(fragment());
    }

    protected static AlertDialog dialog() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", d);
        return d;
    }

    /** Types into the app's input dialog and presses its positive button. */
    protected static void answer(String input) {
        AlertDialog d = dialog();
        if (input != null) ((EditText) d.findViewById(R.id.edittext)).setText(input);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** True when the latest dialog shows the text (its title, message or a label). */
    protected static boolean dialogShows(String text) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d != null && find(d.getWindow().getDecorView(), TextView.class, t -> t.getText().toString().equals(text)) != null;
    }

    protected static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** True when a view of the activity shows the text (a snackbar, a label). */
    protected static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), TextView.class, t -> t.getText().toString().contains(text)) != null;
    }
}
