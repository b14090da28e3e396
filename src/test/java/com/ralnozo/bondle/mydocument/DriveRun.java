package com.ralnozo.bondle.mydocument;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonParser;
import com.auth0.android.lock.LockActivity;
import com.ralnozo.bondle.AppRun;
import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.backend.Plans;
import com.ralnozo.bondle.conversation.ConversationActivity;
import com.ralnozo.bondle.conversation.ConversationDetailActivity;
import com.ralnozo.bondle.conversation.ConversationDetailDocumentFragment;
import com.ralnozo.bondle.conversation.SectionListAdapter;
import com.ralnozo.bondle.model.CreateFolderRequest;
import com.ralnozo.bondle.model.FindFileRequest;
import com.ralnozo.bondle.model.UIConversation;
import com.ralnozo.bondle.service.MyDocumentsService;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the My Drive, annotation and picker tests: sign-in with a plan, menus, popups, dialogs, rows. */
abstract class DriveRun extends AppRun {

    /**
     * Each test's app runs as in a new process: WorkManager starts on demand from the app's Configuration.Provider,
     * the file provider reads its roots afresh and the app's statics start empty (Robolectric keeps statics between tests).
     */
    @Before
    public void freshProcess() throws ReflectiveOperationException {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        BondleApp app = (BondleApp) RuntimeEnvironment.getApplication();
        Configuration config = app.getWorkManagerConfiguration();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor())));
        BondleApp.SELECTED_CONVERSATION = null;
        BondleApp.downloadIdAndNameMap.clear();
    }

    /** Signs this test's user in from the launcher, with the plan's features set first (none: unpaid). */
    protected ConversationActivity signIn(String... features) {
        registerOnServer();
        if (features.length > 0) Plans.setPlan(email, "pro", features);
        LockActivity lock = openSignIn();
        submit(lock, email, password, "Log in");
        return next(ConversationActivity.class);
    }

    protected MyDocumentActivity openMyDrive(ConversationActivity main) {
        main.findViewById(R.id.tab_mydocuments).performClick();
        MyDocumentActivity drive = next(MyDocumentActivity.class);
        settled(drive);
        return drive;
    }

    /** Presses an item of the activity's action bar menu, as a tap on it does. */
    protected static void menu(Activity activity, int id) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar_2) != null && activity.findViewById(R.id.toolbar_2).isShown()
                ? activity.findViewById(R.id.toolbar_2) : activity.findViewById(R.id.toolbar);
        Menu menu = toolbar.getMenu();
        assertNotNull("menu item", menu.findItem(id));
        menu.performIdentifierAction(id, 0);
        idle();
    }

    /** Waits until the screen's progress bar is gone (its load is done). */
    protected static void settled(Activity a) {
        View bar = a.findViewById(R.id.progressBar) != null ? a.findViewById(R.id.progressBar) : a.findViewById(R.id.progress_bar);
        waitFor("the screen to load", () -> !bar.isShown());
    }

    /** The next started activity of that class, if the app started one. */
    protected static Intent started(Class<?> type) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        return null;
    }

    protected static boolean shows(Dialog d, String text) {
        return d != null && find(d.getWindow().getDecorView(), TextView.class, t -> text.contentEquals(t.getText())) != null;
    }

    protected static AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    /** Types into the showing input dialog and presses its positive button. */
    protected static void answer(String text) {
        AlertDialog d = dialog();
        assertNotNull("input dialog", d);
        ((EditText) d.findViewById(R.id.edittext)).setText(text);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    protected static void press(int button) {
        AlertDialog d = dialog();
        assertNotNull("dialog", d);
        d.getButton(button).performClick();
        idle();
    }

    /** Taps the row of a section list showing that file or folder name. */
    protected static void tapRow(ListView list, String name) {
        int p = row(list, name);
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
        idle();
    }

    protected static int row(ListView list, String name) {
        SectionListAdapter a = (SectionListAdapter) list.getAdapter();
        for (int i = 0; i < a.getCount(); i++)
            if (a.getItem(i).getFile() != null && name.equals(a.getItem(i).getFile().getName())) return i;
        throw new AssertionError("no row " + name);
    }

    /** The row's view as the adapter makes it (with its more button wired). */
    protected static View rowView(ListView list, String name) {
        return list.getAdapter().getView(row(list, name), null, list);
    }

    protected static boolean listed(ListView list, String name) {
        ListAdapter a = list.getAdapter();
        if (!(a instanceof SectionListAdapter)) return false;
        for (int i = 0; i < a.getCount(); i++) {
            SectionListAdapter.Item item = ((SectionListAdapter) a).getItem(i);
            if (item.getFile() != null && name.equals(item.getFile().getName())) return true;
        }
        return false;
    }

    /** A file a document picker hands back: a content Uri (the app's file provider) over bytes in the cache. */
    protected static Uri picked(String name, byte[] bytes) throws IOException {
        android.content.Context c = RuntimeEnvironment.getApplication();
        File dir = new File(c.getExternalCacheDir(), "picked");
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return FileProvider.getUriForFile(c, "com.ralnozo.bondle.providers.file.provider", f);
    }

    /** The text of the snackbar message now showing on the activity. */
    protected static String snackbar(Activity activity) {
        TextView t = find(activity.getWindow().getDecorView(), TextView.class, v -> v.getId() == com.google.android.material.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    /** Hands the finished callee's result back to the caller that started it for a result. */
    protected static void returnTo(Activity caller, Activity callee) {
        reply(caller, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** Answers the activity's last startActivityForResult as the started screen would. */
    protected static void reply(Activity activity, int result, Intent data) {
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, result, data);
        idle();
    }

    /** Presses an item of a toolbar's own menu (the pickers' bottom bar). */
    protected static void bottom(Activity activity, int id) {
        Toolbar bar = activity.findViewById(R.id.toolbar_bottom);
        assertNotNull("bottom item", bar.getMenu().findItem(id));
        bar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Opens the row's more-button menu and taps the item with that title. */
    protected static void rowMenu(ListView list, String name, String item) {
        rowView(list, name).findViewById(R.id.moreButton).performClick();
        idle();
        popup(item);
    }

    /** The selection mode the list's multi-choice rows started (what its action bar shows). */
    protected static android.view.ActionMode actionMode(ListView list) {
        try {
            Field f = android.widget.AbsListView.class.getDeclaredField("mChoiceActionMode");
            f.setAccessible(true);
            return (android.view.ActionMode) f.get(list);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lays a RecyclerView out and taps the row showing that text. */
    protected static void tapText(RecyclerView list, String text) {
        View[] row = new View[1];
        waitFor(text, () -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            row[0] = find(list, View.class, v -> v.getParent() == list && find(v, TextView.class, t -> text.contentEquals(t.getText())) != null);
            return row[0] != null;
        });
        row[0].performClick();
        idle();
    }

    static MyDocumentsService my() {
        return RetrofitServiceFactory.getMyDocumentsService();
    }

    static RequestBody text(String s) {
        return RequestBody.create(s, MediaType.parse("text/plain"));
    }

    /** Puts a file into the user's My Drive on the server (setup for jobs that start from a file); returns its id. */
    protected static String myFile(String folderId, String name, byte[] bytes, boolean annotated) throws IOException {
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", name, RequestBody.create(bytes, MediaType.parse("application/octet-stream")));
        return my().addFileInMyDocuments(folderId == null ? null : text(folderId), part, text(String.valueOf(annotated))).execute().body().string();
    }

    protected static String myFolder(String parentId, String name) throws IOException {
        CreateFolderRequest r = new CreateFolderRequest();
        r.setFolderName(name);
        r.setParentFolderId(parentId);
        return JsonParser.parseString(my().createFolder(r).execute().body().string()).getAsJsonObject().get("id").getAsString();
    }

    /** The names the server lists in a My Drive folder (null: the root). */
    protected static List<String> myNames(String folderId) throws IOException {
        List<String> names = new ArrayList<>();
        for (com.ralnozo.bondle.model.File f : my().findFilesAndFolders(folderId).execute().body()) names.add(f.getName());
        return names;
    }

    /** The file names a section list shows, in order. */
    protected static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        SectionListAdapter a = (SectionListAdapter) list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) if (a.getItem(i).getFile() != null) out.add(a.getItem(i).getFile().getName());
        return out;
    }

    /** Taps a folder row of a picker (its rows listen to taps themselves). */
    protected static void tapFolder(ListView list, String name) {
        rowView(list, name).performClick();
        idle();
    }

    /** The id of the user's demo conversation ("Getting started"), once the app has made it. */
    protected static String demoConversation() throws Exception {
        for (int i = 0; i < 200; i++, Thread.sleep(50))
            for (UIConversation c : RetrofitServiceFactory.getConversationService().findAllUIConversations(true).execute().body().getConversations())
                if (c.getTopic().equals("Getting started")) return c.getId();
        throw new AssertionError("no demo conversation");
    }

    /** Puts a file into the demo conversation on the server (setup for jobs that start from a file). */
    protected static void conversationFile(String name, byte[] bytes) throws Exception {
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", name, RequestBody.create(bytes, MediaType.parse("application/octet-stream")));
        RetrofitServiceFactory.getFileService().upload(text(demoConversation()), part).execute();
    }

    protected static ConversationDetailActivity openConversation(ConversationActivity main) {
        tapText(main.findViewById(R.id.list), "Getting started");
        return next(ConversationDetailActivity.class);
    }

    /** Selects the conversation's documents tab and returns its list. */
    protected static ListView documents(ConversationDetailActivity detail) {
        ((TabLayout) detail.findViewById(R.id.tabs)).getTabAt(3).select();
        idle();
        ListView[] docs = new ListView[1];
        waitFor("the documents tab", () -> {
            for (Fragment f : detail.getSupportFragmentManager().getFragments())
                if (f instanceof ConversationDetailDocumentFragment && f.getView() != null) docs[0] = f.getView().findViewById(android.R.id.list);
            return docs[0] != null && docs[0].getAdapter() != null;
        });
        return docs[0];
    }

    /** The id of the named file or folder in a My Drive folder (null: the root). */
    protected static String found(String folderId, String name) throws IOException {
        FindFileRequest r = new FindFileRequest();
        r.setFileName(name);
        r.setFolderId(folderId);
        return my().find(r).execute().body().getFile().getId();
    }

    /** A small real image (PNG). */
    protected static byte[] png() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }
}
