/*
 * Shows the notes attached to one task of a conversation, and lets the user add, copy, edit and
 * delete them, on top of a NoteActivity base that provides the note list, input field and error
 * display. onNewIntent works out the task id and the conversation, either from intent extras or
 * from the app-wide selected task and conversation, fetching the conversation by id when it is not
 * already in memory, and then loads the notes. Add, edit and delete each send one request to the
 * conversation service and, only if it succeeds, fetch the whole note list again and pass it to
 * reloadNotes. In the code shown, adding a note and opening the options menu both require a
 * non-null, open conversation, so the notes stay read-only while the conversation lookup is still
 * pending.
 */
package com.ralnozo.bondle.conversation;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.model.AddTaskNoteRequest;
import com.ralnozo.bondle.model.FileNote;
import com.ralnozo.bondle.model.UIConversation;
import com.ralnozo.bondle.model.UpdateTaskNoteRequest;
import com.ralnozo.bondle.service.ConversationService;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.utils.BondleCredentialsManager;
import com.ralnozo.bondle.utils.Utils;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Allow to edit comment.
 */
public class TaskNoteActivity extends NoteActivity {

    /**
     * Intent action from the latest onNewIntent; a non-null value means the conversation and task
     * ids are read from the intent extras.
     */
    String action;
    /**
     * Conversation that owns the task; null until it is resolved, and its getOpen flag decides
     * whether notes can be added or changed.
     */
    UIConversation conversation;
    /**
     * Task id used by every note request; when neither an action nor a selected task is present,
     * it keeps its earlier value.
     */
    String taskId;

    /**
     * Posts the typed text as a new note only when the conversation is open and the text is
     * non-empty; otherwise the call does nothing and shows no message.
     */
    @Override
    public void addNote(View view) {
        if (conversation != null && conversation.getOpen()){
            String comment = getNoteEditText();
            if (!TextUtils.isEmpty(comment)){
                ConversationService conversationService = RetrofitServiceFactory.getConversationService();
                conversationService.addTaskNote(new AddTaskNoteRequest(taskId, comment))
                        .enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                if (response.isSuccessful()){
                                    conversationService.getTaskNotes(taskId).enqueue(new Callback<List<FileNote>>() {
                                        @Override
                                        public void onResponse(Call<List<FileNote>> call, Response<List<FileNote>> response) {
                                            if (response.isSuccessful()){
                                                reloadNotes(response.body());
                                                // The input is cleared only after the refetch
                                                // succeeds, so if the refetch fails the typed text
                                                // stays in place even though the note was saved.
                                                clearNoteEditText();
                                            } else {
                                                try {
                                                    Utils.handleError(TaskNoteActivity.this, response.errorBody().string());
                                                } catch (IOException ex) {
                                                    showError(getString(R.string.error_when_fetching_task_notes) + ex.getMessage());
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<List<FileNote>> call, Throwable t) {
                                            showError(getString(R.string.failure_fetching_task_notes) + t.getMessage());
                                        }
                                    });
                                } else {
                                    try {
                                        Utils.handleError(TaskNoteActivity.this, response.errorBody().string());
                                    } catch (IOException ex) {
                                        showError(getString(R.string.error_Adding_task_note) + ex.getMessage());
                                    }
                                }
                                // Runs once the add response arrives, whether it succeeded or not,
                                // but not from onFailure; the refetch above is still pending at
                                // this point because it is asynchronous.
                                hideInput();
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                                showError(getString(R.string.failure_adding_task_note) + t.getMessage());
                            }
                        });
            }
        }
    }

    /**
     * Loads the task's notes, passing the base class a flag that says whether the conversation is
     * open.
     */
    @Override
    protected void populateNotes() {
        RetrofitServiceFactory.getConversationService().getTaskNotes(taskId).enqueue(new Callback<List<FileNote>>() {
            @Override
            public void onResponse(Call<List<FileNote>> call, Response<List<FileNote>> response) {
                if (response.isSuccessful()){
                    // The open flag is read when the response arrives, so if findConversationById
                    // has not finished yet, the notes load as if the conversation were closed.
                    loadNotes(response.body(),
                            conversation != null && conversation.getOpen());
                } else {
                    try {
                        Utils.handleError(TaskNoteActivity.this, response.errorBody().string());
                    } catch (IOException e) {
                        showError(getString(R.string.error_fetching_task_notes) + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<List<FileNote>> call, Throwable t) {
                showError(getString(R.string.failure_fetching_task_notes) + t.getMessage());
            }
        });
    }

    /**
     * Show the dialog to edit comment.
     */
    private void showEditNoteDialog(int position) {
        // A null note ends the method without showing a dialog.
        FileNote note = getNote(position);

        if (note == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.edit_comment);

        // Set up the input
        final EditText input = new EditText(this);
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Specify the type of input expected;
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        input.setText(note.getComment());

        LinearLayout container = new LinearLayout(this);
        // The padding values are raw pixels, not dp.
        container.setPadding(48, 16, 48, 0);
        container.addView(input);
        builder.setView(container);

        // Set the buttons
        builder.setPositiveButton(getString(R.string.save), (dialog, which) -> {
            // Sets the click listener below.
            // This button will overridden below, so this will ensure the dialog won't be closed when user click
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
            Utils.hideKeyboard(input, TaskNoteActivity.this);
            dialog.cancel();
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        // getButton only returns the button after show(), so the listener is replaced here.
        // Because of that, Save no longer closes the dialog by itself: an empty comment keeps it
        // open with an error, and a successful update closes it only once the refetch answers.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
            String comment = input.getText().toString();
            if (TextUtils.isEmpty(comment)) {
                showError(getString(R.string.note_should_not_be_empty));
            } else {
                // The note's version goes into the update request together with its id and the new
                // text.
                long version = note.getVersion() == null ? 0l : note.getVersion().longValue(); // if no version found, just use 0
                ConversationService conversationService = RetrofitServiceFactory.getConversationService();
                conversationService.updateTaskNote(new UpdateTaskNoteRequest(note.getId(), comment, version))
                        .enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                if (response.isSuccessful()){
                                    conversationService.getTaskNotes(taskId).enqueue(new Callback<List<FileNote>>() {
                                        @Override
                                        public void onResponse(Call<List<FileNote>> call, Response<List<FileNote>> response) {
                                            // The dialog closes as soon as the refetch answers,
                                            // whatever the result; if the update itself fails, the
                                            // dialog stays open with the text still in it.
                                            dialog.cancel();
                                            if (response.isSuccessful()){
                                                reloadNotes(response.body());
                                            } else {
                                                try {
                                                    Utils.handleError(TaskNoteActivity.this, response.errorBody().string());
                                                } catch (IOException ex) {
                                                    showError(getString(R.string.error_when_fetching_task_notes) + ex.getMessage());
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<List<FileNote>> call, Throwable t) {
                                            dialog.cancel();
                                            showError(getString(R.string.failure_fetching_task_notes) + t.getMessage());
                                        }
                                    });
                                } else {
                                    try {
                                        Utils.handleError(TaskNoteActivity.this, response.errorBody().string());
                                    } catch (IOException e) {
                                        showError(getString(R.string.error_editing_task_note) + e.getMessage());
                                    }
                                }
                                // The keyboard is hidden after any update response, but not when
                                // the call fails in onFailure.
                                Utils.hideKeyboard(input, TaskNoteActivity.this);
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                                showError(getString(R.string.failure_when_editing_task_note) + t.getMessage());
                            }
                        });
            }
        });

        // Focus and the keyboard are requested after show() so the user can type straight away.
        input.requestFocus();
        Utils.showKeyboard(this);
    }

    /**
     * Tapping a list item opens the same options menu as the base class's comment options.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openCommentOptions(view, position);
    }

    /**
     * Open menu to copy or edit comment.
     */
    @Override
    public void openCommentOptions(View view, int position) {
        FileNote n = getNote(position);
        // The menu only appears for an open conversation; on a closed or not-yet-resolved
        // conversation, a tap does nothing.
        if (conversation != null && conversation.getOpen()) {
            String creatorEmail = n.getCreator().getEmail();
            PopupMenu popup = new PopupMenu(this, view);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.task_note_menu, popup.getMenu());

            // Edit and delete stay in the menu only for notes whose creator email matches the
            // stored credentials email, ignoring case, and only while
            // Utils.canModifyWithinRestrictedTime accepts the note's creation time; copy is never
            // removed.
            if (BondleCredentialsManager.getEmail(getApplicationContext()).equalsIgnoreCase(creatorEmail)) {
                // getCreatedDate is passed to Date(long), which reads it as milliseconds since the
                // epoch.
                Date noteCreatedTime = new Date(n.getCreatedDate());
                if (!Utils.canModifyWithinRestrictedTime(noteCreatedTime)) {
                    popup.getMenu().removeItem(R.id.edit_message);
                    popup.getMenu().removeItem(R.id.delete_message);
                }
            } else {
                popup.getMenu().removeItem(R.id.edit_message);
                popup.getMenu().removeItem(R.id.delete_message);
            }

            popup.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.copy_message) {
                    Utils.copyToClipboard(TaskNoteActivity.this, n.getComment());
                } else if (item.getItemId() == R.id.edit_message) {
                    // This checks the creator against BondleApp.USER, a different source from the
                    // credentials email used above; the dialog opens only when this check also
                    // matches.
                    if (creatorEmail.equalsIgnoreCase(BondleApp.USER.getEmail())) {
                        showEditNoteDialog(position);
                    }
                } else if (item.getItemId() == R.id.delete_message) {
                    // Deleting needs confirmation: the delete request is sent only from the
                    // dialog's positive button.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.delete));
                    builder.setMessage(getString(R.string.delete_conversation_message_confirm_message));
                    // Set the alert dialog yes button click listener
                    builder.setPositiveButton(getString(R.string.delete), (dialog, which) -> {
                        ConversationService conversationService = RetrofitServiceFactory.getConversationService();
                        conversationService.deleteTaskNote(n.getId())
                                .enqueue(new Callback<Void>() {
                                    @Override
                                    public void onResponse(Call<Void> call, Response<Void> response) {
                                        if (response.isSuccessful()){
                                            // After a successful delete, the list is fetched again
                                            // rather than the note being removed locally.
                                            conversationService.getTaskNotes(taskId).enqueue(new Callback<List<FileNote>>() {
                                                @Override
                                                public void onResponse(Call<List<FileNote>> call, Response<List<FileNote>> response) {
                                                    if (response.isSuccessful()){
                                                        reloadNotes(response.body());
                                                    } else {
                                                        try {
                                                            Utils.handleError(TaskNoteActivity.this, response.errorBody().string());
                                                        } catch (IOException e) {
                                                            showError(getString(R.string.error_fetching_task_notes) + e.getMessage());
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Call<List<FileNote>> call, Throwable t) {
                                                    showError(getString(R.string.failure_fetching_task_notes) + t.getMessage());
                                                }
                                            });
                                        } else {
                                            try {
                                                Utils.handleError(TaskNoteActivity.this, response.errorBody().string());
                                            } catch (IOException e) {
                                                showError(getString(R.string.error_deleting_task_note) + e.getMessage());
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<Void> call, Throwable t) {
                                        showError(getString(R.string.failure_deleting_task_note) + t.getMessage());
                                    }
                                });
                    });

                    builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
                    // Display the alert dialog
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                // Every menu item is reported as handled, including items that took no action.
                return true;
            });
            popup.show();
        }
    }

    /**
     * First launch and later intents both go through onNewIntent, so the setup lives in one place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String conversationId = null;
        // Resetting the conversation stops a conversation from an earlier intent from being reused
        // for a different one.
        conversation = null;
        action = intent.getAction();
        // With an action, both ids come from the extras, and taskId may become null if its extra
        // is missing. Without an action, taskId comes from the selected task and conversationId
        // stays null.
        if (action != null) {
            conversationId = intent.getStringExtra("conversation_id");
            taskId = intent.getStringExtra("task_id");
            Logger.e(action + " - " + conversationId);
        } else if (BondleApp.SELECTED_TASK != null){
            taskId = BondleApp.SELECTED_TASK.getId().toString();
        }

        // With no id, the selected conversation is used, which may itself be null. With an id, the
        // selected conversation is used only if its id matches ignoring case; for example, the
        // extra "ABC" matches a selected id of "abc".
        if (conversationId == null) {
            conversation = BondleApp.SELECTED_CONVERSATION;
        } else {
            if (BondleApp.SELECTED_CONVERSATION != null &&
                    conversationId.equalsIgnoreCase(BondleApp.SELECTED_CONVERSATION.getId())){
                conversation = BondleApp.SELECTED_CONVERSATION;
            }
        }

        // The lookup passes conversationId as it stands, which is null when no extra was given and
        // no conversation was selected.
        if (conversation == null){
            RetrofitServiceFactory.getConversationService()
                    .findConversationById(conversationId)
                    .enqueue(new Callback<UIConversation>() {
                        @Override
                        public void onResponse(Call<UIConversation> call, Response<UIConversation> response) {
                            if (response.isSuccessful()) {
                                conversation = response.body();
                                if (conversation != null){
                                    // The note input group is shown or hidden from the fetched
                                    // open state; a null body leaves it as it is.
                                    showNoteGroup(conversation.getOpen());
                                }
                                // The list listener is attached after any successful lookup, even
                                // when the body is null, but not when the response is an error or
                                // the call fails.
                                setListListener();
                            }
                        }

                        @Override
                        public void onFailure(Call<UIConversation> call, Throwable t) {
                            showError(getString(R.string.failure_when_fetching_all_conversations) + t.getMessage());
                        }
                    });
        } else {
            // A conversation already in memory sets the note group straight away, with no network
            // call.
            showNoteGroup(conversation.getOpen());
        }

        // The notes start loading at once, in parallel with any conversation lookup still pending.
        populateNotes();

        // Apply the toolbar to the activity
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title comes from the selected task even when taskId was read from the intent extras.
        if (BondleApp.SELECTED_TASK != null) {
            toolbar.setTitle(BondleApp.SELECTED_TASK.getTitle());
        } else {
            toolbar.setTitle(getString(R.string.task_notes_));
        }
        setSupportActionBar(toolbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();
        // After setSupportActionBar, getSupportActionBar returns the action bar backed by this
        // toolbar, which enables the up arrow.
        ab.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // The link preview cache is written to disk before the base class tears the activity down.
        RetrofitServiceFactory.getLinkPreviewCacheService().saveToDisk(getApplicationContext());
        super.onDestroy();
    }
}
