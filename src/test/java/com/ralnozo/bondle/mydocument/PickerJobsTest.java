package com.ralnozo.bondle.mydocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.backend.Main;
import com.ralnozo.bondle.conversation.ConversationActivity;
import com.ralnozo.bondle.conversation.CreateTaskActivity;
import com.ralnozo.bondle.model.File;
import com.ralnozo.bondle.model.FileDetails;
import com.ralnozo.bondle.model.Milestone;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PickerJobsTest extends DriveRun {

    /** Job 59: copy a conversation file to My Drive, into a folder made in the picker; Back from it goes up one level. */
    @Test
    public void pickAMyDriveFolder() throws Exception {
        ListView docs = planListed("create_folder");
        ChooseFolderActivity picker = createFolderInCopyPicker(docs);
        answer("Inbox");
        settled(picker);
        assertEquals("Inbox", picker.getSupportActionBar().getTitle().toString());
        picker.onBackPressed();
        assertEquals(picker.getString(R.string.my_documents), picker.getSupportActionBar().getTitle().toString());
        ListView folders = picker.findViewById(android.R.id.list);
        waitFor("Inbox listed", () -> listed(folders, "Inbox"));
        tapFolder(folders, "Inbox");
        settled(picker);
        bottom(picker, R.id.select_for_copy_here);
        waitFor("the copy", picker::isFinishing);
        assertEquals(List.of("plan.txt"), myNames(found(null, "Inbox")));
    }

    /** Job 60: move a conversation file into a folder made in the conversation folder picker. */
    @Test
    public void pickAConversationFolder() throws Exception {
        ListView docs = planListed("create_folder");
        rowMenu(docs, "plan.txt", "Move");
        com.ralnozo.bondle.document.ChooseFolderActivity picker = next(com.ralnozo.bondle.document.ChooseFolderActivity.class);
        ListView folders = picker.findViewById(android.R.id.list);
        waitFor("the picker", () -> listed(folders, "Move to the home folder"));
        tapFolder(folders, "Create folder");
        answer("Drafts");
        waitFor("the new folder", () -> listed(folders, "Drafts"));
        tapFolder(folders, "Drafts");
        settled(picker);
        bottom(picker, R.id.move_here);
        waitFor("the move", picker::isFinishing);
        assertEquals(List.of("plan.txt"), conversationNames(folderId(null, "Drafts")));
    }

    /** Creating a folder in a picker is behind the create_folder plan: the unpaid user gets the upgrade dialog. */
    @Test
    public void pickerCreateFolderIsBehindThePlan() throws Exception {
        ListView docs = planListed();
        ChooseFolderActivity picker = createFolderInCopyPicker(docs);
        assertTrue(shows(dialog(), picker.getString(R.string.subscription_plan_title)));
    }

    /** Job 61: attach a My Drive file to a new task; saving asks for the conversation folder to copy it into. */
    @Test
    public void pickAFileForATaskAttachment() throws Exception {
        ConversationActivity main = signIn("create_task");
        myFile(myFolder(null, "Docs"), "spec.txt", "spec".getBytes(), false);
        CreateTaskActivity create = newTaskAttaching(main, "Review the spec", "From My Drive");
        SelectFileActivity select = next(SelectFileActivity.class);
        ListView files = select.findViewById(android.R.id.list);
        waitFor("Docs", () -> listed(files, "Docs"));
        tapRow(files, "Docs");
        waitFor("spec.txt", () -> listed(files, "spec.txt"));
        tapRow(files, "spec.txt");
        assertTrue(select.isFinishing());
        returnTo(create, select);

        menu(create, R.id.action_save);
        com.ralnozo.bondle.document.ChooseFolderActivity where = next(com.ralnozo.bondle.document.ChooseFolderActivity.class);
        settled(where);
        bottom(where, R.id.select);
        returnTo(create, where);
        waitFor("the comment dialog", () -> shows(dialog(), create.getString(R.string.copy_) + "spec.txt"));
        answer("");
        waitFor("the task saved", create::isFinishing);
        assertEquals(List.of("spec.txt"), attachments("Review the spec"));
    }

    /** The file picker over a conversation lists that conversation's files (a search before they load changes nothing); the picked one is linked to the task. */
    @Test
    public void pickAConversationFileForATask() throws Exception {
        ConversationActivity main = signIn("create_task");
        conversationFile("notes.txt", "notes".getBytes());
        CreateTaskActivity create = newTaskAttaching(main, "Read the notes", "From a conversation");
        SelectFileActivity select;
        synchronized (Main.store()) { // the backend answers nothing meanwhile: a search before the list has loaded
            select = next(SelectFileActivity.class);
            menu(select, R.id.action_search);
            ((SearchView) ((Toolbar) select.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView()).setQuery("notes", false);
        }
        ListView files = select.findViewById(android.R.id.list);
        waitFor("notes.txt", () -> listed(files, "notes.txt"));
        tapRow(files, "notes.txt");
        returnTo(create, select);
        menu(create, R.id.action_save);
        waitFor("the task saved", create::isFinishing);
        assertEquals(List.of("notes.txt"), attachments("Read the notes"));
    }

    /** Signs in with the given plan features and lists the conversation's new file plan.txt on its documents tab. */
    private ListView planListed(String... features) throws Exception {
        ConversationActivity main = signIn(features);
        conversationFile("plan.txt", "plan".getBytes());
        ListView docs = documents(openConversation(main));
        waitFor("plan.txt", () -> listed(docs, "plan.txt"));
        return docs;
    }

    /** Copies plan.txt to My Drive from its row menu and taps "Create folder" in the picker that opens. */
    private static ChooseFolderActivity createFolderInCopyPicker(ListView docs) {
        rowMenu(docs, "plan.txt", "Copy to My Drive");
        ChooseFolderActivity picker = next(ChooseFolderActivity.class);
        ListView folders = picker.findViewById(android.R.id.list);
        waitFor("the picker", () -> listed(folders, "Create folder"));
        tapFolder(folders, "Create folder");
        return picker;
    }

    /** Starts a task with the given title in the open conversation and adds an attachment from the given source. */
    private static CreateTaskActivity newTaskAttaching(ConversationActivity main, String title, String source) {
        menu(openConversation(main), R.id.action_create_task);
        CreateTaskActivity create = next(CreateTaskActivity.class);
        ((EditText) create.findViewById(R.id.taskTitleEditText)).setText(title);
        create.findViewById(R.id.add_attachment).performClick();
        idle();
        popup(source);
        return create;
    }

    private static String folderId(String parent, String name) throws Exception {
        for (File f : RetrofitServiceFactory.getFileService().findFilesAndFoldersByConversationId(BondleApp.SELECTED_CONVERSATION.getId(), parent).execute().body())
            if (f.getName().equals(name)) return f.getId();
        throw new AssertionError("no " + name);
    }

    private static List<String> conversationNames(String folderId) throws Exception {
        List<String> out = new ArrayList<>();
        for (File f : RetrofitServiceFactory.getFileService().findFilesAndFoldersByConversationId(BondleApp.SELECTED_CONVERSATION.getId(), folderId).execute().body())
            out.add(f.getName());
        return out;
    }

    /** The names of the files attached to the conversation's task with that title. */
    private static List<String> attachments(String title) throws Exception {
        List<String> out = new ArrayList<>();
        for (Milestone m : RetrofitServiceFactory.getConversationService().findMilestonesByConversationId(BondleApp.SELECTED_CONVERSATION.getId()).execute().body())
            for (com.ralnozo.bondle.model.Task t : m.getTasks())
                if (t.getTitle().equals(title))
                    for (FileDetails f : RetrofitServiceFactory.getFileService().getAttachments(t.getId()).execute().body()) out.add(f.getName());
        return out;
    }
}
