/*
 * Robolectric tests of a conversation's Tasks tab and the screens opened from it: filtering and
 * search, completing and reopening, milestones, creating, viewing and editing tasks, attachments
 * and comments. Most tests sign in, some with a plan and features, open the first conversation
 * through TaskRun and seed tasks over REST. They then tap views and check both the screen and the
 * backend's state, read back with serverTask, serverMilestone, attachmentNames or serverNotes.
 * Screens started for a result are finished by the test, and giveBack passes the child's result
 * into the parent before the next check.
 */
package com.ralnozo.bondle.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ListView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import com.ralnozo.bondle.document.ChooseFolderActivity;
import com.ralnozo.bondle.mydocument.SelectFileActivity;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import org.robolectric.shadows.ShadowDialog;
import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.conversation.CreateTaskActivity;
import com.ralnozo.bondle.conversation.EditTaskActivity;
import com.ralnozo.bondle.conversation.TaskNoteActivity;
import com.ralnozo.bondle.model.FileNote;
import com.ralnozo.bondle.conversation.ViewTaskActivity;
import com.ralnozo.bondle.conversation.TaskDueDateActivity;
import com.ralnozo.bondle.model.Task;
import com.ralnozo.bondle.conversation.ConversationDetailActivity;
import com.ralnozo.bondle.conversation.ConversationDetailTaskFragment;
import com.ralnozo.bondle.model.Priority;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest extends TaskRun {

    /**
     * Conversation screen of the running test, set by withTasks or by the test itself; menu and
     * dialog checks read its toolbar and strings.
     */
    private ConversationDetailActivity detail;

    /**
     * Seeds two open tasks (high, then medium) and one completed task, none assigned, in the
     * opened conversation, then returns the loaded Tasks fragment; a null plan signs up with no
     * plan.
     */
    private ConversationDetailTaskFragment withTasks(String plan, String... features) throws Exception {
        detail = openConversation(signIn(plan, features));
        addTask("Write the plan", null, Priority.HIGH);
        addTask("Book a room", "COMPLETED", Priority.LOW);
        addTask("Call the printer", null, Priority.MEDIUM);
        return tasksTab(detail);
    }

    /**
     * Opens the filter popup of the fragment and picks the item whose title contains the given
     * text.
     */
    private void filter(ConversationDetailTaskFragment f, String choice) {
        f.getView().findViewById(R.id.filter_button).performClick();
        clickPopup(choice);
    }

    @Test
    public void job36_conversationTaskList() throws Exception {
        ConversationDetailTaskFragment f = withTasks(null);
        ListView list = f.getView().findViewById(R.id.tasksListView);
        assertEquals(List.of("Write the plan", "Call the printer"), titles(list)); // open ones first
        filter(f, "Completed");
        assertEquals(List.of("Book a room"), titles(list));
        filter(f, "View all");
        // View all shows the completed task too, so all three rows appear.
        assertEquals(3, titles(list).size());

        menu(detail, R.id.action_search);
        SearchView search = (SearchView) ((androidx.appcompat.widget.Toolbar) detail.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // The query matches part of a title, so "printer" keeps only one task.
        search.setQuery("printer", false);
        assertEquals(List.of("Call the printer"), titles(list));

        // by milestone once a template is applied
        applyTemplate("Project");
        // Going to tab 0 and back makes the fragment load again with the template applied; from
        // here the test reads the grouped milestoneListView, not tasksListView.
        f = tasksTab(detail, 0);
        ExpandableListView grouped = f.getView().findViewById(R.id.milestoneListView);
        // header throws an AssertionError when the milestone is missing, so these calls also act
        // as checks.
        header(grouped, "M1 - Plan");
        header(grouped, "M3 - Deliver");
        assertEquals(3, titles(grouped).size()); // the grouped list starts unfiltered
        filter(f, "Open");
        // Completed "Book a room" drops out of the grouped list once Open is chosen.
        assertEquals(List.of("Write the plan", "Call the printer"), titles(grouped));
    }

    @Test
    public void job36_noOpenTaskShowsTheEmptyView() throws Exception {
        detail = openConversation(signIn(null));
        applyTemplate("Project"); // by milestone: every milestone has its own list, here all empty
        ConversationDetailTaskFragment f = tasksTab(detail);
        filter(f, "Open");
        // The shared empty view shows when no milestone has an open task.
        assertEquals(View.VISIBLE, f.getView().findViewById(android.R.id.empty).getVisibility());
    }

    @Test
    public void job37_completeAndReopenTask() throws Exception {
        ConversationDetailTaskFragment f = withTasks(null);
        ListView list = f.getView().findViewById(R.id.tasksListView);
        // Ticking an open task completes it, and the default open view then leaves only "Write the
        // plan".
        row(list, "Call the printer").findViewById(R.id.circle_checkbox).performClick();
        waitFor("the task completed", () -> titles(list).equals(List.of("Write the plan")));
        assertEquals("COMPLETED", serverTask("Call the printer").getStatus());

        filter(f, "Completed");
        // Under the Completed filter, ticking a task reopens it; the backend stores the status
        // REOPENED, not the first open state.
        row(list, "Call the printer").findViewById(R.id.circle_checkbox).performClick();
        waitFor("the task reopened", () -> titles(list).equals(List.of("Book a room")));
        assertEquals("REOPENED", serverTask("Call the printer").getStatus());
    }

    @Test
    public void job38_startAndCompleteMilestone() throws Exception {
        // The pro plan is needed to start a milestone; see milestoneNeedsProPlan.
        detail = openConversation(signIn("pro"));
        addTask("Draft", null, Priority.MEDIUM);
        applyTemplate("Project");
        ConversationDetailTaskFragment f = tasksTab(detail);
        ExpandableListView grouped = f.getView().findViewById(R.id.milestoneListView);
        // a task of a milestone not started can't be ticked
        assertTrue(!row(grouped, "Draft").findViewById(R.id.circle_checkbox).isClickable());

        header(grouped, "M1 - Plan").findViewById(R.id.milestone_lock_button).performClick();
        // The lock button of a milestone not yet started asks to start it.
        assertTrue(dialogText().contains(detail.getString(R.string.start_milestone)));
        press(OK);
        // The supplier can't throw checked exceptions, so the REST failure is rethrown unchecked.
        waitFor("the milestone started", () -> { try { return serverMilestone("Plan").getStartDate() != null; } catch (Exception e) { throw new RuntimeException(e); } });
        // After the start, the list refreshes and the task's checkbox becomes clickable.
        waitFor("the list refreshed", () -> row(grouped, "Draft").findViewById(R.id.circle_checkbox).isClickable());

        header(grouped, "M1 - Plan").findViewById(R.id.milestone_lock_button).performClick();
        // On a started milestone, the same button asks to complete it.
        assertTrue(dialogText().contains(detail.getString(R.string.complete_milestone)));
        press(OK);
        waitFor("the milestone completed", () -> { try { return serverMilestone("Plan").getEndDate() != null; } catch (Exception e) { throw new RuntimeException(e); } });
    }

    @Test
    public void milestoneNeedsProPlan() throws Exception {
        // Without a plan, the milestone lock button shows the plan dialog, and the milestone keeps
        // a null start date.
        detail = openConversation(signIn(null));
        applyTemplate("Project");
        ConversationDetailTaskFragment f = tasksTab(detail);
        header(f.getView().findViewById(R.id.milestoneListView), "M1 - Plan").findViewById(R.id.milestone_lock_button).performClick();
        assertTrue(dialogText().contains(detail.getString(R.string.subscription_plan_title)));
        assertEquals(null, serverMilestone("Plan").getStartDate());
    }

    @Test
    public void job39_addTask() throws Exception {
        // The create action needs a plan that includes the "create_task" feature;
        // createTaskNeedsPlan covers the case with no plan.
        detail = openConversation(signIn("smart", "create_task"));
        ConversationDetailTaskFragment f = tasksTab(detail);
        menu(detail, R.id.action_create_task);
        CreateTaskActivity create = next(CreateTaskActivity.class);
        menu(create, R.id.action_save); // an empty title is refused with the app's message
        shows(create, create.getString(R.string.task_title_empty));
        ((EditText) create.findViewById(R.id.taskTitleEditText)).setText("Order paper");
        ((EditText) create.findViewById(R.id.taskDescriptionEditText)).setText("Two boxes");
        ((RadioButton) create.findViewById(R.id.task_priority_urgent_radio)).setChecked(true);
        create.findViewById(R.id.assignee_button).performClick();
        // The signed-in user's email is the popup item that assigns the task to that user.
        clickPopup(email);

        create.findViewById(R.id.task_due_date_button).performClick();
        TaskDueDateActivity due = next(TaskDueDateActivity.class);
        ((DatePicker) due.findViewById(R.id.next_action_date_picker)).updateDate(2031, 4, 17);
        menu(due, R.id.action_save);
        // The due-date screen finished itself on save, and its result goes back to the create
        // form.
        giveBack(create, due);
        assertEquals("May 17, 2031", ((Button) create.findViewById(R.id.task_due_date_button)).getText().toString());

        menu(create, R.id.action_save);
        waitFor("the task saved", create::isFinishing);
        Task t = serverTask("Order paper");
        assertEquals("Two boxes", t.getDescription());
        assertEquals(Priority.URGENT, t.getPriority());
        assertEquals(BondleApp.USER.getId().toString(), t.getAssignedUserId());
        // The stored instant is read in the task's own time zone, so the calendar day matches what
        // was picked.
        assertEquals("2031-05-17", new org.joda.time.DateTime(t.getDueDate(), org.joda.time.DateTimeZone.forID(t.getDueDateTimeZone())).toLocalDate().toString());
        // Bringing the conversation screen back to the front makes its Tasks tab load the new
        // task.
        backTo(detailCtl);
        ListView list = f.getView().findViewById(R.id.tasksListView);
        waitFor("the new task listed", () -> titles(list).contains("Order paper"));
    }

    @Test
    public void createTaskNeedsPlan() throws Exception {
        detail = openConversation(signIn(null));
        tasksTab(detail);
        menu(detail, R.id.action_create_task);
        // Without a plan, the create action shows the subscription dialog instead of the form.
        assertTrue(dialogText().contains(detail.getString(R.string.subscription_plan_title)));
    }

    @Test
    public void job40_viewTask() throws Exception {
        // "Write the plan" is open, high priority, unassigned and has no due date, which the
        // detail screen must reflect.
        ConversationDetailTaskFragment f = withTasks(null);
        ViewTaskActivity view = viewTask(f.getView().findViewById(R.id.tasksListView), "Write the plan");
        assertEquals("Write the plan", ((TextView) view.findViewById(R.id.title_text)).getText().toString());
        assertEquals(view.getString(R.string.unassigned), ((TextView) view.findViewById(R.id.assignee_text)).getText().toString());
        assertTrue(((RadioButton) view.findViewById(R.id.task_priority_high_radio)).isChecked());
        assertEquals(view.getString(R.string.no_due_date), ((Button) view.findViewById(R.id.task_due_date_button)).getText().toString());
        // The completion date stays hidden while the task is open.
        assertEquals(View.GONE, view.findViewById(R.id.completionDateLayout).getVisibility());
    }

    @Test
    public void job41_editTask() throws Exception {
        detail = openConversation(signIn(null));
        // The template is applied first, so the new task belongs to a milestone and is reached
        // through the grouped list.
        applyTemplate("Project");
        String id = addTask("Draft", null, Priority.LOW);
        ConversationDetailTaskFragment f = tasksTab(detail);
        ViewTaskActivity view = viewTask(f.getView().findViewById(R.id.milestoneListView), "Draft");
        menu(view, R.id.edit_button);
        EditTaskActivity edit = next(EditTaskActivity.class);
        // The form is filled in the background; editing before the title arrives would be
        // overwritten.
        waitFor("the form", () -> "Draft".contentEquals(((EditText) edit.findViewById(R.id.taskTitleEditText)).getText()));
        ((EditText) edit.findViewById(R.id.taskTitleEditText)).setText("");
        menu(edit, R.id.action_save); // an empty title is refused with the app's message
        shows(edit, edit.getString(R.string.task_title_empty));
        ((EditText) edit.findViewById(R.id.taskTitleEditText)).setText("Final draft");
        ((EditText) edit.findViewById(R.id.taskDescriptionEditText)).setText("Ready on Friday");
        ((RadioButton) edit.findViewById(R.id.task_priority_high_radio)).setChecked(true);
        edit.findViewById(R.id.assignee_button).performClick();
        clickPopup(email);
        edit.findViewById(R.id.task_milestone_button).performClick();
        // Picking "Build" moves the task to that milestone.
        clickPopup("Build");
        edit.findViewById(R.id.task_due_date_button).performClick();
        TaskDueDateActivity due = next(TaskDueDateActivity.class);
        ((DatePicker) due.findViewById(R.id.next_action_date_picker)).updateDate(2032, 0, 9);
        menu(due, R.id.action_save);
        giveBack(edit, due);
        edit.findViewById(R.id.task_due_date_button).performClick(); // the picker opens again on the date given back
        // The picker is started again, and its intent must carry the task's time zone.
        assertNotNull(shadowOf(edit).getNextStartedActivityForResult().intent.getStringExtra("timeZoneKey"));
        menu(edit, R.id.action_save);
        waitFor("the task saved", edit::isFinishing);

        Task t = serverTask("Final draft");
        // The same id shows that the task was updated, not created again.
        assertEquals(id, t.getId());
        assertEquals("Ready on Friday", t.getDescription());
        assertEquals(Priority.HIGH, t.getPriority());
        assertEquals(BondleApp.USER.getId().toString(), t.getAssignedUserId());
        // A task's step id is the id of its milestone.
        assertEquals(serverMilestone("Build").getId(), t.getStepId());
        assertEquals("Jan 09, 2032", org.joda.time.format.DateTimeFormat.forPattern("MMM dd, yyyy")
                .print(new org.joda.time.DateTime(t.getDueDate(), org.joda.time.DateTimeZone.forID(t.getDueDateTimeZone()))));

        // The edit result goes back to the detail screen, which must reload and show the new
        // title, milestone and due date.
        giveBack(view, edit);
        waitFor("the detail refreshed", () -> "Final draft".contentEquals(((TextView) view.findViewById(R.id.title_text)).getText()));
        waitFor("the milestone shown", () -> "Build".contentEquals(((TextView) view.findViewById(R.id.milestone_text)).getText()));
        assertEquals("Jan 09, 2032", ((Button) view.findViewById(R.id.task_due_date_button)).getText().toString());
    }

    @Test
    public void job41_taskAttachments() throws Exception {
        detail = openConversation(signIn(null));
        String id = addTask("Draft", null, Priority.LOW);
        MediaType text = MediaType.get("text/plain");
        // notes.txt is uploaded into the conversation's files; the first part carries the
        // conversation id as text.
        RetrofitServiceFactory.getFileService().upload(RequestBody.create(convId, text),
                MultipartBody.Part.createFormData("file", "notes.txt", RequestBody.create("n", text))).execute();
        // drive.txt goes to My Drive, the second source offered by the attachment popup.
        RetrofitServiceFactory.getMyDocumentsService().addFileInMyDocuments(null,
                MultipartBody.Part.createFormData("file", "drive.txt", RequestBody.create("d", text))).execute();
        java.io.File local = new java.io.File(detail.getCacheDir(), "device.txt");
        java.nio.file.Files.writeString(local.toPath(), "from the device");
        // A content uri is needed for the document picker's answer, and it is made through the
        // app's FileProvider authority.
        Uri device = FileProvider.getUriForFile(detail, "com.ralnozo.bondle.providers.file.provider", local);

        ViewTaskActivity view = viewTask(tasksTab(detail).getView().findViewById(R.id.tasksListView), "Draft");
        // Adding an attachment from the detail screen opens the edit screen.
        view.findViewById(R.id.add_attachment).performClick();
        EditTaskActivity edit = next(EditTaskActivity.class);
        // Each round opens the popup, picks a source, chooses a file on the select screen and
        // hands the result back.
        for (String[] from : new String[][]{{"From a conversation", "notes.txt"}, {"From My Drive", "drive.txt"}}) {
            edit.findViewById(R.id.add_attachment).performClick();
            clickPopup(from[0]);
            SelectFileActivity select = next(SelectFileActivity.class);
            pick(select.findViewById(android.R.id.list), from[1]);
            giveBack(edit, select);
        }
        edit.findViewById(R.id.add_attachment).performClick();
        clickPopup("From this device");
        // "From this device" starts the system document picker, and the test answers it with the
        // uri of the local file.
        Intent chooser = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, chooser.getAction());
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(device));
        later(1000);
        // shownAttachments sorts names, so the order of adding doesn't matter.
        assertEquals(List.of("device.txt", "drive.txt", "notes.txt"), shownAttachments(edit.findViewById(R.id.attachmentHolder)));

        menu(edit, R.id.action_save); // the conversation file is linked, the others go to a chosen folder
        // Two rounds, one for each file not already in the conversation (device and drive): each
        // asks for a folder and then shows a dialog to confirm.
        for (int i = 0; i < 2; i++) {
            ChooseFolderActivity folder = next(ChooseFolderActivity.class);
            ((Toolbar) folder.findViewById(R.id.toolbar_bottom)).getMenu().performIdentifierAction(R.id.select, 0);
            giveBack(edit, folder);
            waitFor("the upload dialog", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            press(OK);
        }
        waitFor("the attachments sent", edit::isFinishing);
        // The backend must list all three files on the task after the save.
        assertEquals(List.of("device.txt", "drive.txt", "notes.txt"), attachmentNames(id));
        giveBack(view, edit);
        waitFor("the detail refreshed", () -> shownAttachments(view.findViewById(R.id.attachmentHolder)).size() == 3);

        // detaching
        menu(view, R.id.edit_button);
        EditTaskActivity again = next(EditTaskActivity.class);
        ViewGroup old = again.findViewById(R.id.oldAttachmentHolder);
        waitFor("the linked files", () -> shownAttachments(old).size() == 3);
        // Finds the linked row that shows notes.txt; if there is none, notes stays null and the
        // click below throws.
        View notes = null;
        for (int i = 0; i < old.getChildCount(); i++)
            if (find(old.getChildAt(i), TextView.class, t -> "notes.txt".contentEquals(t.getText())) != null) notes = old.getChildAt(i);
        notes.findViewById(R.id.removeAttachment).performClick();
        // Confirms the detach dialog.
        press(OK);
        waitFor("the file detached", () -> shownAttachments(old).equals(List.of("device.txt", "drive.txt")));
        assertEquals(List.of("device.txt", "drive.txt"), attachmentNames(id));
    }

    /**
     * Comments of a task as the backend returns them, in its order.
     */
    private List<String> serverNotes(String taskId) throws Exception {
        List<String> out = new java.util.ArrayList<>();
        for (FileNote n : RetrofitServiceFactory.getConversationService().getTaskNotes(taskId).execute().body()) out.add(n.getComment());
        return out;
    }

    @Test
    public void job42_taskComments() throws Exception {
        ConversationDetailTaskFragment f = withTasks(null);
        String id = serverTask("Write the plan").getId();
        // In a conversation's list, tapping a title opens a popup with choices such as Comments
        // and Details.
        row(f.getView().findViewById(R.id.tasksListView), "Write the plan").findViewById(R.id.task_title).performClick();
        clickPopup("Comments");
        TaskNoteActivity notes = next(TaskNoteActivity.class);
        ListView list = notes.findViewById(android.R.id.list);
        ((EditText) notes.findViewById(R.id.noteTypingEditText)).setText("First thoughts");
        notes.findViewById(R.id.addNoteButton).performClick();
        // The adapter is set only once comments load, so both the null check and the count are
        // needed.
        waitFor("the comment listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(List.of("First thoughts"), serverNotes(id));

        // Tapping a comment opens a popup with Copy, Edit and Delete.
        rows(list).get(0).performClick();
        clickPopup("Copy");
        ClipboardManager clip = (ClipboardManager) notes.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("First thoughts", clip.getPrimaryClip().getItemAt(0).getText().toString());

        rows(list).get(0).performClick();
        clickPopup("Edit");
        // The edit dialog has a single text field, so the first EditText found is it.
        EditText change = find(dialog().getWindow().getDecorView(), EditText.class, e -> true);
        change.setText("");
        press(OK); // an empty comment is refused with the app's message, the dialog stays
        shows(notes, notes.getString(R.string.note_should_not_be_empty));
        change.setText("Second thoughts");
        press(OK);
        // The list row must show the new text before the backend is checked.
        waitFor("the comment edited", () -> find(rows(list).get(0), TextView.class, t -> "Second thoughts".contentEquals(t.getText())) != null);
        assertEquals(List.of("Second thoughts"), serverNotes(id));

        rows(list).get(0).performClick();
        clickPopup("Delete");
        // Confirms the delete dialog.
        press(OK);
        waitFor("the comment deleted", () -> list.getAdapter().getCount() == 0);
        assertTrue(serverNotes(id).isEmpty());
    }
}
