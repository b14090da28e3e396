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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import com.auth0.android.lock.LockActivity;
import com.ralnozo.bondle.AppRun;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.backend.Main;
import com.ralnozo.bondle.conversation.ConversationActivity;
import com.ralnozo.bondle.conversation.SectionListAdapter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the My Drive, annotation and picker tests: sign-in with a plan, menus, popups, dialogs, rows. */
abstract class DriveRun extends AppRun {

    /** Signs this test's user in from the launcher, with the plan's features set first (none: unpaid). */
    protected ConversationActivity signIn(String... features) {
        registerOnServer();
        if (features.length > 0) Main.store().setPlan(email, "pro", features);
        LockActivity lock = openSignIn();
        submit(lock, email, password, "Log in");
        return next(ConversationActivity.class);
    }

    protected MyDocumentActivity openMyDrive(ConversationActivity main) {
        main.findViewById(R.id.tab_mydocuments).performClick();
        MyDocumentActivity drive = next(MyDocumentActivity.class);
        waitFor("My Drive loaded", () -> !drive.findViewById(R.id.progressBar).isShown());
        return drive;
    }

    /** Presses an item of the activity's action bar menu, as a tap on it does. */
    protected static void menu(Activity activity, int id) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar2) != null && activity.findViewById(R.id.toolbar2).isShown()
                ? activity.findViewById(R.id.toolbar2) : activity.findViewById(R.id.toolbar);
        Menu menu = toolbar.getMenu();
        assertNotNull("menu item", menu.findItem(id));
        menu.performIdentifierAction(id, 0);
    }

    /** Taps the row of the popup menu (or list popup) now showing whose text is the given one. */
    protected static void popup(String title) {
        ListView list = null;
        for (View root : windows()) {
            ListView l = find(root, ListView.class, v -> v.getAdapter() != null && position(v, title) >= 0);
            if (l != null) list = l;
        }
        assertNotNull("popup row " + title, list);
        int p = position(list, title);
        list.performItemClick(list.getAdapter().getView(p, null, list), p, list.getAdapter().getItemId(p));
        idle();
    }

    private static int position(ListView list, String title) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++)
            if (String.valueOf(a.getItem(i)).equals(title)) return i;
        return -1;
    }

    @SuppressWarnings("unchecked")
    private static List<View> windows() {
        try {
            Class<?> g = Class.forName("android.view.WindowManagerGlobal");
            Object global = g.getMethod("getInstance").invoke(null);
            Field f = g.getDeclaredField("mViews");
            f.setAccessible(true);
            return new java.util.ArrayList<>((List<View>) f.get(global));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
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

    /** Lays the list out and taps the row showing that file or folder name. */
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

    /** Answers the activity's last startActivityForResult as the started screen would. */
    protected static void reply(Activity activity, int result, Intent data) {
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, result, data);
        idle();
    }

    static ViewGroup root(Activity a) {
        return (ViewGroup) a.getWindow().getDecorView();
    }

    static AdapterView<?> none() {
        return null;
    }
}
