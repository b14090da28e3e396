/*
 * Shows the notes attached to one file inside a conversation, with a field for adding notes, a
 * popup for copying, editing or deleting them, and a collapsing header with file details and file
 * actions. onCreate wires the listeners and passes the launch intent to onNewIntent, which
 * resolves the file id and the conversation (either the shared BondleApp.SELECTED_CONVERSATION or
 * one fetched by id) and then calls populateNotes and initFileDetails. Notes travel from
 * getFileNotes through loadNotes into reloadNotes, which rebuilds the adapter each time. Adding,
 * editing and deleting a note all refetch the whole list on success, while websocket events
 * arriving through EventBus change the adapter in place. The fields fileId, conversation, archived
 * and fileDetails decide which controls and menu items appear, and onStart/onStop publish fileId
 * in BondleApp.SELECTED_FILE_ID_FOR_NOTES.
 */
package com.ralnozo.bondle.document;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.common.NetworkCallbackBaseAppCompatActivity;
import com.ralnozo.bondle.common.events.WebSocketEvent;
import com.ralnozo.bondle.conversation.NotesRecyclerViewAdapter;
import com.ralnozo.bondle.databinding.NewActivityNotesBinding;
import com.ralnozo.bondle.model.AddDocumentNoteRequest;
import com.ralnozo.bondle.model.FileDetails;
import com.ralnozo.bondle.model.FileNote;
import com.ralnozo.bondle.model.UIConversation;
import com.ralnozo.bondle.model.UpdateDocumentNoteRequest;
import com.ralnozo.bondle.model.User;
import com.ralnozo.bondle.service.FileService;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.utils.AdapterUtils;
import com.ralnozo.bondle.utils.BondleCredentialsManager;
import com.ralnozo.bondle.utils.FileDownloadHelper_DownloadManager;
import com.ralnozo.bondle.utils.FileOptionsHelper;
import com.ralnozo.bondle.utils.Utils;
import com.ralnozo.bondle.view.CustomFontTextView;
import com.ralnozo.bondle.websocket.Event;
import com.google.android.material.appbar.AppBarLayout;
import com.orhanobut.logger.Logger;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extends the network-callback base activity and overrides its reloadData hook further down.
 */
public class DocumentNoteActivity extends NetworkCallbackBaseAppCompatActivity {

    /**
     * Assigned in onCreate before anything else uses it; the header views that are not reached
     * through it are looked up with findViewById.
     */
    private NewActivityNotesBinding binding;
    /**
     * Null until the first notes response arrives, replaced by a new instance on every
     * reloadNotes, and nulled again in onDestroy, so several methods check it for null before use.
     */
    private NotesRecyclerViewAdapter noteAdapter;
    /**
     * Created alongside each new adapter in reloadNotes; the scroll helpers read it to find out
     * which items are fully visible.
     */
    LinearLayoutManager mLayoutManager;
    /**
     * loadConversationAndPopulateNote can set this before the conversation arrives, so reloadData
     * treats "id set, conversation null" as an unfinished load and retries it.
     */
    public String conversationId;
    private UIConversation conversation;
    /**
     * onNewIntent compares an incoming document id with this value, ignoring case, to decide
     * whether the intent is for the file already on screen.
     */
    public String fileId;
    private String documentName;
    private String folderId;
    /**
     * Starts from the intent extra and is overwritten by the server's file details. When true,
     * addNote does nothing, the note field is hidden, and the menu offers restore in place of the
     * edit actions.
     */
    public boolean archived;
    /**
     * Set to true when an add or a fetch starts; loadNotes and a failed add reset it to false.
     */
    public boolean isLoading = false;
    /**
     * reloadNotes uses this once to select and scroll to a comment and then clears it, so later
     * reloads do not jump back to it.
     */
    public String commentIdToHighlight;
    /**
     * Null until a findFileDetails call returns. viewFullDocument, downloadDocument,
     * onCreateOptionsMenu and openAnnotationScreen each branch on whether it is set.
     */
    FileDetails fileDetails;
    /**
     * When true, viewFullDocument only finishes this activity and does not start
     * ViewDocumentActivity.
     */
    private boolean isOpenFromDocumentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding is assigned inside the expression so that it is ready before any listener
        // below is registered.
        setContentView((binding = NewActivityNotesBinding.inflate(getLayoutInflater())).getRoot());

        // The link preview cache is loaded here and written back in onDestroy.
        RetrofitServiceFactory.getLinkPreviewCacheService().loadFromDisk(DocumentNoteActivity.this);

        binding.appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Per-listener state: isShow records whether the collapsed layout was last applied,
            // and a scrollRange of -1 means the range has not been read yet.
            boolean isShow = false;
            int scrollRange = -1;
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Snapshot of showMenu before any change, so the menu is rebuilt only when the
                // collapsed state flips and not on every offset callback.
                boolean menuShown = showMenu;
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 down to minus the scroll range. With a range of 300,
                // an offset of -300 sums to 0, which means fully collapsed.
                if (scrollRange + verticalOffset == 0) {
                    isShow = true;
                    // fully collapsed
                    findViewById(R.id.file_collapsed_details).setVisibility(View.VISIBLE);
                    showMenu = true;
                } else if(isShow) {
                    isShow = false;
                    // expanded again
                    findViewById(R.id.file_collapsed_details).setVisibility(View.GONE);
                    showMenu = false;
                }
                // invalidateOptionsMenu makes Android call onCreateOptionsMenu again.
                if (showMenu != menuShown) invalidateOptionsMenu();
            }
        });

        binding.list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each change of scroll state re-checks whether the last note is fully visible
                // and, if so, hides the scroll-to-bottom button.
                checkAndHideScrollToBottom();
            }
        });

        binding.noteTypingEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                onFocusChanged();
            }
        });
        // Tapping also scrolls, which covers the case where the field already has focus and no
        // focus change fires.
        binding.noteTypingEditText.setOnClickListener((view) -> {
            onFocusChanged();
        });

        // Only the icon reflects the text; the button stays clickable, and addNote rejects empty
        // trimmed text on its own.
        binding.addNoteButton.setImageResource(R.drawable.ic_send_disabled);
        binding.noteTypingEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Whitespace-only text counts as empty, which matches the trim in getNoteEditText.
                // For example, "   " keeps the disabled icon.
                if ((charSequence != null) && (charSequence.length() > 0) && !charSequence.toString().trim().isEmpty()) {
                    binding.addNoteButton.setImageResource(R.drawable.ic_send);
                } else {
                    binding.addNoteButton.setImageResource(R.drawable.ic_send_disabled);
                }
            }
            @Override
            public void afterTextChanged(Editable editable) { }
        });

        // The launch intent goes through the same path as later intents delivered to an existing
        // instance.
        onNewIntent(getIntent());
    }

    /**
     * Fetches the file details to refresh the name, the parent folder, the header and the archived
     * flag. It is also the callback after a rename. A failure is ignored and the header keeps the
     * name taken from the intent.
     */
    void initFileDetails() {
        RetrofitServiceFactory.getFileService().findFileDetails(fileId).enqueue(new Callback<FileDetails>() {
            @Override
            public void onResponse(Call<FileDetails> call, Response<FileDetails> response) {
                if (response.isSuccessful()) {
                    FileDetails details = response.body();
                    if (details != null) {
                        documentName = details.getName();
                        folderId = details.getParentId();
                        setFileDetails(details);
                        // The server value replaces the intent extra. Only the archived case
                        // changes the note field here; false does not make it visible again.
                        archived = details.isArchive();
                        if(archived) disableEditField();
                    }
                }
            }

            @Override
            public void onFailure(Call<FileDetails> call, Throwable t) {
            }
        });
    }

    @Override
    public void reloadData() {
        // If the conversation never arrived but its id is known, the full load is retried, and
        // that load populates the notes itself. Otherwise only the notes are refetched.
        if (conversation == null && conversationId != null) {
            loadConversationAndPopulateNote(conversationId);
        } else {
            populateNotes(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // These locals shadow the fields. The fields are updated only after the check below shows
        // that the file changed.
        String conversationId = null;
        String fileId = null;
        // With an action set, both ids come from the intent. Without one, only the document id is
        // read and the conversation must come from BondleApp.SELECTED_CONVERSATION.
        if (intent.getAction() != null) {
            conversationId = intent.getStringExtra("conversation_id");
            fileId = intent.getStringExtra("document_id");
        } else {
            fileId = intent.getStringExtra("document_id");
        }

        // For the file already shown, the notes are only refreshed and all listener and receiver
        // setup below is skipped. On the first call the field is null, equalsIgnoreCase returns
        // false, and setup runs. The intent's document_id is dereferenced here.
        if (fileId.equalsIgnoreCase(this.fileId)) {
            populateNotes(true);
            return;
        }

        this.fileId = fileId;
        // onStart publishes this value again and onStop resets it to an empty string.
        BondleApp.SELECTED_FILE_ID_FOR_NOTES = fileId;

        archived = intent.getBooleanExtra("archive", false);
        isOpenFromDocumentView = intent.getBooleanExtra("from_file_preview", false);
        commentIdToHighlight = intent.getStringExtra("comment_id");

        Logger.d("File is archived: " + archived);

        // This first choice of note-field visibility may be overridden by the conversation's open
        // state below.
        if (archived) {
            showNoteGroup(false);
        } else {
            showNoteGroup(true);
        }

        // With a conversation id, the cached conversation is reused without a request when its id
        // matches; otherwise the conversation is fetched, and when nothing is cached the id is
        // stored first. Without a conversation id, the cached conversation is required.
        if (conversationId != null) {
            if (BondleApp.SELECTED_CONVERSATION != null) {
                if (conversationId.equalsIgnoreCase(BondleApp.SELECTED_CONVERSATION.getId())) {
                    conversation = BondleApp.SELECTED_CONVERSATION;
                    // Here only the open state counts; for archived files, the disableEditField
                    // call after the toolbar setup hides the field again.
                    showNoteGroup(conversation.getOpen());
                    this.conversationId = conversation.getId();
                    populateNotes(true);
                } else {
                    loadConversationAndPopulateNote(conversationId);
                }
            } else {
                this.conversationId = conversationId;
                loadConversationAndPopulateNote(conversationId);
            }
        } else {
            if (BondleApp.SELECTED_CONVERSATION == null) {
                // With neither an id nor a cached conversation there is nothing to attach the
                // notes to, so the activity closes.
                finish();
                return;
            }
            this.conversation = BondleApp.SELECTED_CONVERSATION;
            showNoteGroup(conversation.getOpen());
            this.conversationId = conversation.getId();
            populateNotes(true);
        }

        Toolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setTitleTextColor(getColor(R.color.primary));
        // The intent's name is shown at once; initFileDetails later replaces it with the server's
        // name.
        documentName = intent.getStringExtra("name");

        if (!TextUtils.isEmpty(documentName)) {
            setFileTitle(documentName);
        }

        if (this.fileId != null) {
            initFileDetails();
        }
        // Setting the toolbar as the action bar routes its up arrow to onOptionsItemSelected as
        // android.R.id.home.
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This runs after the showNoteGroup calls above, which may have shown the note field for
        // an open conversation.
        if (archived) {
            disableEditField();
        }
        // The expanded image button copies the file to another conversation. The share button,
        // both previews and the collapsed holder open the full document.
        findViewById(R.id.expanded_imageButton).setOnClickListener(v -> {
            copy();
        });

        findViewById(R.id.collapsed_share).setOnClickListener(v -> {
            viewFullDocument();
        });

        findViewById(R.id.expanded_download).setOnClickListener(v -> {
            downloadDocument();
        });

        // Registered on each new-file intent; onDestroy unregisters it inside a try block so a
        // failed unregister does not interrupt teardown.
        registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        findViewById(R.id.expanded_file_preview).setOnClickListener(v -> {
            viewFullDocument();
        });

        findViewById(R.id.collapsedHolder).setOnClickListener(v -> {
            viewFullDocument();
        });

        findViewById(R.id.collapsed_file_preview).setOnClickListener(v -> {
            viewFullDocument();
        });
    }

    /**
     * Reacts only to downloads whose id is a key in BondleApp.downloadIdAndNameMap; an intent with
     * no id extra yields -1. The toast shows the file name stored in that map.
     */
    private final BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Fetching the download id received with the broadcast
            final long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            //Checking if the received broadcast is for our enqueued download by matching download id
            if (BondleApp.downloadIdAndNameMap.containsKey(downloadId)) {
                // The toast appears only when Utils.isDownloadSuccessful reports success; for any
                // other result nothing is shown.
                if (Utils.isDownloadSuccessful(context, downloadId)) {
                    Toast.makeText(context, DocumentNoteActivity.this.getString(R.string.file_downlaoded_successfully, BondleApp.downloadIdAndNameMap.get(downloadId)),  Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Stores the id before the request, so a failed or silent load leaves conversation null and
     * reloadData can retry. The notes are fetched after any successful response, even one with an
     * empty body.
     */
    void loadConversationAndPopulateNote(String conversationId) {
        this.conversationId = conversationId;
        RetrofitServiceFactory.getConversationService().findConversationById(conversationId).enqueue(new Callback<UIConversation>() {
            @Override
            public void onResponse(Call<UIConversation> call, Response<UIConversation> response) {
                if (response.isSuccessful()) {
                    conversation = response.body();
                    if (conversation != null) {
                        // The note field is shown only when the conversation is open and the file
                        // is not archived.
                        showNoteGroup(conversation.getOpen() && !archived);
                        // onCreateOptionsMenu returns early while conversation is null, so the
                        // menu is rebuilt once the conversation exists.
                        invalidateOptionsMenu();
                    }
                    populateNotes(true);
                }
            }

            @Override
            public void onFailure(Call<UIConversation> call, Throwable t) {
            }
        });
    }

    /**
     * Needs fileDetails for the revision. If it is missing, the method fetches it behind a
     * blocking dialog and calls itself again; the second pass finds the details set, starts
     * ViewDocumentActivity and finishes this activity.
     */
    private void viewFullDocument() {
        if(!isOpenFromDocumentView) {
            if (fileDetails == null) {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.processing));
                progressDialog.setCancelable(false);
                progressDialog.show();

                RetrofitServiceFactory.getFileService().findFileDetails(fileId).enqueue(new Callback<FileDetails>() {
                    @Override
                    public void onResponse(Call<FileDetails> call, Response<FileDetails> response) {
                        progressDialog.dismiss();
                        if(response.isSuccessful()) {
                            setFileDetails(response.body());
                            viewFullDocument();
                        } else  {
                            Toast.makeText(DocumentNoteActivity.this, getString(R.string.error_please_try_again_later), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<FileDetails> call, Throwable t) {
                        progressDialog.dismiss();
                        Toast.makeText(DocumentNoteActivity.this, getString(R.string.error_please_try_again_later), Toast.LENGTH_LONG).show();
                    }
                });
                // Returning here keeps the activity alive while the fetch runs; the repeated call
                // finishes it.
                return;
            }
            Intent intent = new Intent(DocumentNoteActivity.this, ViewDocumentActivity.class);
            intent.putExtra("document_id", fileId);
            intent.putExtra("name", documentName);
            intent.putExtra("folderId", folderId);
            intent.putExtra("conversation_id", conversationId);
            intent.putExtra("archive", archived);
            intent.putExtra("document_revision", fileDetails.getRevision().longValue());
            startActivity(intent);
        }
        // Reached in both modes. When opened from the document view, this is the only step.
        DocumentNoteActivity.this.finish();
    }

    /**
     * Ignored for archived files and for empty trimmed text. The send button is disabled while the
     * request runs, to block duplicate posts, and enabled again on response or failure.
     */
    public void addNote(View view) {
        if (archived) {
            return;
        }
        synchronized (this) {
            String comment = getNoteEditText();
            if (TextUtils.isEmpty(comment)) {
                return;
            }
            binding.addNoteButton.setEnabled(false);
            DocumentNoteActivity activity = this;
            FileService fileService = RetrofitServiceFactory.getFileService();
            // On success this stays true until loadNotes handles the refetched list.
            isLoading = true;
            fileService.addFileNote(new AddDocumentNoteRequest(fileId, comment)).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    binding.addNoteButton.setEnabled(true);
                    if (response.isSuccessful()) {
                        clearNoteEditText();
                        // A null dialog makes populateNotesWithDialog skip its dismiss step.
                        populateNotesWithDialog(true, null);
                    } else {
                        isLoading = false;
                        try {
                            // The raw error body is passed to Utils.handleError; a failure to read
                            // it falls back to an inline error message.
                            Utils.handleError(activity, response.errorBody().string());
                        } catch (IOException e) {
                            showError(getString(R.string.error_when_adding_doc_note) + e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    isLoading = false;
                    binding.addNoteButton.setEnabled(true);
                    showError(getString(R.string.failure_adding_doc_note) + t.getMessage());
                }
            });
        }

    }
    /**
     * Fetches every note for fileId. Whether the request succeeds, fails with an error body or
     * fails in transport, the dialog passed in, if any, is dismissed afterwards.
     */
    void populateNotesWithDialog(boolean scrollToLast, ProgressDialog progressDialog) {
        isLoading = true;
        DocumentNoteActivity activity = this;
        RetrofitServiceFactory.getFileService().getFileNotes(fileId).enqueue(new Callback<List<FileNote>>() {
            @Override
            public void onResponse(Call<List<FileNote>> call, Response<List<FileNote>> response) {
                if (response.isSuccessful()) {
                    // The note field visibility is not changed here; loadNotes resets isLoading
                    // and rebuilds the list.
                    loadNotes(response.body(), !archived, scrollToLast);
                } else {
                    try {
                        Utils.handleError(activity, response.errorBody().string());
                    } catch (IOException e) {
                        showError(getString(R.string.error_fetching_doc_notes) + e.getMessage());
                    }
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<List<FileNote>> call, Throwable t) {
                showError(getString(R.string.failure_fetching_doc_notes) + t.getMessage());
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Returns early for a finishing or destroyed activity, so no dialog is shown on a window that
     * is going away. It then shows a non-cancelable progress dialog for the fetch to dismiss.
     */
    protected void populateNotes(boolean scrollToLast) {
        if(isDestroyed() || isFinishing()) {
            return;
        }
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.processing));
        progressDialog.setCancelable(false);
        progressDialog.show();
        populateNotesWithDialog(scrollToLast, progressDialog);
    }

    /**
     * The positive button gets an empty listener at build time and its real listener after show().
     * AlertDialog buttons dismiss the dialog by default, so this keeps the dialog open when the
     * text is empty.
     */
    private void showEditNoteDialog(int position) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.edit_comment);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        final EditText input = new EditText(this);
        input.setLayoutParams(lp);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setText(getNote(position).getComment());

        final LinearLayout layout = new LinearLayout(this);
        // The padding values are in pixels.
        layout.setPadding(48, 16, 48, 0);
        layout.addView(input);

        alertDialogBuilder.setView(layout);
        alertDialogBuilder.setPositiveButton(getString(R.string.save), (dialog, id) -> {

        });

        final DocumentNoteActivity activity = this;
        DialogInterface.OnClickListener listener = (dialog, id) -> {
            Utils.hideKeyboard(input, activity);
            dialog.cancel();
        };
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), listener);

        AlertDialog alertDialog = alertDialogBuilder.create();
        // getButton returns null before show(), so the listener can only be replaced after this
        // call.
        alertDialog.show();

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener((v) -> {
            String newComment = input.getText().toString();
            if (TextUtils.isEmpty(newComment)) {
                showError(getString(R.string.note_should_not_be_empty));
                return;
            }
            FileNote fileNote = getNote(position);
            // A note with no version is sent with revision 0.
            long revision = fileNote.getVersion() == null ? 0 : fileNote.getVersion();
            FileService fileService = RetrofitServiceFactory.getFileService();
            ProgressDialog pd = new ProgressDialog(activity);
            pd.setMessage(getString(R.string.processing));
            pd.setCancelable(false);
            // The edit dialog closes before the request, so an error leaves the user to reopen the
            // edit from the popup.
            alertDialog.dismiss();
            pd.show();
            fileService.updateFileNote(new UpdateDocumentNoteRequest(fileNote.getId(), newComment, revision)).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (response.isSuccessful()) {
                        // On success the progress dialog is handed to the reload, which dismisses
                        // it; on an error response it is dismissed here.
                        populateNotesWithDialog(true, pd);
                    } else {
                        try {
                            Utils.handleError(activity, response.errorBody().string());
                        } catch (IOException e) {
                            showError(getString(R.string.error_editing_doc_note) + e.getMessage());
                        }
                        pd.dismiss();
                    }
                    Utils.hideKeyboard(input, activity);
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    showError(getString(R.string.failure_editing_doc_note) + t.getMessage());
                    pd.dismiss();
                }
            });
        });

        // Focus and keyboard are requested so the user can edit the text right away.
        input.requestFocus();
        Utils.showKeyboard(this);
    }

    /**
     * Works only for open conversations. Copy is always offered; edit and delete stay only when
     * the logged-in email matches the creator, ignoring case, and
     * Utils.canModifyWithinRestrictedTime accepts the note's creation time.
     */
    public void onItemClick(View view, int position) {
        if (conversation == null) {
            Logger.e("DocumentNoteActivity onItemClick : conversation is null ");
            return;
        }
        if (!conversation.getOpen()) {
            return;
        }
        FileNote fileNote = getNote(position);
        String creatorEmail = fileNote.getCreator().getEmail();

        PopupMenu popup = new PopupMenu(this, view);
        MenuInflater menuInflater = popup.getMenuInflater();
        menuInflater.inflate(R.menu.document_note_menu, popup.getMenu());

        String loggedInUserEmail = BondleCredentialsManager.getEmail(this);
        if (loggedInUserEmail.equalsIgnoreCase(creatorEmail)) {
            // The creation date is read as epoch milliseconds, the unit new Date(long) expects.
            long postTime = fileNote.getCreatedDate();
            Date date = new Date(postTime);
            if (!Utils.canModifyWithinRestrictedTime(date)) {
                popup.getMenu().removeItem(R.id.edit_message);
                popup.getMenu().removeItem(R.id.delete_message);
            }
        } else {
            popup.getMenu().removeItem(R.id.edit_message);
            popup.getMenu().removeItem(R.id.delete_message);
        }


        popup.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.copy_message) {
                Utils.copyToClipboard(this, fileNote.getComment());
            } else if (item.getItemId() == R.id.edit_message) {
                // Edit checks ownership a second time, against BondleApp.USER or the stored user
                // details, and opens the dialog only for the author.
                String email;
                if (BondleApp.USER == null) {
                    // get email from local storage
                    ((BondleApp)getApplication()).syncUserDetails();
                    User user = BondleCredentialsManager.getUserDetails(this);
                    if (user == null || user.getEmail() == null) {
                        showError(getString(R.string.unable_to_get_user_profile));
                        // Returning true consumes the click without an edit when the profile
                        // cannot be read.
                        return true;
                    }
                    else {
                        email = user.getEmail();
                    }
                } else {
                    email = BondleApp.USER.getEmail();
                }
                if (!creatorEmail.equalsIgnoreCase(email)) {
                    // dont allow to edit other peoples posts
                    return true;
                }
                showEditNoteDialog(position);
            } else if (item.getItemId() == R.id.delete_message) {

                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(getString(R.string.delete));
                alert.setMessage(getString(R.string.delete_conversation_message_confirm_message));
                // A note is deleted only after confirmation; on success the progress dialog is
                // handed to the reload to dismiss.
                alert.setPositiveButton(getString(R.string.delete), (dialog, which) -> {
                    ProgressDialog pd = new ProgressDialog(this);
                    FileService fileService = RetrofitServiceFactory.getFileService();
                    pd.setMessage(getString(R.string.processing));
                    pd.setCancelable(false);
                    pd.show();
                    fileService.deleteFileNote(fileNote.getId()).enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            if (response.isSuccessful()) {
                                populateNotesWithDialog(true, pd);
                            } else {
                                try {
                                    Utils.handleError(DocumentNoteActivity.this, response.errorBody().string());
                                } catch (IOException e) {
                                    showError(getString(R.string.error_deleting_doc_note) + e.getMessage());
                                }
                                pd.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            showError(getString(R.string.failure_when_deleting_doc_note) + t.getMessage());
                            pd.dismiss();
                        }
                    });
                });
                alert.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
            return true;
        });

        popup.show();
    }

    /**
     * Finishes directly instead of calling the default back handling.
     */
    @Override
    public void onBackPressed() {
        DocumentNoteActivity.this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up, copy and download return true. The other actions fall through to the default
        // handling after starting their work.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.copy) {
            copy();
            return true;
        } else if (item.getItemId() == R.id.download) {
            downloadDocument();
            return true;
        } else if (item.getItemId() == R.id.rename) {
            // After a rename, the details are fetched again so the title and header show the new
            // name.
            new FileOptionsHelper().renameDocument(documentName, fileId, conversationId, folderId,  () -> {
                initFileDetails();
            }, findViewById(R.id.progressBar), this, findViewById(R.id.coordinatorLayout));
        } else if(item.getItemId() == R.id.delete) {
            // After a deletion the file is gone, so this activity closes.
            new FileOptionsHelper().deleteDocument(fileId, documentName, findViewById(R.id.progress_bar), this, () -> {
                DocumentNoteActivity.this.finish();
            }, true, findViewById(R.id.coordinatorLayout));
        } else if(item.getItemId() == R.id.restore) {
            restoreDocument();
        } else if(item.getItemId() == R.id.move) {
            moveDocument();
        } else if( item.getItemId() == R.id.annotate) {
            checkAndOpenDocumentForAnnotation();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the folder chooser for this single file under request code 10001; restoreDocument uses
     * the same chooser, adding the restoreFilesKey flag and request code 30001.
     */
    private void moveDocument() {
        ArrayList<String> selectedFileIds = new ArrayList<>();
        Intent intent = new Intent(DocumentNoteActivity.this, ChooseFolderActivity.class);
        selectedFileIds.add(fileId);
        intent.putExtra("selectedFiles", selectedFileIds);
        startActivityForResult(intent, 10001);
    }

    private void restoreDocument() {
        Intent intent = new Intent(DocumentNoteActivity.this, ChooseFolderActivity.class);
        ArrayList<String> selectedFileIds = new ArrayList<>();
        selectedFileIds.add(fileId);
        intent.putExtra("selectedFiles", selectedFileIds);
        intent.putExtra("restoreFilesKey", true);
        startActivityForResult(intent, 30001);
    }

    private void copy() {
        Intent intent = new Intent(DocumentNoteActivity.this, CopyFileToConversationActivity.class);
        intent.putExtra("fileIdKey", this.fileId);
        intent.putExtra("fileNameKey", this.documentName);
        startActivityForResult(intent, 10003);
    }

    /**
     * Passes the file revision when the details have loaded; otherwise -1 is passed in its place.
     */
    private void downloadDocument() {
        if (fileDetails != null) {
            FileDownloadHelper_DownloadManager.getSignedUrlAndDownloadFile(getApplicationContext(), fileId, documentName, fileDetails.getRevision(), true);
        } else {
            FileDownloadHelper_DownloadManager.getSignedUrlAndDownloadFile(getApplicationContext(), fileId, documentName, -1, true);
        }
    }

    /**
     * Scrolls to the last note 500 ms later. The delayed runnable checks the activity state again,
     * because the activity may finish in the meantime.
     */
    private void onFocusChanged() {
        new Handler().postDelayed(() -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (noteAdapter != null) {
                binding.list.scrollToPosition(noteAdapter.getItemCount() - 1);
            }
        }, 500);
    }

    /**
     * Toggled by the app bar offset listener when the header fully collapses or expands again.
     */
    private boolean showMenu = false;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Annotate is visible only for "pdf" or for an extension listed in
        // ViewDocumentActivity.image_ext, but never for "gif" even when it is listed. With no
        // details loaded it stays hidden.
        getMenuInflater().inflate(R.menu.file_menu_inside_document_view, menu);
        Utils.enableMenuIcons(menu);

        // set visibility
        MenuItem openAnnotateMenu = menu.findItem(R.id.annotate);
        openAnnotateMenu.setVisible(false);

        if(fileDetails != null) {
            String ext = fileDetails.getExtension();
            if ("pdf".contentEquals(ext)) {
                openAnnotateMenu.setVisible(true);
            } else if (Arrays.asList(ViewDocumentActivity.image_ext).contains(ext)) {
                openAnnotateMenu.setVisible(true);
                if("gif".contentEquals(ext)) openAnnotateMenu.setVisible(false);
            }
        }


        MenuItem rename = menu.findItem(R.id.rename);
        MenuItem download = menu.findItem(R.id.download);
        MenuItem delete = menu.findItem(R.id.delete);
        MenuItem restore = menu.findItem(R.id.restore);
        MenuItem move = menu.findItem(R.id.move);
        MenuItem copy = menu.findItem(R.id.copy);
        // For a missing or closed conversation the remaining items keep their XML defaults.
        // Otherwise download and move start visible; archived files then offer restore only, and
        // other files offer move, copy, rename and delete.
        if (conversation == null || !conversation.getOpen()) {
            return true;
        }
        download.setVisible(true);
        rename.setVisible(false);
        delete.setVisible(false);
        restore.setVisible(false);
        move.setVisible(true);
        delete.setVisible(true);
        rename.setVisible(true);

        if (archived) {
            delete.setVisible(false);
            rename.setVisible(false);
            move.setVisible(false);
            copy.setVisible(false);
            restore.setVisible(true);
        } else {
            move.setVisible(true);
            restore.setVisible(false);
            copy.setVisible(true);
        }

        return true;
    }

    /**
     * The name goes into the layout's own title view, and the action bar title is blanked so the
     * name is not shown twice.
     */
    public void setFileTitle(String name) {
        binding.title.setText(name);
        setTitle("");
    }

    /**
     * Skipped while the activity is finishing. Otherwise it fills both the expanded and collapsed
     * header views from the details, and the creator object is dereferenced for the avatar and
     * display name.
     */
    public void setFileDetails(FileDetails fileDetails) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        this.fileDetails = fileDetails;
        setFileTitle(fileDetails.getName());
        CustomFontTextView expandedOwnerName = findViewById(R.id.expanded_owner_name);
        CustomFontTextView expandedDate = findViewById(R.id.expanded_date);
        CircleImageView expandedOwnerAvatar = findViewById(R.id.expanded_owner_avtar);
        AppCompatImageView fileIcon = findViewById(R.id.expanded_file_preview);

        CustomFontTextView collapsedFileName = findViewById(R.id.collapsed_file_name);
        CustomFontTextView collapsedOwnerName = findViewById(R.id.collapsed_owner_name);
        CustomFontTextView collapsedDate = findViewById(R.id.collapsed_date);

        AdapterUtils.loadAvatar(this, expandedOwnerAvatar, fileDetails.getCreator().getAvatar());
        expandedOwnerName.setText(fileDetails.getCreator().getDisplayName());
        collapsedOwnerName.setText(fileDetails.getCreator().getDisplayName());

        expandedDate.setText(Utils.getDisplayDate(fileDetails.getLastModifiedDate()));
        collapsedDate.setText(Utils.getDisplayDate(fileDetails.getLastModifiedDate()));

        collapsedFileName.setText(fileDetails.getName());

        fileIcon.setImageResource(Utils.getFileIcon(fileDetails.getExtension()));
    }

    @Override
    public void onStart() {
        // onStart runs each time the activity becomes visible, but EventBus is unregistered only
        // in onDestroy, and EventBus throws when the same subscriber registers twice.
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Published again on every start, because onStop resets it to an empty string.
        BondleApp.SELECTED_FILE_ID_FOR_NOTES = fileId;
    }

    @Override
    public void onStop() {
        super.onStop();
        BondleApp.SELECTED_FILE_ID_FOR_NOTES = "";
    }

    /**
     * Tries three sources in turn: the feature of the selected conversation, the cached user's
     * subscription, and a freshly fetched profile, which is stored in BondleApp.USER and in the
     * credentials. The subscription dialog receives this method as its callback so the check runs
     * again.
     */
    public void checkAndOpenDocumentForAnnotation() {
        if (conversation != null && conversation.getFeatures() != null && Utils.hasAnnotationsSubscriptionFeatureInConversation(BondleApp.SELECTED_CONVERSATION)) {
            openAnnotationScreen();
            return;
        }
        if (BondleApp.USER != null) {
            if(Utils.hasAnnotationsSubscriptionFeature()) {
                openAnnotationScreen();
            } else {
                BondleApp.showAnnotationSubscriptionPlanDialog(this, () -> checkAndOpenDocumentForAnnotation());
            }
        } else {
            RetrofitServiceFactory.getUserService().getUserProfile().enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            BondleApp.USER = response.body();
                            BondleCredentialsManager.updateUser(getApplicationContext(), BondleApp.USER);
                            if(Utils.hasMyDriveSubscriptionFeature()) {
                                openAnnotationScreen();
                            } else {
                                BondleApp.showAnnotationSubscriptionPlanDialog(DocumentNoteActivity.this, () -> checkAndOpenDocumentForAnnotation());
                            }
                        }
                    }
                    else {
                        Toast.makeText(DocumentNoteActivity.this, getString(R.string.unable_to_get_user_profile), Toast.LENGTH_LONG).show();
                        Logger.e("User", "Unable to get user profile");
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    Logger.e("User", "Unable to get user profile");
                    Toast.makeText(DocumentNoteActivity.this, getString(R.string.unable_to_get_user_profile), Toast.LENGTH_LONG).show();
                }
            });
        }
    }


    /**
     * Requires fileDetails for the parent id and the name; until they load, a toast asks the user
     * to wait.
     */
    void openAnnotationScreen() {
        if (fileDetails == null) {
            Toast.makeText(this, R.string.wait_document_is_loading, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(DocumentNoteActivity.this, AnnotateDocumentActivity.class);
        intent.putExtra("document_id", fileId);
        intent.putExtra("folderId", fileDetails.getParentId());
        intent.putExtra("name", fileDetails.getName());
        intent.putExtra("conversation_id", conversationId);
        startActivityForResult(intent, 10005);
    }



    /**
     * Runs on the main thread. Events for other files are skipped. With no notes loaded, one full
     * reload replaces all further handling and the loop stops. An event with a null subtype is
     * ignored, and an unknown subtype triggers a full reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WebSocketEvent webSocketEvent) {
        if(webSocketEvent.getEvents() == null || webSocketEvent.getEvents().size() <= 0) return;
        for (int i = 0; i < webSocketEvent.getEvents().size(); i++) {
            Event event = webSocketEvent.getEvents().get(i);
            if (event.getFileId() != null && event.getFileId().contentEquals(fileId)) {
                if(noteAdapter == null || noteAdapter.getItemCount() == 0) {
                    populateNotes(false);
                    return;
                }
                String subType = event.getSubtype();
                if(subType != null) {
                    if(subType.contentEquals("file_comment")) {
                        // The scroll-to-bottom check runs only when addItem returns true.
                        if(noteAdapter.addItem(FileNote.getFileNoteFromEvent(event))) checkAndDisplayScrollToBottom();
                    } else if(subType.contentEquals("file_comment_update")) {
                        noteAdapter.updateItem(FileNote.getFileNoteFromEvent(event));
                    } else if(subType.contentEquals("file_comment_delete")) {
                        noteAdapter.deleteItem(FileNote.getFileNoteFromEvent(event));
                        checkAndHideScrollToBottom();
                    } else {
                        populateNotes(true);
                    }
                }
            }
        }
    }

    /**
     * Returns early only when a load is running and no adapter exists yet. After 200 ms, giving
     * the list time to place the new item, the button appears if the last note is not fully
     * visible.
     */
    private void checkAndDisplayScrollToBottom() {
        if(isLoading && noteAdapter == null) return;
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            if(noteAdapter != null && mLayoutManager.findLastCompletelyVisibleItemPosition() != noteAdapter.getItemCount() -1 ) {
                displayScrollToBottom();
            }
        }, 200);
    }

    /**
     * After a 200 ms delay the button is hidden when the last note is fully visible, or when the
     * adapter was cleared in the meantime.
     */
    private void checkAndHideScrollToBottom() {
        if(noteAdapter == null) return;
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            int lastVisiblePosition = mLayoutManager.findLastCompletelyVisibleItemPosition();
            if(noteAdapter == null || lastVisiblePosition == noteAdapter.getItemCount() -1) {
                binding.scrollToBottom.setVisibility(View.GONE);
            }
        }, 200);
    }

    /**
     * The click listener is set again on each display. For more than 5 notes it collapses the app
     * bar, then jumps to the last note and hides the button.
     */
    private void displayScrollToBottom() {
        if(noteAdapter == null) return;
        binding.scrollToBottom.setVisibility(View.VISIBLE);
        binding.scrollToBottom.setOnClickListener((v) -> {
            if (noteAdapter.getItemCount() > 5) binding.appBar.setExpanded(false, true);
            binding.list.scrollToPosition(noteAdapter.getItemCount() - 1);
            binding.scrollToBottom.setVisibility(View.GONE);
        });

    }

    /**
     * Returns null when no notes are loaded.
     */
    protected FileNote getNote(int position) {
        if (noteAdapter != null) {
            return noteAdapter.getItem(position);
        }
        return null;
    }

    /**
     * Surrounding whitespace is removed, so "  hi  " is posted as "hi".
     */
    protected String getNoteEditText() {
        return binding.noteTypingEditText.getText().toString().trim();
    }

    protected void clearNoteEditText() {
        binding.noteTypingEditText.setText("");
    }

    protected void hideInput() {
        Utils.hideKeyboard(binding.noteTypingEditText, this);
    }

    /**
     * Ends the loading state and hands the list to reloadNotes.
     */
    protected void loadNotes(List<FileNote> fileNoteList, boolean addEditGroup, boolean scrollToLast) {
        isLoading = false;
        reloadNotes(fileNoteList, scrollToLast);
    }

    /**
     * Builds a new adapter and layout manager on every call, which resets the scroll position, and
     * then applies the highlight, the empty state and the scroll to the end.
     */
    protected final void reloadNotes(List<FileNote> fileNoteList, boolean scrollToLast) {
        binding.scrollToBottom.setVisibility(View.GONE);
        noteAdapter = new NotesRecyclerViewAdapter(fileNoteList, this, (position, view) -> {
            onItemClick(view, position);
        });
        mLayoutManager = new LinearLayoutManager(this);
        binding.list.setLayoutManager(mLayoutManager);
        binding.list.setAdapter(noteAdapter);
        binding.list.setVerticalScrollBarEnabled(true);

        binding.list.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            int firstVisibleItemPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();

            // Check if there are more items above
            if (firstVisibleItemPosition > 4) {
                binding.arrowUp.setVisibility(View.VISIBLE);
            } else {
                binding.arrowUp.setVisibility(View.GONE);
            }
        });

        binding.arrowUp.setOnClickListener((v -> {
            binding.list.scrollToPosition(0);
            binding.appBar.setExpanded(true, true);
        }));

        noteAdapter.notifyDataSetChanged();

        if (commentIdToHighlight != null) {
           // The adapter's position for the comment is used both to select it and to scroll to it.
           int i = noteAdapter.getMessagePosition(commentIdToHighlight);

            // For more than 5 notes the app bar collapses, which leaves more room for the list.
            if (noteAdapter.getItemCount() > 5) binding.appBar.setExpanded(false, true);
            noteAdapter.setSelection(i);
            binding.list.scrollToPosition(i);

            commentIdToHighlight = null;
        }

        // An empty list shows the no-notes text; scrolling to the last note is only done when
        // notes exist.
        if (fileNoteList.isEmpty()) {
            binding.empty.setText(getString(R.string.no_notes));
            binding.empty.setVisibility(View.VISIBLE);
        } else {
            if (scrollToLast) {
                if (noteAdapter.getItemCount() > 5) binding.appBar.setExpanded(false, true);
                binding.list.scrollToPosition(noteAdapter.getItemCount() - 1);
            }
            binding.empty.setVisibility(View.GONE);
        }
    }

    protected final void showError(String error) {
        // Errors are shown through Utils.showLongErrorMessage on coordinatorLayout2.
        Utils.showLongErrorMessage(binding.coordinatorLayout2, error);
    }

    /**
     * Toggles visibility together with the button's clickable and enabled state.
     */
    protected void showNoteGroup(boolean show) {
        binding.addNoteButton.setVisibility(show ? View.VISIBLE : View.GONE);
        binding.noteTypingEditText.setVisibility(show ? View.VISIBLE : View.GONE);
        binding.addNoteButton.setClickable(show);
        binding.addNoteButton.setEnabled(show);
    }

    /**
     * Unlike showNoteGroup(false), this also sets TYPE_NULL and makes the field non-focusable;
     * showNoteGroup(true) later does not undo those two settings.
     */
    public void disableEditField() {
        binding.noteTypingEditText.setInputType(InputType.TYPE_NULL);
        binding.noteTypingEditText.setFocusable(false);
        binding.addNoteButton.setVisibility(View.GONE);
        binding.noteTypingEditText.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The try block keeps a failed unregister from stopping the rest of the teardown.
        try{
            unregisterReceiver(onDownloadComplete);
        } catch (Exception e) {}

        RetrofitServiceFactory.getLinkPreviewCacheService().saveToDisk(getApplicationContext());
        EventBus.getDefault().unregister(this);

        // The adapter is detached and nulled, so delayed runnables and late events that check
        // noteAdapter see that no notes are loaded.
        binding.list.setAdapter(null);
        noteAdapter = null;
    }
}
