/*
 * Tests the personal notes screen and the audit history screen, both opened from the conversation
 * screen's menu. notes() opens the notes screen and waits for its list. add() types and sends a
 * note, then waits for the row count to grow. shown() and server() read the notes from the screen
 * and from the server, so each change is checked in both places. noteMenu() taps a note and picks
 * from the popup it opens.
 */
package com.ralnozo.bondle.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.model.AuditLogType;
import com.ralnozo.bondle.model.ConversationLog;
import com.ralnozo.bondle.model.ConversationNote;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 27 (personal notes) and 28 (audit history), both opened from the conversation screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class NotesJobsTest extends DetailRun {

    private ConversationNoteActivity notes() {
        open(null);
        menu(R.id.action_personal_notes);
        ConversationNoteActivity n = next(ConversationNoteActivity.class);
        waitFor("the notes", () -> n.binding.list.getAdapter() != null);
        return n;
    }

    private static void add(ConversationNoteActivity n, String text) {
        // The count before sending lets the wait detect the new row, whatever the list held.
        int before = n.binding.list.getAdapter().getCount();
        n.binding.noteTypingEditText.setText(text);
        n.binding.addNoteButton.performClick();
        waitFor("the note", () -> n.binding.list.getAdapter().getCount() > before);
    }

    private static List<String> shown(ConversationNoteActivity n) {
        List<String> out = new ArrayList<>();
        // Each adapter item is a ConversationNote; only its comment text is compared.
        for (int i = 0; i < n.binding.list.getAdapter().getCount(); i++) out.add(((ConversationNote) n.binding.list.getAdapter().getItem(i)).getComment());
        return out;
    }

    private List<String> server() throws Exception {
        return api().listNotes(convId).execute().body().stream().map(ConversationNote::getComment).collect(Collectors.toList());
    }

    /** Taps a note and picks an item of the menu it shows. */
    private static void noteMenu(ConversationNoteActivity n, String note, String item) {
        ListView list = n.binding.list;
        // The position comes from the shown texts, so the note must be on screen; a missing note
        // gives -1.
        int p = shown(n).indexOf(note);
        list.performItemClick(rowView(list, p), p, p);
        popup(item);
    }

    private static EditText dialogField() {
        return find(dialog().getWindow().getDecorView(), EditText.class, e -> true);
    }

    @Test
    public void personalNotes() throws Exception {
        ConversationNoteActivity n = notes();
        // Before any note is added, the empty view shows the no-notes text.
        assertEquals(n.getString(R.string.no_conversation_notes), n.binding.empty.getText().toString());
        add(n, "Call the printer");
        add(n, "Book the venue");
        // The server lists notes in the order they were added.
        assertEquals(List.of("Call the printer", "Book the venue"), server());
        assertEquals("", n.binding.noteTypingEditText.getText().toString());

        ((Toolbar) n.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        // Opening the search starts a reload behind a dialog; the query waits until that dialog
        // has closed.
        waitFor("the reload that opening the search starts", () -> !ShadowDialog.getLatestDialog().isShowing());
        SearchView search = (SearchView) ((Toolbar) n.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // Passing false filters without submitting; an empty query below brings back all notes.
        search.setQuery("venue", false);
        waitFor("the search result", () -> shown(n).equals(List.of("Book the venue")));
        search.setQuery("", false);
        waitFor("all notes", () -> shown(n).size() == 2);

        noteMenu(n, "Call the printer", "Edit");
        dialogField().setText("Call the printer today");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("the edited note", () -> shown(n).contains("Call the printer today"));
        assertTrue(server().contains("Call the printer today"));

        noteMenu(n, "Book the venue", "Delete");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("the deleted note", () -> shown(n).size() == 1);
        assertEquals(List.of("Call the printer today"), server());
    }

    @Test
    public void emptyNotesAreNotSaved() throws Exception {
        ConversationNoteActivity n = notes();
        n.binding.noteTypingEditText.setText("");
        n.binding.addNoteButton.performClick();
        idle();
        add(n, "Call the printer");
        noteMenu(n, "Call the printer", "Edit");
        dialogField().setText("");
        // The button is clicked directly, so the test can see that the dialog stays open after the
        // empty edit is refused.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue("the edit dialog stays", dialog().isShowing());
        TextView bar = find(n.getWindow().getDecorView(), TextView.class, v -> v.getId() == com.google.android.material.R.id.snackbar_text);
        assertEquals(n.getString(R.string.note_should_not_be_empty), bar.getText().toString());
        assertEquals(List.of("Call the printer"), server());
    }

    @Test
    public void auditHistory() throws Exception {
        open(null);
        // Renaming the conversation writes an audit entry for the history to show.
        menu(R.id.action_edit_topic_name);
        ((EditText) dialog().findViewById(R.id.edittext)).setText("Kick-off");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("the new name", () -> "Kick-off".contentEquals(detail.getSupportActionBar().getTitle()));
        menu(R.id.action_audit);
        ConversationAuditActivity audit = next(ConversationAuditActivity.class);
        ExpandableListView logs = audit.findViewById(R.id.conversation_audit_log_list);
        waitFor("the history", () -> logs.getExpandableListAdapter() != null);
        ExpandableListAdapter a = logs.getExpandableListAdapter();
        List<AuditLogType> types = new ArrayList<>();
        for (int i = 0; i < a.getGroupCount(); i++) types.add(((ConversationLog) a.getGroup(i)).getAuditLogType());
        // The newest entry comes first, so the rename heads the list, and the conversation's
        // creation is further down.
        assertEquals(AuditLogType.EDIT_CONVERSATION_NAME, types.get(0));
        assertTrue(types.contains(AuditLogType.CREATE_CONVERSATION));
        // A rename entry's child row reads old name, arrow, new name.
        View child = a.getChildView(0, 0, true, null, new LinearLayout(audit));
        assertEquals("Getting started → Kick-off", ((TextView) child.findViewById(R.id.conversation_audit_log_detail)).getText().toString());

        // each pull adds the next 20 of the newest entries, none skipped
        for (int i = 0; i < 100; i++) {
            get(api().editConversationName(convId, "Name " + i));
            Thread.sleep(2); // entries are told apart by their time
        }
        ConversationDetailAuditHistoryFragment history = (ConversationDetailAuditHistoryFragment) audit.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        int before = a.getGroupCount();
        // After the first pull the list holds before + 40 groups, after the second before + 60.
        for (int pulled : new int[] {40, 60}) {
            history.onRefresh();
            waitFor(pulled + " new entries", () -> logs.getExpandableListAdapter().getGroupCount() == before + pulled);
        }
    }
}
