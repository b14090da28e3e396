/*
 * Edits an existing task in a conversation and attaches files to it. On creation it takes the task
 * and conversation from app-wide selections. It then fetches participants, milestones (only when
 * the conversation has an applied template) and the task's current attachments, and fills the form
 * as each fetch returns. Attachments already on the task are shown separately and can be detached
 * at once with a server call, while newly picked files gather in the attachments list. Saving
 * sends an update request first; only after it succeeds are the pending attachments uploaded,
 * copied or linked one at a time from the head of the list, with a folder chooser round trip in
 * between when needed, and the activity finishes with RESULT_OK once the list is empty.
 */
package com.ralnozo.bondle.conversation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.common.BaseAppCompatActivity;
import com.ralnozo.bondle.databinding.ActivityEditTaskBinding;
import com.ralnozo.bondle.document.ChooseFolderActivity;
import com.ralnozo.bondle.model.FileDetails;
import com.ralnozo.bondle.model.LinkDocumentToTaskRequest;
import com.ralnozo.bondle.model.Milestone;
import com.ralnozo.bondle.model.Participant;
import com.ralnozo.bondle.model.Priority;
import com.ralnozo.bondle.model.Task;
import com.ralnozo.bondle.model.UIConversation;
import com.ralnozo.bondle.model.UpdateTaskRequest;
import com.ralnozo.bondle.mydocument.SelectFileActivity;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.utils.TaskAttachmentUploadHelper;
import com.ralnozo.bondle.utils.Utils;
import com.ralnozo.bondle.view.CustomFontTextView;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditTaskActivity extends BaseAppCompatActivity {
    private ActivityEditTaskBinding binding;
    /**
     * Request codes for the system document picker, the drive file picker and the conversation
     * file picker; onActivityResult tells the results apart by these values, together with 10004
     * for the folder chooser and 20001 for the due-date screen.
     */
    public static final int REQUEST_CHOOSER = 1234;
    public static final int SELECT_FILE = 1235;
    public static final int SELECT_FILE_FROM_CONVERSATION = 1236;
    private List<Participant> participants;
    private Participant selectedParticipant;
    private List<Milestone> milestones;
    private Milestone selectedMilestone;
    /**
     * dueDate holds the date string sent to the server, dueDateTime the epoch milliseconds, and
     * timeZoneId and timeZone the zone; saveTask sends the date only when both dueDate and
     * timeZoneId are non-empty.
     */
    private String dueDate;
    private Long dueDateTime;
    private String timeZoneId;
    private TimeZone timeZone;
    private Task task;
    private UIConversation conversation;
    /**
     * New attachments chosen in this screen and not yet on the server. They are processed in order
     * from index 0 after a successful save, and each entry is removed once it has been handled.
     */
    private ArrayList<CreateTaskActivity.Attachment> attachments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityEditTaskBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.taskDueDateButton.setOnClickListener(
                (view) -> {
                    this.showDueDate(view);
                }
        );
        binding.assigneeButton.setOnClickListener(
                (view) -> {
                    this.showAssigneeMenu(view);
                }
        );

        binding.taskMilestoneButton.setOnClickListener(
                (v) -> {
                    this.showMilestonesMenu(v);
                }
        );

        Toolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setTitle(R.string.update_task);
        setSupportActionBar(myToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

        }
        // The task and conversation come from static fields on BondleApp, so they must be set
        // before this activity starts; task is used without a null check throughout.
        conversation = BondleApp.SELECTED_CONVERSATION;
        task = BondleApp.SELECTED_TASK;
        // populateParticipants and populateMilestones each call populateTaskForm when they return,
        // so the form can be filled twice; the second pass can then match the assignee or
        // milestone whose list arrived later.
        populateParticipants();
        // Without an applied template the milestone row is hidden and milestones stays null, so
        // populateTaskForm skips milestone matching.
        if(conversation.getAppliedTemplateId() != null){
            populateMilestones();
        }else{
            binding.taskMilestoneLayout.setVisibility(View.GONE);
        }

        Utils.showKeyboard(this);
        binding.addAttachment.setOnClickListener((v) -> {
            showAttachmentOptions();
        });


        // Loads the attachments already linked on the server; the list is reloaded the same way
        // after each detach.
        loadTaskAttachments();

    }

    /**
     * Fetches the task's server-side attachments by task id and hands a successful body to
     * addAttachments; an error status or a network failure only shows a toast and leaves the shown
     * list as it was.
     */
    void loadTaskAttachments(){
        RetrofitServiceFactory.getFileService().getAttachments(task.getId().toString()).enqueue(new Callback<ArrayList<FileDetails>>() {
            @Override
            public void onResponse(Call<ArrayList<FileDetails>> call, Response<ArrayList<FileDetails>> response) {
                if( response.isSuccessful()){
                    addAttachments(response.body());
                }else{
                    Toast.makeText(EditTaskActivity.this,R.string.error_when_fetching_attachments,Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<FileDetails>> call, Throwable t) {
                Toast.makeText(EditTaskActivity.this,R.string.error_when_fetching_attachments,Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Rebuilds the existing-attachments section from scratch: the header is visible only for a
     * non-empty list, old rows are removed, and each file gets a row with an icon chosen from its
     * extension, its name and a remove button, followed by a separator view.
     */
    void addAttachments(ArrayList<FileDetails> attachments){
        if(attachments.size() >0){
            binding.attachmentHolderHeader.setVisibility(View.VISIBLE);
        }else{
            binding.attachmentHolderHeader.setVisibility(View.GONE);
        }

        binding.oldAttachmentHolder.removeAllViews();

        for(int i=0;i< attachments.size();i++){
            View view  = LayoutInflater.from(this).inflate(R.layout.task_attachment,binding.oldAttachmentHolder,false);
            // Held in a per-iteration local so each remove button's lambda detaches its own file.
            FileDetails finalItem = attachments.get(i);
            ((ImageView)view.findViewById(R.id.fileIcon)).setImageResource(Utils.getFileIcon(attachments.get(i).getExtension()));
            ((ImageButton)view.findViewById(R.id.removeAttachment)).setOnClickListener(
                    (v) -> {
                        unlinkDocument(finalItem);
                    }
            );
            ((CustomFontTextView)view.findViewById(R.id.document_item_name)).setText(attachments.get(i).getName());

            binding.oldAttachmentHolder.addView(view);
            view  = LayoutInflater.from(this).inflate(R.layout.separator,binding.oldAttachmentHolder,false);
            binding.oldAttachmentHolder.addView(view);
        }
    }


    /**
     * Asks for confirmation before detaching; the message is the detach_description string with
     * the file name formatted into it. Only the positive button goes on to the server call.
     */
    private void unlinkDocument(FileDetails doc) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.detach));
        builder.setMessage(String.format(getString(R.string.detach_description), doc.getName()));
        // add the buttons
        builder.setNegativeButton(R.string.cancel,
                (dialog, which) -> {
                    dialog.cancel();
                });
        builder.setPositiveButton(R.string.detach,
                (dialog, which) -> {
                    dialog.cancel();
                    processUnlinkDocument(doc);

                });

        // create and show the dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Sends an unlink request with the task id and file id while a non-cancelable progress dialog
     * blocks input; the dialog is dismissed in both callbacks. On success the attachment list is
     * fetched again rather than edited locally.
     */
    private void processUnlinkDocument(FileDetails doc) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.processing));
        dialog.setCancelable(false);
        dialog.show();
       LinkDocumentToTaskRequest request = new LinkDocumentToTaskRequest();
       request.setTaskId(task.getId().toString());
       request.setFileId(doc.getId());
       RetrofitServiceFactory.getFileService().unlinkDocumentFromTask(request).enqueue(new Callback<LinkDocumentToTaskRequest>() {
           @Override
           public void onResponse(Call<LinkDocumentToTaskRequest> call, Response<LinkDocumentToTaskRequest> response) {
               dialog.dismiss();
               if( response.isSuccessful()){
                   loadTaskAttachments();
               }else{
                   // Server error responses are passed to Utils.handleError; if reading the
                   // response throws IOException, a long error message with the exception text is
                   // shown on the coordinator layout instead.
                   try {
                       Utils.handleError(EditTaskActivity.this,response);
                   } catch (IOException e) {
                       Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_when_detaching_document) + e.getMessage());
                   }
               }
           }

           @Override
           public void onFailure(Call<LinkDocumentToTaskRequest> call, Throwable t) {
            Utils.showLongErrorMessage(binding.coordinatorLayout,getString(R.string.failure_when_detaching_document)+t.getMessage());
            dialog.dismiss();
           }
       });
    }

    /**
     * Offers three sources anchored on the add button: a file from this conversation
     * (SelectFileActivity gets the conversation id), a file from SelectFileActivity without a
     * conversation id, or any other menu item, which opens the system document picker. Each source
     * returns through onActivityResult under its own request code.
     */
    void showAttachmentOptions() {
        PopupMenu popup = new PopupMenu(this, binding.addAttachment);
        Menu menu = popup.getMenu();
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.add_attachment, menu);
        popup.setOnMenuItemClickListener((item) -> {

            if (item.getItemId() == R.id.from_my_conversation) {
                Intent intent = new Intent(this, SelectFileActivity.class);
                intent.putExtra("conversation_id", conversation.getId());
                startActivityForResult(intent, SELECT_FILE_FROM_CONVERSATION);
            } else if (item.getItemId() == R.id.from_my_drive) {
                Intent intent = new Intent(this, SelectFileActivity.class);
                startActivityForResult(intent, SELECT_FILE);
            } else {
                pickFile();

            }
            return true;
        });
        popup.show();
    }

    /**
     * Launches a system activity to pick a doc item
     */
    void pickFile() {
        // The onActivityResult() override contains subsequent code

        Intent chooseFile = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
        chooseFile.setType("*/*");
        startActivityForResult(chooseFile, REQUEST_CHOOSER);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Passing 0 for both animations shows this screen without a transition each time it
        // resumes.
        overridePendingTransition(0,0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the create-task menu; its action_save item triggers saveTask.
        getMenuInflater().inflate(R.menu.create_task_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            // Every item, including save after it has run, is still passed on to the superclass.
            saveTask();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts with an empty list, so an error status keeps it empty but non-null; the request uses
     * the conversation id, or the task's conversation id when no conversation is selected. On
     * success or failure the progress bar is hidden and the form refilled.
     */
    private void populateMilestones() {
        binding.progressBar.setVisibility(View.VISIBLE);
        milestones = new ArrayList<>();
        String cid;
        if(conversation != null){
            cid = conversation.getId();
        }else{
            cid = task.getConversationId().toString();
        }
        RetrofitServiceFactory.getConversationService().findMilestonesByConversationId(cid).enqueue(new Callback<List<Milestone>>() {
            @Override
            public void onResponse(Call<List<Milestone>> call, Response<List<Milestone>> response) {
                if(response.isSuccessful()){
                    milestones = response.body();
                }
                binding.progressBar.setVisibility(View.GONE);
                populateTaskForm();
            }

            @Override
            public void onFailure(Call<List<Milestone>> call, Throwable t) {
                binding.progressBar.setVisibility(View.GONE);
                populateTaskForm();
            }
        });
    }

    /**
     * Same pattern as populateMilestones for the participant list: on failure or an error status,
     * participants stays the empty list created here, so the assignee menu then offers only the
     * unassigned entry.
     */
    private void populateParticipants() {
        binding.progressBar.setVisibility(View.VISIBLE);
        participants = new ArrayList<>();
        String cid;
        if(conversation != null){
            cid = conversation.getId();
        }else{
            cid = task.getConversationId().toString();
        }
        RetrofitServiceFactory.getConversationService().listParticipant(cid).enqueue(new Callback<List<Participant>>() {
            @Override
            public void onResponse(Call<List<Participant>> call, Response<List<Participant>> response) {
                if(response.isSuccessful()){
                    participants = response.body();
                }
                binding.progressBar.setVisibility(View.GONE);
                populateTaskForm();
            }

            @Override
            public void onFailure(Call<List<Participant>> call, Throwable t) {
                binding.progressBar.setVisibility(View.GONE);
                populateTaskForm();
            }
        });
    }

    /**
     * Copies the task into the form. The title is always set and the description only when
     * present. Assignee and milestone are matched by id against whatever list has arrived, and a
     * match also sets selectedParticipant or selectedMilestone so an unchanged save keeps them.
     */
    private void populateTaskForm() {
       binding.taskTitleEditText.setText(task.getTitle());
       if(task.getDescription() != null){
           binding.taskDescriptionEditText.setText(task.getDescription());

       }
        if(task.getAssignedUserId() != null && participants != null){
            for(Participant p : participants){
                // Participant user ids are strings while the task holds an id object, so the
                // comparison goes through toString. The label is "First Last <email>" when both
                // names exist, else the email alone.
                if(p.getUserId().equals(task.getAssignedUserId().toString())){
                    selectedParticipant = p;
                    String assignee;
                    if (p.getFirstName() != null && p.getLastName() != null) {
                        assignee = p.getFirstName() + " " + p.getLastName();
                        assignee += " <" + p.getEmailAddress() + ">";
                    } else {
                        assignee = p.getEmailAddress();
                    }
                    binding.assigneeButton.setText(assignee);
                }
            }
        }
        if(task.getStepId() != null && milestones != null){
            for(Milestone m : milestones){
                if(task.getStepId().equals(m.getId())){
                    selectedMilestone = m;
                    binding.taskMilestoneButton.setText(m.getName());
                }
            }
        }

        // Checks the radio button matching the stored priority; a value outside these four cases
        // leaves the radios unchanged.
        switch (task.getPriority()){
            case LOW:
                binding.taskPriorityLowRadio.setChecked(true);
                break;
            case MEDIUM:
                binding.taskPriorityMediumRadio.setChecked(true);
                break;

            case HIGH:
                binding.taskPriorityHighRadio.setChecked(true);
                break;
            case URGENT:
                binding.taskPriorityUrgentRadio.setChecked(true);
                break;
        }
        // A due date of 0 is treated as unset, the same as null.
        if(task.getDueDate() != null && task.getDueDate()!=0){
            dueDateTime = task.getDueDate();
            timeZoneId = task.getDueDateTimeZone();
            if (timeZoneId != null) {
                timeZone = TimeZone.getTimeZone(timeZoneId);
            } else {
                timeZone = TimeZone.getDefault();
            }

            DateTimeZone dateTimeZone = DateTimeZone.forTimeZone(timeZone);
            DateTime dateTime = new DateTime(dueDateTime, dateTimeZone);
            // The pattern prints the due instant's calendar day in the task's zone with a literal
            // T12:00:00 time, followed by the zone offset in +hh:mm form, so the stored dueDate
            // always names noon of that day; the display pattern gives a short month name, the day
            // and the year.
            DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'12:00:00ZZ");
            DateTimeFormatter dateTimeFormatterDisplay = DateTimeFormat.forPattern("MMM dd, yyyy");
            dueDate = dateTimeFormatter.print(dateTime);
            String displayableDate = dateTimeFormatterDisplay.print(dateTime);
            binding.taskDueDateButton.setText(displayableDate);
        }
    }

    /**
     * Builds the milestone choices each time the menu opens. Item id -1 is "no milestone"; other
     * items use the milestone's index in the list as id, so the click handler can fetch it back
     * with milestones.get.
     */
    private void showMilestonesMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.setOnMenuItemClickListener((item) -> {

            if (item.getItemId() == -1) {
                selectedMilestone = null;
                binding.taskMilestoneButton.setText(R.string.no_milestone);
            } else {
                selectedMilestone = milestones.get(item.getItemId());
                binding.taskMilestoneButton.setText(item.getTitle());
                Logger.d("Selected: " + selectedMilestone.getName());
            }
            return true;
        });
        popup.getMenu().add(0, -1, 0, getString(R.string.no_milestone));
        // Dummy milestones are left out, but the loop index is still used as id, so ids can skip
        // values: with milestones [A, dummy, B] the menu holds ids -1, 0 and 2, and picking id 2
        // selects B.
        for (int i = 0; i < milestones.size(); i++) {
            Milestone m = milestones.get(i);
            if (m.getDummy() == false) {
                popup.getMenu().add(0, i, 0, m.getName());
            }
        }
        popup.show();
    }

    /**
     * Same scheme as the milestone menu: id -1 clears the assignee, and any other id is the
     * participant's index. Clearing only sets selectedParticipant to null, so saveTask then leaves
     * the assigned user out of the request.
     */
    private void showAssigneeMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.setOnMenuItemClickListener((item) -> {

            if (item.getItemId() == -1) {
                selectedParticipant = null;
                binding.assigneeButton.setText(R.string.unassigned);
            } else {
                selectedParticipant = participants.get(item.getItemId());
                binding.assigneeButton.setText(item.getTitle());
                Logger.d("Selected: " + selectedParticipant.getEmailAddress());
            }
            return true;
        });
        popup.getMenu().add(0, -1, 0, getString(R.string.unassigned));
        for (int i = 0; i < participants.size(); i++) {
            Participant p = participants.get(i);
            String assignee;
            if (p.getFirstName() != null && p.getLastName() != null) {
                assignee = p.getFirstName() + " " + p.getLastName();
                assignee += " <" + p.getEmailAddress() + ">";
            } else {
                assignee = p.getEmailAddress();
            }
            popup.getMenu().add(0, i, 0, assignee);
        }
        popup.show();
    }

    /**
     * Opens the due-date screen, passing the current milliseconds and zone id when a date is set;
     * the result comes back under request code 20001 and is applied by setDueDate.
     */
    private void showDueDate(View v) {
        Intent intent = new Intent(this, TaskDueDateActivity.class);
        if (dueDateTime != null) {
            intent.putExtra("dueDateTimeKey", dueDateTime);
            intent.putExtra("timeZoneKey", timeZone.getID());
        }
        startActivityForResult(intent, 20001);
    }



    /**
     * Displays the selected attachments.
     */
    void showAttachmentInfo() {
        // Initially hide the attachment info
        // When a doc is selected, display the doc

        if (attachments.size() == 0) {
            // The section is hidden only for an empty list; it is made visible below whenever a
            // row with a URI or a file id is drawn.
            binding.attachmentInfo.setVisibility(View.GONE);
        }
        // Rows are rebuilt from the whole list each time, so the indexes used as tags always match
        // the current positions.
        binding.attachmentHolder.removeAllViews();

        for (int i = 0; i < attachments.size(); i++) {
            String name = attachments.get(i).fileName;
            String fileId = attachments.get(i).fileId;
            View item = LayoutInflater.from(this).inflate(R.layout.task_attachment, binding.attachmentHolder, false);
            ImageView fileIcon = item.findViewById(R.id.fileIcon);
            CustomFontTextView docItemName = item.findViewById(R.id.document_item_name);
            View removeAttachment = item.findViewById(R.id.removeAttachment);
            // The row's position is stored as a string tag. Removing deletes that entry and
            // redraws the list, renumbering the rest: removing tag "1" out of three rows leaves
            // two rows tagged "0" and "1".
            removeAttachment.setTag("" + i);
            item.findViewById(R.id.removeAttachment).setOnClickListener((v) -> {
                String pos = (String) v.getTag();
                if (pos != null) {
                    int index = Integer.parseInt(pos);
                    attachments.remove(index);
                    showAttachmentInfo();

                }
            });
            // Files from the system picker carry a URI, while files from SelectFileActivity carry
            // only a file id. Both get the same name and icon handling, and an entry with neither
            // is still added with its inflated row unchanged.
            if (attachments.get(i).attachmentUri != null) {
                if (name.contains(".")) {
                    // The extension is everything after the last dot, so "report.final.pdf" gives
                    // "pdf". A name with no dot passes an empty extension.
                    fileIcon.setImageResource(Utils.getFileIcon(name.substring(name.lastIndexOf(".") + 1)));

                } else {
                    fileIcon.setImageResource(Utils.getFileIcon(""));
                }

                docItemName.setText(name);
                binding.attachmentInfo.setVisibility(View.VISIBLE);
            } else if (fileId != null) {
                docItemName.setText(name);
                binding.attachmentInfo.setVisibility(View.VISIBLE);
                if (name.contains(".")) {
                    fileIcon.setImageResource(Utils.getFileIcon(name.substring(name.lastIndexOf(".") + 1)));

                } else {
                    fileIcon.setImageResource(Utils.getFileIcon(""));
                }
            }
            binding.attachmentHolder.addView(item);
        }
    }


    /**
     * Asks for a destination folder; the answer returns under request code 10004 and is stored on
     * the head attachment before uploadAttachmentIfAny runs again.
     */
    void chooseFolder() {
        // Launch the activity for the user to choose the folder.
        Intent intent = new Intent(this, ChooseFolderActivity.class);
        intent.putExtra("title", getString(R.string.uploading_task_attachments));
        startActivityForResult(intent, 10004);
    }

    /**
     * Handles only the head of the list and relies on callbacks to continue: a finished upload
     * calls onDocUploaded, which removes the head and calls back in here. An empty list finishes
     * the activity with RESULT_OK, so a save with no new attachments closes at once.
     */
    private void uploadAttachmentIfAny() {

        if (this.attachments.size() > 0) {
            String fileId = attachments.get(0).fileId;
            String fileName = attachments.get(0).fileName;
            if (attachments.get(0).attachmentUri != null) {
                Uri doc = attachments.get(0).attachmentUri;

                // A URI attachment needs a folder first; this returns and resumes from
                // onActivityResult, which sets folderSelected in both of its branches, so the
                // chooser is not shown again for the same entry.
                if (!attachments.get(0).folderSelected) {
                    chooseFolder();
                    return;
                }

                TaskAttachmentUploadHelper taskAttachmentUploadHelper = new TaskAttachmentUploadHelper(EditTaskActivity.this, conversation.getId(), fileName, attachments.get(0).folderId, binding.coordinatorLayout, () -> {
                    // The completion callback is ignored once the activity is finishing or
                    // destroyed, so the queue is not advanced on a closed screen.
                    if (!isDestroyed() && !isFinishing()) {
                        onDocUploaded();
                    }
                },task.getId().toString());
                try {
                    taskAttachmentUploadHelper.uploadFile(doc);
                } catch (IOException e) {
                    Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.exception_when_uploading_file) + e.getMessage());
                }
            } else if (fileId != null) {
                boolean fileIsFromMyDrive = attachments.get(0).fileIsFromMyDrive;
                TaskAttachmentUploadHelper taskAttachmentUploadHelper = new TaskAttachmentUploadHelper(EditTaskActivity.this, conversation.getId(), fileName, attachments.get(0).folderId, binding.coordinatorLayout, () -> {
                    if (!isDestroyed() && !isFinishing()) {
                        onDocUploaded();
                    }
                },task.getId().toString());
                // Drive files are copied into a chosen folder, which also needs the folder chooser
                // first; conversation files are linked to the task by id with no folder.
                if (fileIsFromMyDrive) {
                    if (!attachments.get(0).folderSelected) {
                        chooseFolder();
                        return;
                    }

                    taskAttachmentUploadHelper.copyFile(fileId, attachments.get(0).folderId, attachments.get(0).fileName);
                } else {
                    taskAttachmentUploadHelper.attachFileToTask(fileId);

                }
            }
        } else {
            setResult(Activity.RESULT_OK);
            finish();
        }

    }

    /**
     * Called after each finished upload, copy or link: drops the handled head, then either
     * finishes with RESULT_OK when nothing is left or starts the next one.
     */
    private void onDocUploaded() {
        attachments.remove(0);
        if( attachments.size() == 0 ){
            setResult(Activity.RESULT_OK);
            finish();
        }else{
            uploadAttachmentIfAny();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Each branch below depends on the request code; the due-date check after them is separate
        // and runs for every result.
        if (requestCode == REQUEST_CHOOSER) {
            if (resultCode == Activity.RESULT_OK) {
                final Uri[] uri = {null};
                if (intent != null) {
                    // The picked URI is read and handled one second later on the main looper.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        uri[0] = intent.getData();
                        // URIs from the app's own documents provider are recorded as drive files
                        // using the id in BondleApp.SELECTED_FILE and copied later; any other URI
                        // is kept as a local file to upload.
                        if ("com.ralnozo.bondle.providers.documents".equals(uri[0].getAuthority())) {
                            try {
                                String fileName = Utils.queryFileNameFromUri(getContentResolver(), uri[0]);
                                CreateTaskActivity.Attachment attachment = new CreateTaskActivity.Attachment();
                                attachment.fileName = fileName;
                                attachment.fileId = BondleApp.SELECTED_FILE;
                                attachment.fileIsFromMyDrive = true;
                                // Adding is skipped when attachments.contains finds an equal entry
                                // already queued.
                                if(!attachments.contains(attachment)){
                                    attachments.add(attachment);
                                }
                                showAttachmentInfo();

                            } catch (Exception e) {
                                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.exception_when_copying_file) + e.getMessage());
                            }
                        } else {
                            String fileName = Utils.queryFileNameFromUri(getContentResolver(), uri[0]);
                            CreateTaskActivity.Attachment attachment = new CreateTaskActivity.Attachment();
                            attachment.attachmentUri = uri[0];
                            attachment.fileName = fileName;
                            if(!attachments.contains(attachment)){
                                attachments.add(attachment);
                            }
                            showAttachmentInfo();
                        }


                    }, 1000);
                }

            }

        } else if (requestCode == 10004) {
            if (resultCode == Activity.RESULT_OK) {
                // The chosen folder id comes from the app-wide BondleApp.SELECTED_FOLDER field,
                // not from the result intent.
                String docId = BondleApp.SELECTED_FOLDER;
                if (this.attachments.size() > 0) {
                    this.attachments.get(0).folderId = docId;
                    this.attachments.get(0).folderSelected = true;
                    uploadAttachmentIfAny();
                }

            } else {
                //safe to assume user doesnt want to select a folder.
                if (this.attachments.size() > 0) {
                    // Cancelling the chooser still marks the folder as chosen, with a null folder
                    // id, so the upload proceeds instead of reopening the chooser.
                    this.attachments.get(0)
                            .folderId = null;
                    this.attachments.get(0)
                            .folderSelected = true;
                    uploadAttachmentIfAny();
                }
            }
        } else if (SELECT_FILE == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                CreateTaskActivity.Attachment attachment = new CreateTaskActivity.Attachment();
                // Both file pickers return the file name and id as extras; only the drive flag
                // differs, and it later decides between copying and linking.
                attachment.fileName = intent.getStringExtra("fileNameKey");
                attachment.fileId = intent.getStringExtra("fileIdKey");
                attachment.fileIsFromMyDrive = true;
                if(!attachments.contains(attachment)){
                    attachments.add(attachment);
                }
                showAttachmentInfo();
            }
        } else if (SELECT_FILE_FROM_CONVERSATION == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                CreateTaskActivity.Attachment attachment = new CreateTaskActivity.Attachment();
                attachment.fileName = intent.getStringExtra("fileNameKey");
                attachment.fileId = intent.getStringExtra("fileIdKey");
                attachment.fileIsFromMyDrive = false;
                if(!attachments.contains(attachment)){
                    attachments.add(attachment);
                }
                showAttachmentInfo();
            }
        }

        if (requestCode == 20001 && Activity.RESULT_OK == resultCode) {
            setDueDate(intent);
        } else if (resultCode == 20010) {
            dueDate = null;
            timeZone = null;
            dueDateTime = null;
            binding.taskDueDateButton.setText(getString(R.string.not_set));
        }
    }

    /**
     * Validates the title, builds an UpdateTaskRequest holding only the filled fields, and sends
     * it; attachments are handled only after the update succeeds. An empty title shows an error
     * and sends nothing.
     */
    void saveTask() {
        String title = binding.taskTitleEditText.getText().toString();
        if (title.isEmpty()) {
            Utils.hideKeyboard(binding.taskTitleEditText, this);
            Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.task_title_empty));

        } else {
            binding.progressBar.setVisibility(View.VISIBLE);
            UpdateTaskRequest taskRequest = new UpdateTaskRequest();
            taskRequest.setTitle(title);
            taskRequest.setId(task.getId().toString());
            String desc = binding.taskDescriptionEditText.getText().toString();
            // An empty description, no assignee, no milestone or no due date each leave that field
            // unset rather than sending an empty value.
            if (!desc.isEmpty()) {
                taskRequest.setDescription(desc);
            }
            if (selectedParticipant != null && !selectedParticipant.getUserId().isEmpty()) {
                taskRequest.setAssignedUserId(selectedParticipant.getUserId());
            }
            if (selectedMilestone != null) {
                String stepId = selectedMilestone.getId();
                if (!stepId.isEmpty()) {
                    taskRequest.setStepId(stepId);
                }
            }
            // Each checked radio overwrites the priority, so if several were checked the last one
            // tested here wins; with none checked no priority is set.
            if (binding.taskPriorityLowRadio.isChecked()) {
                taskRequest.setPriority(Priority.LOW);
            }
            if (binding.taskPriorityMediumRadio.isChecked()) {
                taskRequest.setPriority(Priority.MEDIUM);
            }
            if (binding.taskPriorityHighRadio.isChecked()) {
                taskRequest.setPriority(Priority.HIGH);
            }
            if (binding.taskPriorityUrgentRadio.isChecked()) {
                taskRequest.setPriority(Priority.URGENT);
            }
            // Both the date string and the zone id must be non-empty; a date loaded from a task
            // with no zone has a null timeZoneId and is not sent.
            if (dueDate != null && timeZoneId != null && !dueDate.isEmpty() && !timeZoneId.isEmpty()) {
                taskRequest.setDueDate(dueDate);
                taskRequest.setDueDateTimeZone(timeZoneId);
            }
            Utils.hideKeyboard(binding.taskTitleEditText, this);
            RetrofitServiceFactory.getConversationService().updateTask(task.getId().toString(), taskRequest).enqueue(new Callback<Task>() {
                @Override
                public void onResponse(Call<Task> call, Response<Task> response) {
                    binding.progressBar.setVisibility(View.GONE);
                    if (response.isSuccessful()) {
                            // The update succeeded, so the queued attachments are processed next,
                            // and the activity finishes from there.
                            uploadAttachmentIfAny();
                    } else {
                        try {

                            // A 400 response goes to handleError with the whole response. Other
                            // codes use the error body text when its length is not zero (an
                            // unknown length of -1 also counts), and otherwise fall back to a
                            // message with the status code.
                            if (response.code() == 400) {
                                Utils.handleError(EditTaskActivity.this, response);
                            } else if (response.errorBody() != null && response.errorBody().contentLength() != 0) {
                                Utils.handleError(EditTaskActivity.this, response.errorBody().string());
                            } else {
                                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_updating_task) + response.code());
                            }
                        } catch (IOException e) {
                            Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_updating_task) + e.getMessage());

                        }
                    }
                }

                @Override
                public void onFailure(Call<Task> call, Throwable t) {
                    Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_updating_task) + t.getMessage());
                    // something went completely south (like no internet connection)
                    binding.progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Applies the due-date screen's result: the server date string, the zone id (the default zone
     * when absent), the epoch milliseconds (0 when missing) and a ready-made display label.
     */
    public void setDueDate(Intent data) {

        dueDate = data.getStringExtra("dueDateKey");
        timeZoneId = data.getStringExtra("timeZoneKey");
        if (timeZoneId != null) {
            timeZone = TimeZone.getTimeZone(timeZoneId);
        } else {
            timeZone = TimeZone.getDefault();
        }
        dueDateTime = data.getLongExtra("dueDateTimeKey", 0);
        String displayableDueDate = data.getStringExtra("displayableDueDateKey");
        binding.taskDueDateButton.setText(displayableDueDate);

    }
}
