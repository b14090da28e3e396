/*
 * Gathers a new task's title, description, assignee, milestone, priority and due date for the
 * selected conversation, creates it with one server call, then attaches the queued files one at a
 * time before closing. Participants and, when a template is applied, milestones load
 * asynchronously in onCreate and feed the popup menus; each choice is kept in a field that
 * saveTask reads. Picker results come back to onActivityResult keyed by request code: 20001 for
 * the due date, 10004 for an upload folder, and the three public codes for attachment sources.
 * After creation, uploadAttachmentIfAny and the 10004 result take turns until attachments is
 * empty, and only then does the screen finish with RESULT_OK.
 */
package com.ralnozo.bondle.conversation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.PopupMenu;

import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.BuildConfig;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.common.BaseAppCompatActivity;
import com.ralnozo.bondle.databinding.ActivityCreateTaskBinding;
import com.ralnozo.bondle.document.ChooseFolderActivity;
import com.ralnozo.bondle.model.CreateTaskRequest;
import com.ralnozo.bondle.model.CreateTaskResponse;
import com.ralnozo.bondle.model.Milestone;
import com.ralnozo.bondle.model.Participant;
import com.ralnozo.bondle.model.Priority;
import com.ralnozo.bondle.model.UIConversation;
import com.ralnozo.bondle.mydocument.SelectFileActivity;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.utils.TaskAttachmentUploadHelper;
import com.ralnozo.bondle.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Creates a task in BondleApp.SELECTED_CONVERSATION; the extra taskNameKey prefills the title.
 * Attachments are queued and uploaded to the new task after it is created, as in EditTaskActivity.
 */
public class CreateTaskActivity extends BaseAppCompatActivity {
    /**
     * Request codes for the three attachment sources; onActivityResult tells results apart by
     * these values, so they must differ from each other and from 20001 and 10004.
     */
    public static final int REQUEST_CHOOSER = 1234;
    public static final int SELECT_FILE = 1235;
    public static final int SELECT_FILE_FROM_CONVERSATION = 1236;
    private ActivityCreateTaskBinding binding;
    private UIConversation conversation;
    private List<Participant> participants = new ArrayList<>();
    private Participant selectedParticipant;
    private List<Milestone> milestones = new ArrayList<>();
    private Milestone selectedMilestone;
    /**
     * dueDate and timeZoneId are what saveTask sends, while dueDateTime only lets the due-date
     * screen reopen at the current choice; all three are set together on a picked date and cleared
     * together.
     */
    private String dueDate;
    private String timeZoneId;
    private Long dueDateTime;
    /**
     * Id of the created task; it is set before the first upload, and every helper built in
     * uploadAttachmentIfAny receives it.
     */
    private String taskId;
    /**
     * Pending attachments in the order added; index 0 is always the one being processed, and it is
     * removed only when its upload or attach completes.
     */
    private final ArrayList<Attachment> attachments = new ArrayList<>();

    /**
     * A file waiting to be attached: a picked document (attachmentUri), or an existing file by id
     * from the conversation or, with fileIsFromMyDrive, from My Drive. Equal id and uri mean the
     * same file, so it is queued once.
     */
    public static class Attachment {
        public String fileName;
        public String fileId;
        public String folderId;
        public Uri attachmentUri;
        public boolean fileIsFromMyDrive;
        public boolean folderSelected;

        @Override
        public boolean equals(Object o) {
            // Only fileId and attachmentUri count; name, folder and flags are ignored, so picking
            // the same file twice keeps the first entry and its folder choice.
            if (!(o instanceof Attachment)) {
                return false;
            }
            Attachment other = (Attachment) o;
            return Objects.equals(fileId, other.fileId) && Objects.equals(attachmentUri, other.attachmentUri);
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares, so equal attachments always have
            // equal hashes.
            return Objects.hash(fileId, attachmentUri);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCreateTaskBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.toolbar.setTitle(R.string.create_task);
        setSupportActionBar(binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The reference is read once; pointing BondleApp.SELECTED_CONVERSATION at another
        // conversation later does not change this screen.
        conversation = BondleApp.SELECTED_CONVERSATION;
        if (conversation == null) {
            finish();
            return;
        }
        String taskName = getIntent().getStringExtra("taskNameKey");
        if (taskName != null) {
            binding.taskTitleEditText.setText(taskName);
        }
        binding.assigneeButton.setOnClickListener(this::showAssigneeMenu);
        binding.taskMilestoneButton.setOnClickListener(this::showMilestonesMenu);
        binding.taskDueDateButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, TaskDueDateActivity.class);
            // Date extras are passed only when a date was chosen; with none chosen the due-date
            // screen gets no date extras at all.
            if (dueDateTime != null) {
                intent.putExtra("dueDateTimeKey", dueDateTime);
                intent.putExtra("timeZoneKey", timeZoneId);
            }
            // 20001 marks the due-date result for onActivityResult.
            startActivityForResult(intent, 20001);
        });
        binding.addAttachment.setOnClickListener(v -> showAttachmentOptions());

        // Participants fill the assignee menu; until this call answers, or if it fails (failures
        // are silent), the menu offers only Unassigned.
        RetrofitServiceFactory.getConversationService().listParticipant(conversation.getId()).enqueue(new Callback<List<Participant>>() {
            @Override
            public void onResponse(Call<List<Participant>> call, Response<List<Participant>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The whole list is replaced, so menu item ids built later are indexes into
                    // this response.
                    participants = response.body();
                }
            }

            @Override
            public void onFailure(Call<List<Participant>> call, Throwable t) {
            }
        });
        // Milestones exist only in conversations with an applied template.
        if (conversation.getAppliedTemplateId() != null) {
            // Failures here are silent too; the milestone menu then offers only the no-milestone
            // entry.
            RetrofitServiceFactory.getConversationService().findMilestonesByConversationId(conversation.getId()).enqueue(new Callback<List<Milestone>>() {
                @Override
                public void onResponse(Call<List<Milestone>> call, Response<List<Milestone>> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        milestones = response.body();
                    }
                }

                @Override
                public void onFailure(Call<List<Milestone>> call, Throwable t) {
                }
            });
        } else {
            // With no template the milestone row is hidden and selectedMilestone stays null, so
            // saveTask sends no step id.
            binding.taskMilestoneLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_task_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            // Saving is only started from the toolbar's save action.
            saveTask();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Same labels as EditTaskActivity: "First Last <email>", or the email when a name is missing.
     * Item ids are positions in participants, -1 is unassigned.
     */
    private void showAssigneeMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        // Id -1 is never a list position, so it marks Unassigned without clashing with a
        // participant index.
        popup.getMenu().add(0, -1, 0, getString(R.string.unassigned));
        for (int i = 0; i < participants.size(); i++) {
            Participant p = participants.get(i);
            String assignee = p.getEmailAddress();
            // Both names must be non-null for the long label; if either is missing only the email
            // address is shown.
            if (p.getFirstName() != null && p.getLastName() != null) {
                assignee = p.getFirstName() + " " + p.getLastName() + " <" + p.getEmailAddress() + ">";
            }
            popup.getMenu().add(0, i, 0, assignee);
        }
        popup.setOnMenuItemClickListener(item -> {
            // The id is an index into the participants list as it is when clicked.
            selectedParticipant = item.getItemId() == -1 ? null : participants.get(item.getItemId());
            binding.assigneeButton.setText(item.getTitle());
            return true;
        });
        popup.show();
    }

    private void showMilestonesMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenu().add(0, -1, 0, getString(R.string.no_milestone));
        for (int i = 0; i < milestones.size(); i++) {
            // Dummy milestones get no item, yet real ones keep their list index as id, so ids may
            // skip numbers and still map straight back into milestones; for milestones [A, dummy,
            // B] the items are A with id 0 and B with id 2.
            if (!Boolean.TRUE.equals(milestones.get(i).getDummy())) {
                popup.getMenu().add(0, i, 0, milestones.get(i).getName());
            }
        }
        popup.setOnMenuItemClickListener(item -> {
            selectedMilestone = item.getItemId() == -1 ? null : milestones.get(item.getItemId());
            binding.taskMilestoneButton.setText(item.getTitle());
            return true;
        });
        popup.show();
    }

    void showAttachmentOptions() {
        // The popup is anchored to the add-attachment button whatever the menu item chosen.
        PopupMenu popup = new PopupMenu(this, binding.addAttachment);
        popup.getMenuInflater().inflate(R.menu.add_attachment, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.from_my_conversation) {
                Intent intent = new Intent(this, SelectFileActivity.class);
                intent.putExtra("conversation_id", conversation.getId());
                // The conversation id extra makes the file picker list this conversation's files;
                // without it (next branch) the pick counts as a My Drive file.
                startActivityForResult(intent, SELECT_FILE_FROM_CONVERSATION);
            } else if (item.getItemId() == R.id.from_my_drive) {
                startActivityForResult(new Intent(this, SelectFileActivity.class), SELECT_FILE);
            } else {
                Intent chooseFile = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
                // Any MIME type is accepted, and CATEGORY_OPENABLE limits the system picker to
                // documents that can be opened as a stream.
                chooseFile.setType("*/*");
                startActivityForResult(chooseFile, REQUEST_CHOOSER);
            }
            return true;
        });
        popup.show();
    }

    private void addAttachment(Attachment attachment) {
        // Duplicates by fileId and uri are dropped, but the list is redrawn either way.
        if (!attachments.contains(attachment)) {
            attachments.add(attachment);
        }
        showAttachmentInfo();
    }

    void showAttachmentInfo() {
        // Rows are rebuilt from scratch on every call, so removing an entry only needs another
        // call.
        binding.attachmentHolder.removeAllViews();
        binding.attachmentInfo.setVisibility(attachments.isEmpty() ? View.GONE : View.VISIBLE);
        for (Attachment attachment : attachments) {
            View item = LayoutInflater.from(this).inflate(R.layout.task_attachment, binding.attachmentHolder, false);
            // A null name shows as empty text; the icon uses the text after the last dot, so
            // "report.final.pdf" gives "pdf" and a name with no dot gives "".
            String name = attachment.fileName == null ? "" : attachment.fileName;
            ((ImageView) item.findViewById(R.id.fileIcon)).setImageResource(
                    Utils.getFileIcon(name.contains(".") ? name.substring(name.lastIndexOf(".") + 1) : ""));
            ((TextView) item.findViewById(R.id.document_item_name)).setText(name);
            item.findViewById(R.id.removeAttachment).setOnClickListener(v -> {
                // Removal goes by equals, so it drops the entry with the same fileId and uri.
                attachments.remove(attachment);
                showAttachmentInfo();
            });
            binding.attachmentHolder.addView(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 20001 && resultCode == Activity.RESULT_OK) {
            dueDate = intent.getStringExtra("dueDateKey");
            timeZoneId = intent.getStringExtra("timeZoneKey");
            // If the extra is missing dueDateTime becomes 0, not null.
            dueDateTime = intent.getLongExtra("dueDateTimeKey", 0);
            binding.taskDueDateButton.setText(intent.getStringExtra("displayableDueDateKey"));
        } else if (resultCode == TaskDueDateActivity.RESULT_CLEAR_DATE) {
            dueDate = null;
            timeZoneId = null;
            dueDateTime = null;
            binding.taskDueDateButton.setText(R.string.not_set);
        } else if (requestCode == 10004) {
            // The picked folder is for the head of the queue; a cancel uploads with no folder.
            if (!attachments.isEmpty()) {
                // On RESULT_OK the folder id comes from BondleApp.SELECTED_FOLDER, not from the
                // result intent.
                attachments.get(0).folderId = resultCode == Activity.RESULT_OK ? BondleApp.SELECTED_FOLDER : null;
                // Set even after a cancel, so uploadAttachmentIfAny does not ask again for the
                // same file and the queue keeps moving.
                attachments.get(0).folderSelected = true;
                uploadAttachmentIfAny();
            }
        } else if (resultCode == Activity.RESULT_OK && intent != null) {
            Attachment attachment = new Attachment();
            if (requestCode == REQUEST_CHOOSER && intent.getData() != null) {
                Uri uri = intent.getData();
                attachment.fileName = Utils.queryFileNameFromUri(getContentResolver(), uri);
                // A pick from the app's own documents provider is a My Drive file, copied on save.
                if (BuildConfig.DOCUMENTS_AUTHORITY.equals(uri.getAuthority())) {
                    // The My Drive file id is taken from BondleApp.SELECTED_FILE, not from the
                    // uri.
                    attachment.fileId = BondleApp.SELECTED_FILE;
                    attachment.fileIsFromMyDrive = true;
                } else {
                    // A uri from any other provider is uploaded later as a new file.
                    attachment.attachmentUri = uri;
                }
                addAttachment(attachment);
            } else if (requestCode == SELECT_FILE || requestCode == SELECT_FILE_FROM_CONVERSATION) {
                attachment.fileName = intent.getStringExtra("fileNameKey");
                attachment.fileId = intent.getStringExtra("fileIdKey");
                // Drive picks are copied when saved; conversation picks are attached by id.
                attachment.fileIsFromMyDrive = requestCode == SELECT_FILE;
                addAttachment(attachment);
            }
        }
    }

    void saveTask() {
        String title = binding.taskTitleEditText.getText().toString();
        Utils.hideKeyboard(binding.taskTitleEditText, this);
        // Only an empty string is refused, before any request; a title of spaces passes.
        if (title.isEmpty()) {
            Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.task_title_empty));
            return;
        }
        CreateTaskRequest request = new CreateTaskRequest();
        request.setConversationId(conversation.getId());
        request.setTitle(title);
        String desc = binding.taskDescriptionEditText.getText().toString();
        // An empty description is left out of the request instead of being sent as an empty
        // string.
        if (!desc.isEmpty()) {
            request.setDescription(desc);
        }
        if (selectedParticipant != null) {
            request.setAssignedUserId(selectedParticipant.getUserId());
        }
        if (selectedMilestone != null) {
            request.setStepId(selectedMilestone.getId());
        }
        // Priority is sent only when a radio is checked; the checks run low, medium, high, urgent
        // and the first checked one is used.
        if (binding.taskPriorityLowRadio.isChecked()) {
            request.setPriority(Priority.LOW);
        } else if (binding.taskPriorityMediumRadio.isChecked()) {
            request.setPriority(Priority.MEDIUM);
        } else if (binding.taskPriorityHighRadio.isChecked()) {
            request.setPriority(Priority.HIGH);
        } else if (binding.taskPriorityUrgentRadio.isChecked()) {
            request.setPriority(Priority.URGENT);
        }
        // Date and zone are sent as a pair; if either is null neither is sent.
        if (dueDate != null && timeZoneId != null) {
            request.setDueDate(dueDate);
            request.setDueDateTimeZone(timeZoneId);
        }
        binding.progressBar.setVisibility(View.VISIBLE);
        RetrofitServiceFactory.getConversationService().createTask(request).enqueue(new Callback<CreateTaskResponse>() {
            @Override
            public void onResponse(Call<CreateTaskResponse> call, Response<CreateTaskResponse> response) {
                binding.progressBar.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    // Stored before uploading, since each helper call uses taskId.
                    taskId = response.body().getId();
                    // With nothing queued this finishes the screen at once with RESULT_OK.
                    uploadAttachmentIfAny();
                } else {
                    try {
                        // The task was not created here, so the queue stays as it is and a later
                        // save starts over.
                        Utils.handleError(binding.coordinatorLayout, response);
                    } catch (IOException e) {
                        Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_) + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<CreateTaskResponse> call, Throwable t) {
                binding.progressBar.setVisibility(View.GONE);
                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_) + t.getMessage());
            }
        });
    }

    /**
     * Attaches the head of the queue to the created task; each completion removes it and comes
     * back here. Local and My Drive files first need a folder (request 10004). An empty queue
     * finishes with RESULT_OK.
     */
    private void uploadAttachmentIfAny() {
        // Also reached straight after creation when nothing was queued.
        if (attachments.isEmpty()) {
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }
        Attachment head = attachments.get(0);
        // Only local uris and My Drive files need a target folder; conversation files are attached
        // by id, and folderSelected makes each file ask just once.
        if ((head.attachmentUri != null || head.fileIsFromMyDrive) && !head.folderSelected) {
            Intent intent = new Intent(this, ChooseFolderActivity.class);
            intent.putExtra("title", getString(R.string.uploading_task_attachments));
            // Returns without uploading; the 10004 branch of onActivityResult sets the folder and
            // calls back here.
            startActivityForResult(intent, 10004);
            return;
        }
        // The completion callback drops the finished head and moves on, but does nothing once the
        // activity is finishing or destroyed.
        TaskAttachmentUploadHelper helper = new TaskAttachmentUploadHelper(this, conversation.getId(), head.fileName,
                head.folderId, binding.coordinatorLayout, () -> {
            if (!isDestroyed() && !isFinishing()) {
                attachments.remove(0);
                uploadAttachmentIfAny();
            }
        }, taskId);
        if (head.attachmentUri != null) {
            try {
                // If this throws, a message is shown and this method does not advance the queue.
                helper.uploadFile(head.attachmentUri);
            } catch (IOException e) {
                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.exception_when_uploading_file) + e.getMessage());
            }
        } else if (head.fileIsFromMyDrive) {
            // A My Drive file is copied into the chosen folder, which is null after a cancel.
            helper.copyFile(head.fileId, head.folderId, head.fileName);
        } else {
            // A conversation file already exists, so it is only linked to the task by id.
            helper.attachFileToTask(head.fileId);
        }
    }
}
