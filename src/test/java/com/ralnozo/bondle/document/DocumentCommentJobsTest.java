/*
 * Robolectric tests of the per-file comments screen reached from a conversation's documents tab.
 * They cover adding, editing, copying and deleting a comment, renaming the file there, the
 * rejection of blank text, the read-only state of an archived file, and the highlighted row when
 * the screen is opened from the conversation feed. Each test seeds files on the server through the
 * DocumentRun steps, opens the screen through the UI, and then checks two things: the on-screen
 * list, read straight from the RecyclerView's adapter, and the server's state through the file
 * service.
 */
package com.ralnozo.bondle.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.conversation.NotesRecyclerViewAdapter;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocumentCommentJobsTest extends DocumentRun {

    /** From the documents tab: tap the file, pick Comments, wait for the list. */
    private DocumentNoteActivity openComments(String name) {
        tapRow(docs(), name);
        popup("Comments");
        DocumentNoteActivity notes = next(DocumentNoteActivity.class);
        // Waiting for the adapter keeps comments() from reading an empty list too early, which
        // would make the later whole-list equality checks race with the load.
        waitFor("the comments", () -> list(notes).getAdapter() != null);
        return notes;
    }

    private static RecyclerView list(DocumentNoteActivity notes) {
        return notes.findViewById(android.R.id.list);
    }

    private static List<String> comments(DocumentNoteActivity notes) {
        List<String> out = new ArrayList<>();
        NotesRecyclerViewAdapter a = (NotesRecyclerViewAdapter) list(notes).getAdapter();
        // With no adapter attached the result is an empty list rather than an exception, so this
        // can be polled inside waitFor conditions from the start.
        for (int i = 0; a != null && i < a.getItemCount(); i++) out.add(a.getItem(i).getComment());
        return out;
    }

    private static void send(DocumentNoteActivity notes, String text) {
        ((EditText) notes.findViewById(R.id.noteTypingEditText)).setText(text);
        View button = notes.findViewById(R.id.addNoteButton);
        // Asserting that the button is enabled turns a disabled button into a test failure instead
        // of a click that does nothing; idle() afterwards lets the click's work run before the
        // caller checks.
        assertTrue("the send button takes taps", button.isEnabled());
        button.performClick();
        idle();
    }

    /** Taps the note at the position and picks an item of the menu the app shows. */
    private static void noteMenu(DocumentNoteActivity notes, int position, String item) {
        RecyclerView list = list(notes);
        // A RecyclerView has no child views until it is measured and laid out; the 1080x1920 box
        // holds the few rows these tests make, and position is a child index, which equals the
        // adapter position only while the list sits at its top.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(position).performClick();
        idle();
        popup(item);
    }

    @Test
    public void job52_addEditCopyDeleteCommentsAndRenameFromTheCommentsScreen() throws Exception {
        openDocuments();
        String id = serverFile("plan.txt", "one", null);
        reloadUntil("plan.txt", true);
        DocumentNoteActivity notes = openComments("plan.txt");
        // A new file has no comments, so the empty view shows the app's no_notes string.
        assertEquals(notes.getString(R.string.no_notes), ((TextView) notes.findViewById(android.R.id.empty)).getText().toString());

        send(notes, "Looks good");
        // The comparison is on the whole list, so a duplicate or leftover comment fails it as well
        // as a missing one.
        waitFor("the new comment", () -> comments(notes).equals(List.of("Looks good")));

        noteMenu(notes, 0, "Edit");
        // The e -> true filter takes the first EditText found in the dialog's view tree, so this
        // relies on the edit dialog holding a single input.
        EditText edit = find(dialog().getWindow().getDecorView(), EditText.class, e -> true);
        assertEquals("Looks good", edit.getText().toString());
        edit.setText("Looks great");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the edited comment", () -> comments(notes).equals(List.of("Looks great")));

        noteMenu(notes, 0, "Copy");
        // The copied text is read back from the first item of the system clipboard's primary clip.
        assertEquals("Looks great", ((ClipboardManager) notes.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        noteMenu(notes, 0, "Delete");
        // Delete asks for confirmation, so the positive button must be pressed before the row can
        // go.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("no comments", () -> comments(notes).isEmpty());
        // Besides the empty list on screen, the server's notes for the file are fetched to show
        // the delete reached it.
        assertTrue(files().getFileNotes(id).execute().body().isEmpty());

        // Rename takes the name without its extension: answering "draft" gives draft.txt, both in
        // the screen title and on the server.
        menu(notes, R.id.rename);
        answer("draft");
        waitFor("the new title", () -> "draft.txt".contentEquals(((TextView) notes.findViewById(R.id.title)).getText()));
        assertEquals("draft.txt", files().findFileDetails(id).execute().body().getName());
    }

    @Test
    public void emptyEditKeepsTheDialogWithTheAppsMessage_andArchivedFilesTakeNoComments() throws Exception {
        openDocuments();
        String id = serverFile("plan.txt", "one", null);
        reloadUntil("plan.txt", true);
        DocumentNoteActivity notes = openComments("plan.txt");
        // A whitespace-only comment is expected to add nothing to the list.
        send(notes, "   ");
        assertTrue(comments(notes).isEmpty());
        send(notes, "First");
        waitFor("the comment", () -> comments(notes).equals(List.of("First")));

        noteMenu(notes, 0, "Edit");
        AlertDialog edit = dialog();
        find(edit.getWindow().getDecorView(), EditText.class, e -> true).setText("");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // An empty edit keeps the dialog open and shows note_should_not_be_empty; shows() matches
        // by substring anywhere in the activity's window.
        assertTrue(edit.isShowing());
        assertTrue(shows(notes, notes.getString(R.string.note_should_not_be_empty)));

        // After the server delete, plan.txt leaves the root listing and shows up under the Archive
        // folder, as the next steps check.
        files().delete(id).execute();
        // Finishing the first comments screen returns to the documents tab before it is reloaded.
        notes.finish();
        reloadUntil("plan.txt", false);
        tapRow(docs(), "Archive");
        waitFor("the archive", () -> row(docs(), "plan.txt") >= 0);
        DocumentNoteActivity archived = openComments("plan.txt");
        // For an archived file the input and send button are gone and the input takes no focus,
        // yet the earlier comment is still listed.
        waitFor("the archived state", () -> archived.findViewById(R.id.noteTypingEditText).getVisibility() == View.GONE);
        assertEquals(View.GONE, archived.findViewById(R.id.addNoteButton).getVisibility());
        assertEquals(List.of("First"), comments(archived));
        assertFalse(archived.findViewById(R.id.noteTypingEditText).isFocusable());
    }
    @Test
    public void aCommentTappedInTheFeedOpensHighlighted() throws Exception {
        openDocuments();
        String id = serverFile("plan.txt", "one", null);
        // The comment is added through the service, not the UI, so the test reaches it only
        // through the conversation feed.
        files().addFileNote(new com.ralnozo.bondle.model.AddDocumentNoteRequest(id, "Please check")).execute();
        ((com.google.android.material.tabs.TabLayout) detail.findViewById(R.id.tabs)).getTabAt(0).select();
        idle();
        // One-element arrays let the waitFor lambda hand back the found list and row index, since
        // a lambda can only capture effectively final locals.
        android.widget.ListView[] feed = new android.widget.ListView[1];
        int[] at = {-1};
        waitFor("the comment in the feed", () -> {
            // The feed list is looked up again on each poll, taking only a resumed fragment that
            // already has its view.
            for (androidx.fragment.app.Fragment f : detail.getSupportFragmentManager().getFragments())
                if (f instanceof com.ralnozo.bondle.conversation.ConversationDetailActivitiesFragment && f.isResumed() && f.getView() != null)
                    feed[0] = f.getView().findViewById(android.R.id.list);
            if (feed[0] == null || feed[0].getAdapter() == null) return false;
            // Every row is scanned for a UnifiedMessage of subtype file_comment; at[0] keeps the
            // last match.
            for (int i = 0; i < feed[0].getAdapter().getCount(); i++)
                if (feed[0].getAdapter().getItem(i) instanceof com.ralnozo.bondle.model.UnifiedMessage
                        && "file_comment".equals(((com.ralnozo.bondle.model.UnifiedMessage) feed[0].getAdapter().getItem(i)).getSubtype())) at[0] = i;
            return at[0] >= 0;
        });
        // performItemClick needs a row view, so one is built from the adapter for that position;
        // the list's item-click listener then runs as a tap would.
        feed[0].performItemClick(feed[0].getAdapter().getView(at[0], null, feed[0]), at[0], feed[0].getAdapter().getItemId(at[0]));
        DocumentNoteActivity notes = next(DocumentNoteActivity.class);
        waitFor("the comments", () -> comments(notes).equals(List.of("Please check")));
        RecyclerView list = list(notes);
        // The list must be measured and laid out before getChildAt(0) returns a row.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // When opened from the feed, the single comment row is expected to carry exactly this
        // ColorDrawable background color.
        assertEquals(0xBBCDDADC, ((android.graphics.drawable.ColorDrawable) list.getChildAt(0).getBackground()).getColor());
    }
}
