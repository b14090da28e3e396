/*
 * Lets the user browse the folder tree of the conversation held in BondleApp.SELECTED_CONVERSATION
 * and pick a destination folder. It does so in one of three modes: copying a file or folder
 * described by CopyFileToConversationDetails, selecting a folder for the caller, or moving or
 * restoring the files whose ids arrive in the intent. The current folder lives in folderId, which
 * is null at the conversation's top level. setupDocuments lists folderId's contents through the
 * file service, and the same folderId is the target of folder creation, move and copy requests.
 * Opening a folder row pushes it onto parentStack and reloads. Back pops the stack until the
 * activity finishes. Results go back to the caller through setResult codes and, in select mode,
 * through static BondleApp fields.
 */
package com.ralnozo.bondle.document;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.ManageSubscriptionActivity;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.common.BaseAppCompatActivity;
import com.ralnozo.bondle.conversation.SectionListAdapter;
import com.ralnozo.bondle.databinding.DocumentListItemBinding;
import com.ralnozo.bondle.model.CopyFileIntoConversationRequest;
import com.ralnozo.bondle.model.CopyFolderToConversationRequest;
import com.ralnozo.bondle.model.CopyMyFileSupportFolderFullyRequest;
import com.ralnozo.bondle.model.CreateConversationFolderRequest;
import com.ralnozo.bondle.model.File;
import com.ralnozo.bondle.model.FileDetails;
import com.ralnozo.bondle.model.MoveFilesIntoFolderRequest;
import com.ralnozo.bondle.model.UIConversation;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.utils.FontCache;
import com.ralnozo.bondle.utils.Utils;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChooseFolderActivity extends BaseAppCompatActivity {
    ProgressBar progressBar;
    CoordinatorLayout coordinatorLayout;
    /**
     * Read from the intent extra "selectFOlderForCopy". When true, the bottom toolbar gets the
     * copy menu and the listing leaves out the home entry.
     */
    boolean selectFolderForCopy;
    /**
     * Describes the item being copied. A null fileId marks a folder copy, which sendCopyRequest
     * routes to copyFolder. It is only read in copy mode.
     */
    CopyFileToConversationDetails details;
    /**
     * Set when a folder row is opened. onBackPressed checks it to choose between stepping up a
     * level and finishing. Popping back to the top level leaves it true, so the following back
     * press takes the finishing branch and clears it there.
     */
    public boolean insideFolder = false;
    /**
     * Holds the folders opened so far, with the current folder on top. Its size equals the depth
     * below the conversation's top level.
     */
    private Deque<File> parentStack;
    private ListView documentListView;
    private TextView emptyView;
    private String conversationId;
    /**
     * Null means the conversation's top level. The listing, folder creation, move and copy
     * requests all read this field, so it must be updated before setupDocuments is called.
     */
    private String folderId;
    private UIConversation conversation;
    /**
     * Last listing received from the server. It is reset to an empty list whenever a folder is
     * entered.
     */
    private List<File> files = Collections.emptyList();
    private SectionListAdapter sectionListAdapter;
    /**
     * Ids of the files being moved or restored. Null switches the activity into select mode.
     * setupDocuments also uses these ids to drop matching folders from the list, so none of the
     * items being moved is offered as its own destination.
     */
    private ArrayList<String> selectedFiles;
    private boolean selectMode = false;
    /**
     * Comes from "restoreFilesKey". It swaps labels and messages to their restore wording, sends
     * archive=false on the move request, and reports result 30001 instead of 10001 on a clean
     * move.
     */
    private boolean isRestoringFile = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_folder);
        progressBar = findViewById(R.id.progress_bar);
        documentListView = (ListView) findViewById(android.R.id.list);
        emptyView = (TextView) findViewById(android.R.id.empty);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        // The conversation is taken from a static field rather than the intent, so that field must
        // be set before this activity starts, or getId below fails.
        conversation = BondleApp.SELECTED_CONVERSATION;
        conversationId = conversation.getId();
        parentStack = new ArrayDeque<>();
        selectedFiles = getIntent().getStringArrayListExtra("selectedFiles");
        isRestoringFile = getIntent().getBooleanExtra("restoreFilesKey", false);
        selectFolderForCopy = getIntent().getBooleanExtra("selectFOlderForCopy", false);
        if (selectFolderForCopy) {
            details = (CopyFileToConversationDetails) getIntent().getSerializableExtra("copyDetails");
            if (details == null) finish();
        }
        String title = getIntent().getStringExtra("title");
        // Select mode is implied purely by the absence of the selectedFiles extra, not by a flag
        // of its own.
        if (selectedFiles == null) {
            selectMode = true;
        }
        // Starts the asynchronous top-level listing, because folderId is still null. The list
        // fills in later, inside the callback.
        setupDocuments();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (title == null) {
            toolbar.setTitle(conversation.getTopic());
        } else {
            toolbar.setTitle(title);
        }

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // One listener serves the items of all three possible menus. Any unrecognised item is
        // still reported as handled by returning true.
        Toolbar bottomToolbar = findViewById(R.id.toolbar_bottom);
        bottomToolbar.setOnMenuItemClickListener(
                item -> {
                    int id = item.getItemId();
                    if (id == R.id.select_for_copy_here) {
                        copyHere();
                    } else if (id == R.id.select) {
                        selectHere();
                    } else if (id == R.id.move_here) {
                        moveFilesHere();
                    } else if (id == R.id.cancel) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                    return true;
                });
        // Copy mode takes priority over select mode. A copy launch without selectedFiles therefore
        // shows the copy menu, even though selectMode is also true.
        if (selectFolderForCopy) {
            bottomToolbar.inflateMenu(R.menu.select_toolbar_for_copy_here);
        } else if (selectMode) {
            bottomToolbar.inflateMenu(R.menu.select_toolbar_menu);
        } else {
            bottomToolbar.inflateMenu(R.menu.move_toolbar_menu);
            // The second item of the move menu is relabelled per mode. This relies on that menu
            // holding at least two items.
            MenuItem item = bottomToolbar.getMenu().getItem(1);
            if (isRestoringFile) {
                item.setTitle(getString(R.string.restore_here));
            } else {
                item.setTitle(getString(R.string.move_here));
            }
        }
    }

    /**
     * Publishes the current folder id and the toolbar title through static BondleApp fields, then
     * finishes with RESULT_OK for the caller to read them. At the top level the id is null and the
     * title is the conversation topic, unless a title extra replaced it.
     */
    private void selectHere() {
        ActionBar actionBar = getSupportActionBar();
        CharSequence name = null;
        if (actionBar != null) {
            name = actionBar.getTitle();
        }
        BondleApp.SELECTED_FOLDER = this.folderId;
        BondleApp.SELECTED_FOLDER_NAME = name != null ? name.toString() : null;
        setResult(RESULT_OK);
        finish();
    }

    private void copyHere() {
        copyIntoConversation();
    }

    /**
     * Asks the server to move selectedFiles into folderId, or into the top level when folderId is
     * null, so no folder id is set. The response body is the list of files the server reports as
     * name clashes; an empty or null list means a clean move.
     */
    private void moveFilesHere() {
        if (!progressBar.isShown())
            progressBar.setVisibility(View.VISIBLE);
        MoveFilesIntoFolderRequest req = new MoveFilesIntoFolderRequest();
        if (folderId != null) {
            req.setFolderId(folderId);
        }
        req.setConversationId(conversationId);
        req.setFileIds(selectedFiles);
        if (isRestoringFile)
            req.setArchive(false);
        RetrofitServiceFactory.getFileService().moveFilesToFolder(req).enqueue(new Callback<List<File>>() {
            @Override
            public void onResponse(Call<List<File>> call, Response<List<File>> response) {
                if (response.isSuccessful()) {
                    List<File> duplicateList = response.body();
                    // Name clashes are shown in a dialog. Its OK button finishes with result 10001
                    // and the "selectedFiles" flag, using the same code for moves and restores.
                    if (duplicateList != null && !duplicateList.isEmpty()) {
                        String fileNames = getString(R.string.file_same_name_exist);
                        for (File duplicate : duplicateList) {
                            // Builds the dialog message line by line. For example, clashes named
                            // a.pdf and b.pdf produce the prefix string followed by "- a.pdf \n-
                            // b.pdf \n".
                            fileNames = fileNames.concat("- " + duplicate.getName() + " \n");
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(ChooseFolderActivity.this);
                        if (isRestoringFile) {
                            builder.setTitle(R.string.restore_file_exist);
                        } else {
                            builder.setTitle(R.string.move_file_exist);
                        }
                        builder.setMessage(fileNames);
                        builder.setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                            setupDocuments();
                            Intent data = new Intent();
                            data.putExtra("selectedFiles", true);
                            setResult(10001, data);
                            finish();
                        });
                        builder.setCancelable(true);
                        builder.create().show();
                    } else {
                        // Clean move: the caller gets 30001 for a restore or 10001 for a move,
                        // each carrying the boolean "selectedFiles" extra set to true.
                        setupDocuments();
                        Intent data = new Intent();
                        data.putExtra("selectedFiles", true);
                        if (isRestoringFile) {
                            setResult(30001, data);
                        } else {
                            setResult(10001, data);
                        }
                        finish();
                    }
                } else {
                    // Utils.handleError may throw IOException while reading the error. The finally
                    // block hides the progress bar whether or not it does.
                    try {
                        Utils.handleError(ChooseFolderActivity.this, response);
                    } catch (IOException e) {
                        if (isRestoringFile)
                            Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.error_restoring_doc) + e.getMessage());
                        else
                            Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.error_moving_docs) + e.getMessage());
                    } finally {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<File>> call, Throwable throwable) {
                // Transport failure, such as no network. Only the message wording differs between
                // restore and move.
                if (isRestoringFile)
                    Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.failure_restoring_docs) + throwable.getMessage());
                else
                    Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.failure_moving_docs) + throwable.getMessage());
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event, with repeat count 0, is rerouted, so that holding the key
        // does not pop several folder levels. Other keys and repeats go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Logger.d("onKeyDown Called");
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves exactly like back: it steps up one folder instead of
        // leaving at once.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Trace with stack [A, B] and folderId B: pop leaves [A], folderId becomes A, the title
        // becomes A, and the list reloads. With stack [A]: folderId becomes null, the stack
        // empties, the title returns to the topic, and the list reloads. The next back press finds
        // folderId null and finishes with RESULT_CANCELED.
        if (this.insideFolder) {
            if (folderId != null && parentStack.size() > 0) {
                if (parentStack.size() == 1) {
                    folderId = null;
                    parentStack.pop();
                    setActionBarTitle(conversation.getTopic());
                } else {
                    parentStack.pop();
                    // After the pop, the new top of the stack is the parent folder, which becomes
                    // the current folder.
                    if (parentStack.size() >= 1) {
                        File parent = parentStack.peek();
                        if (parent != null) {
                            Logger.d("Current folder: " + parent.getName());
                            this.folderId = parent.getId();
                            setActionBarTitle(parent.getName());
                        }
                    }
                }
                setupDocuments();
            } else {
                Logger.d("No parent back to conversation: " + this.conversation.getTopic());
                setActionBarTitle(this.conversation.getTopic());
                this.insideFolder = false;
                setResult(RESULT_CANCELED);
                finish();
            }
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Creates a folder named by the user inside the current folder, or at the top level when
     * folderId is null, then reloads the list so the new folder appears. An empty name sends no
     * request and shows an error message instead.
     */
    private void showCreateFolderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.title_new_folder));

        View viewInflated = getLayoutInflater().inflate(R.layout.input_dialog, null);
        // Set up the input
        builder.setView(viewInflated);
        final EditText input = (EditText) viewInflated.findViewById(R.id.edittext);
        Typeface typeface = FontCache.getTypeface("fonts/NotoSans-Regular.ttf", ChooseFolderActivity.this);
        input.setTypeface(typeface);
        input.setHint(getString(R.string.folder_name));
        // Set up the buttons
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            String folderName = input.getText().toString();
            if (!TextUtils.isEmpty(folderName)) {
                if (!progressBar.isShown())
                    progressBar.setVisibility(View.VISIBLE);
                CreateConversationFolderRequest request = new CreateConversationFolderRequest();
                request.setConversationId(conversationId);
                request.setFolderName(folderName);
                // The parent folder id is sent only when inside a folder; leaving it unset creates
                // the folder at the conversation's top level.
                if (ChooseFolderActivity.this.folderId != null) {
                    request.setParentFolderId(folderId);
                }

                RetrofitServiceFactory.getFileService().createFolder(request).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            progressBar.setVisibility(View.GONE);
                            setupDocuments();
                        } else {
                            try {
                                // The server's error body text, when present, is appended to the
                                // message so the user sees the reason for the refusal.
                                ResponseBody errorBody = response.errorBody();
                                if (errorBody != null) {
                                    Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.unable_to_create_new_folder) + errorBody.string());
                                } else {
                                    Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.unable_to_create_new_folder));
                                }
                            } catch (IOException e) {
                                Logger.e("CreateFolder", e.getMessage());
                            } finally {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.failure_when_checking_folder_name) + t.getMessage());
                        progressBar.setVisibility(View.GONE);
                    }
                });
            } else {
                dialog.dismiss();
                Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.failure_when_checking_folder_name));
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());

        builder.create().show();
    }

    /**
     * Shown instead of the create-folder dialog when the user's plan lacks the folder feature. The
     * upgrade button opens ManageSubscriptionActivity.
     */
    private void showSubscriptionPlanDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.subscription_plan_title));
        SpannableString s = new SpannableString(getText(R.string.subscription_plan_message));
        // Linkify turns URLs and similar text in the message into spans. Those spans are only
        // clickable once the message view gets a LinkMovementMethod below.
        Linkify.addLinks(s, Linkify.ALL);
        builder.setMessage(s);
        // Set up the buttons
        builder.setPositiveButton(R.string.subscription_plan_upgrade, (dialog, which) -> {
            startActivity(new Intent(this, ManageSubscriptionActivity.class));
        });
        builder.setNegativeButton(R.string.subscription_plan_not_now, (dialog, which) -> dialog.cancel());
        final AlertDialog dialog = builder.create();
        dialog.show();
        // The dialog's message TextView exists only after show(), which is why the movement method
        // is set at this point and guarded against null.
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        if (textView != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Fetches the contents of folderId and shows only its folders, skipping archived ones and any
     * whose id is in selectedFiles. Two synthetic rows are appended: a create-folder row, and at
     * the top level outside copy mode a home row. Example: a response of [Docs folder, Old
     * archived folder, a.pdf, Moving folder listed in selectedFiles] shows Docs, the create row
     * and, at the top level, the home row. A fresh adapter is built on each successful call.
     */
    void setupDocuments() {
        if (!progressBar.isShown())
            progressBar.setVisibility(View.VISIBLE);
        RetrofitServiceFactory.getFileService().findFilesAndFoldersByConversationId(conversationId, folderId).enqueue(new Callback<List<File>>() {
            @Override
            public void onResponse(Call<List<File>> call, Response<List<File>> response) {
                if (response.isSuccessful()) {
                    files = response.body();
                    if (files != null) {
                        List<File> folders = new ArrayList<>();
                        for (File file : files) {
                            if (file.isFolder()) {
                                boolean folderAdd = false;
                                if (selectedFiles != null) {
                                    for (String id : selectedFiles) {
                                        if (file.getId().equals(id)) {
                                            folderAdd = true;
                                            break;
                                        }
                                    }
                                }
                                if (!folderAdd && !file.isArchive())
                                    folders.add(file);
                            }
                        }
                        // The synthetic rows are told apart from real folders only by the ids
                        // "create_folder" and "home_folder", which the click handler in
                        // createSectionListAdapter matches.
                        File file = new File();
                        file.setId("create_folder");
                        file.setName(getString(R.string.create_folder));
                        file.setFolder(true);
                        folders.add(file);
                        // The home row appears only at the top level and not when copying. Its
                        // label reflects whether it will select, restore into, or move into the
                        // top level.
                        if (ChooseFolderActivity.this.folderId == null && !selectFolderForCopy) {
                            file = new File();
                            file.setId("home_folder");
                            if (selectMode)
                                file.setName(getString(R.string.select_home_folder));
                            else if (isRestoringFile)
                                file.setName(getString(R.string.home_folder_restore));
                            else
                                file.setName(getString(R.string.home_folder_move));
                            file.setFolder(true);
                            folders.add(file);
                        }
                        Logger.d(files.size() + " files");
                        sectionListAdapter = createSectionListAdapter();
                        // The create row is always added, so the folders section is always present
                        // whenever the response body is non-null.
                        if (!folders.isEmpty())
                            sectionListAdapter.addSection(getString(R.string.folders_section_name), folders);
                        documentListView.setAdapter(sectionListAdapter);
                    }
                    // The empty view follows the raw server list, not the filtered folders. A
                    // folder holding only files shows no empty view, while a truly empty one shows
                    // it next to the synthetic rows.
                    if ((files != null) && files.isEmpty()) {

                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    progressBar.setVisibility(View.GONE);
                } else {
                    try {
                        Utils.handleError(ChooseFolderActivity.this, response);
                    } catch (IOException e) {
                        Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.error_when_fetching_all_documents) + e.getMessage());
                    } finally {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<File>> call, Throwable t) {
                Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.failure_when_fetching_all_documents) + t.getMessage());
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Folder rows get a click handler that dispatches on the row id, either to a synthetic action
     * or to navigating into the folder. Document rows only have their extra controls hidden.
     */
    private SectionListAdapter createSectionListAdapter() {
        return new SectionListAdapter() {
            @Override
            protected FolderItem createFolderItem(final File file) {
                return new FolderItem(file) {
                    @Override
                    protected void setUpView(final Context context, DocumentListItemBinding binding, final File file) {
                        final String pid = file.getId();
                        binding.getRoot().setOnClickListener(v -> {
                            // Creating folders is gated on the folder subscription feature.
                            // Without it, the upgrade dialog is shown instead.
                            if (pid.equals("create_folder")) {
                                if (Utils.hasFolderSubscriptionFeature())
                                    showCreateFolderDialog();
                                else
                                    showSubscriptionPlanDialog();
                            } else if (pid.equals("home_folder")) {
                                // In select mode the home entry chooses the conversation's top
                                // level, a null folder, as selectHere does at the root.
                                if (selectMode) {
                                    BondleApp.SELECTED_FOLDER = null;
                                    // The name is overwritten only when the row carries the select
                                    // label, which setupDocuments always gives it in select mode.
                                    // Otherwise the static field keeps its previous value.
                                    if (file.getName().equals(context.getString(R.string.select_home_folder)))
                                        BondleApp.SELECTED_FOLDER_NAME = context.getString(R.string.home_folder);
                                    setResult(RESULT_OK);
                                    finish();
                                }
                                else
                                    moveFilesHere();
                            } else {
                                // Entering a folder: the current folder is recorded, pushed for
                                // back navigation, marked as nested, retitled and reloaded.
                                // Clearing files drops the previous folder's listing before the
                                // new one arrives.
                                ActionBar actionBar = getSupportActionBar();
                                folderId = pid;
                                parentStack.push(file);
                                insideFolder = true;
                                files = Collections.emptyList();
                                if (actionBar != null) {
                                    actionBar.setTitle(file.getName());
                                }
                                setupDocuments();
                            }
                        });
                    }
                };
            }

            @Override
            protected DocumentItem createDocumentItem(File file) {
                // Document rows hide the more button and comment section, leaving only the row
                // itself visible in this picker.
                return new DocumentItem(file) {
                    @Override
                    protected void setUpView(Context context, DocumentListItemBinding binding, File file) {
                        binding.moreButton.setVisibility(View.GONE);
                        binding.documentCommentItems.setVisibility(View.GONE);
                    }
                };
            }
        };
    }

    /**
     * Before copying, asks the server whether an item named details.fileName already exists in the
     * target folder of details.conversationId. A non-null body means a match; a null body means no
     * clash, and the copy proceeds directly.
     */
    private void copyIntoConversation() {
        progressBar.setVisibility(View.VISIBLE);
        //Check if the file is already present in the conversation
        RetrofitServiceFactory.getFileService()
                .findByName(details.conversationId, details.fileName, folderId).enqueue(new Callback<FileDetails>() {
                    @Override
                    public void onResponse(Call<FileDetails> call, Response<FileDetails> response) {
                        try {
                            if (response.isSuccessful()) {
                                FileDetails file = response.body();
                                if (file != null) {
                                    // A non-null folderIdToCopy marks a folder copy. A name match
                                    // then stops the flow with an error, since folders are not
                                    // offered for overwrite.
                                    if (details.folderIdToCopy != null) {
                                        // We are trying to copy a folder name exist in conversation..
                                        // We are not asking user to overwrite the folder..
                                        Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.folder_already_exsits_des));
                                        progressBar.setVisibility(View.GONE);
                                    } else {
                                        // Go for overridding the file....
                                        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    sendCopyRequest();
                                                    break;

                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    progressBar.setVisibility(View.GONE);
                                                    break;
                                            }
                                        };

                                        AlertDialog.Builder builder = new AlertDialog.Builder(ChooseFolderActivity.this);
                                        builder.setMessage(R.string.file_matches_in_conversation)
                                                .setPositiveButton(R.string.yes, dialogClickListener)
                                                .setNegativeButton(R.string.no, dialogClickListener).show();
                                    }
                                } else {
                                    sendCopyRequest();
                                }
                            } else {
                                // The raw error body string is passed to Utils.handleError.
                                // Reading it can throw the IOException caught below.
                                ResponseBody errorBody = response.errorBody();
                                Utils.handleError(coordinatorLayout, errorBody.string());
                                progressBar.setVisibility(View.GONE);
                            }
                        } catch (IOException e) {
                            Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.exception_when_copying_file) + e.getMessage());
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<FileDetails> call, Throwable t) {
                        Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.failure_when_check_file_exists) + t.getMessage());
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * A null fileId means a folder is being copied, which needs no comment and goes straight to
     * copyFolder. Otherwise the user is first asked for an optional comment to attach to the
     * copied file.
     */
    private void sendCopyRequest() {
        if (details.fileId == null) {
            copyFolder();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ChooseFolderActivity.this);
        builder.setTitle(getString(R.string.copy_) + details.fileName);

        View viewInflated = getLayoutInflater().inflate(R.layout.input_dialog, null);
        // Set up the input
        builder.setView(viewInflated);
        final EditText input = (EditText) viewInflated.findViewById(R.id.edittext);
        Typeface typeface = FontCache.getTypeface("fonts/NotoSans-Regular.ttf", ChooseFolderActivity.this);
        input.setTypeface(typeface);
        input.setHint(getString(R.string.add_comment_to_file));
        // Set up the buttons
        builder.setPositiveButton(getString(R.string.upload), (dialog, which) -> {
            copyFile(input);
        });
        // Cancelling here hides the progress bar that copyIntoConversation showed, because no
        // request follows.
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
            progressBar.setVisibility(View.GONE);
            dialog.cancel();
        });
        builder.create().show();
    }

    /**
     * Sends the file copy into folderId, attaching the entered comment, which may be an empty
     * string. Copies from My Drive use the my-documents service, and the rest use the conversation
     * file service. A non-cancelable ProgressDialog blocks input, and each callback dismisses it
     * first; success then shows a toast and finishes with RESULT_OK.
     */
    private void copyFile(EditText input) {
        ProgressDialog progressDialog = new ProgressDialog(ChooseFolderActivity.this);
        progressDialog.setMessage(getString(R.string.processing));
        progressDialog.setCancelable(false);
        progressDialog.show();
        String comment = input.getText().toString();
        if (details.copyFromMyDriveToConversation) {
            CopyMyFileSupportFolderFullyRequest request = new CopyMyFileSupportFolderFullyRequest(details.conversationId,
                    details.fileId, folderId, comment);
            RetrofitServiceFactory.getMyDocumentsService().copyFileToConversationSupportFolderFully(request).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    progressDialog.dismiss();
                    progressBar.setVisibility(View.GONE);
                    if (response.isSuccessful()) {
                        Toast.makeText(ChooseFolderActivity.this, getString(R.string.file_copied_successfully), Toast.LENGTH_LONG).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // On an error response the activity stays open, with the dialog and bar
                        // already hidden, so the user can pick another folder or retry.
                        try {
                            Utils.handleError(coordinatorLayout, response.errorBody().string());
                        } catch (IOException e) {
                            Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.exception_when_copying_file) + e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    progressDialog.dismiss();
                    Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.failure_copying_file) + t.getMessage());
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            CopyFileIntoConversationRequest req = new CopyFileIntoConversationRequest(details.conversationId,
                    details.fileId, folderId, comment);
            RetrofitServiceFactory.getFileService().copyIntoConversation(req).enqueue(new Callback<Void>() {
                public void onResponse(Call<Void> call, Response<Void> response) {
                    progressDialog.dismiss();
                    progressBar.setVisibility(View.GONE);
                    if (response.isSuccessful()) {
                        Toast.makeText(ChooseFolderActivity.this, getString(R.string.file_copied_successfully), Toast.LENGTH_LONG).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        try {
                            Utils.handleError(coordinatorLayout, response.errorBody().string());
                        } catch (IOException e) {
                            Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.exception_when_copying_file) + e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    progressDialog.dismiss();
                    Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.failure_copying_file) + t.getMessage());
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Copies the folder details.folderIdToCopy into folderId, using the same two-service split and
     * result handling as copyFile. No comment is sent. The conversation-service branch reuses
     * CopyFileIntoConversationRequest through its three-argument constructor.
     */
    private void copyFolder() {
        ProgressDialog progressDialog = new ProgressDialog(ChooseFolderActivity.this);
        progressDialog.setMessage(getString(R.string.processing));
        progressDialog.setCancelable(false);
        progressDialog.show();

        if (details.copyFromMyDriveToConversation) {
            CopyFolderToConversationRequest request = new CopyFolderToConversationRequest(details.conversationId,
                    details.folderIdToCopy, folderId);
            RetrofitServiceFactory.getMyDocumentsService().copyFolderToConversation(request).enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    progressDialog.dismiss();
                    progressBar.setVisibility(View.GONE);
                    if (response.isSuccessful()) {
                        Toast.makeText(ChooseFolderActivity.this, getString(R.string.folder_copied_successfully), Toast.LENGTH_LONG).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // Failure to read the error body falls back to the generic folder-copy
                        // exception message.
                        try {
                            Utils.handleError(coordinatorLayout, response.errorBody().string());
                        } catch (IOException e) {
                            Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.exception_when_copying_folder) + e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    progressDialog.dismiss();
                    Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.failure_copying_folder) + t.getMessage());
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            CopyFileIntoConversationRequest req = new CopyFileIntoConversationRequest(details.conversationId,
                    details.folderIdToCopy, folderId);
            RetrofitServiceFactory.getFileService().copyFolder(req).enqueue(new Callback<Void>() {
                public void onResponse(Call<Void> call, Response<Void> response) {
                    progressDialog.dismiss();
                    progressBar.setVisibility(View.GONE);
                    if (response.isSuccessful()) {
                        Toast.makeText(ChooseFolderActivity.this, getString(R.string.folder_copied_successfully), Toast.LENGTH_LONG).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        try {
                            Utils.handleError(coordinatorLayout, response.errorBody().string());
                        } catch (IOException e) {
                            Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.exception_when_copying_folder) + e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    progressDialog.dismiss();
                    Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.failure_copying_folder) + t.getMessage());
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }
}
