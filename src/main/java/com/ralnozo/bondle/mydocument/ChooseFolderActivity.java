/*
 * Lets the user browse their document folders and pick a destination folder, then either record
 * that choice, move the selected files into it, copy a conversation file or folder into it, or
 * save an annotated file there. onCreate reads the intent extras to choose the mode and the bottom
 * toolbar menu. setupDocuments fetches the current folder's listing and shows only its folders,
 * plus synthetic "create" and "home" rows. enterFolder and onBackPressed keep folderId, the action
 * bar title and parentStack in step as the user moves between folders. Every action targets the
 * current folderId, and each asynchronous Retrofit callback shows or hides the shared progressBar.
 */
package com.ralnozo.bondle.mydocument;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.ManageSubscriptionActivity;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.common.BaseAppCompatActivity;
import com.ralnozo.bondle.conversation.SectionListAdapter;
import com.ralnozo.bondle.databinding.DocumentListItemBinding;
import com.ralnozo.bondle.model.CopyFileToMyDriveRequest;
import com.ralnozo.bondle.model.CopyFolderToConversationRequest;
import com.ralnozo.bondle.model.CreateFolderRequest;
import com.ralnozo.bondle.model.File;
import com.ralnozo.bondle.model.FindFileRequest;
import com.ralnozo.bondle.model.FindMyFileResponse;
import com.ralnozo.bondle.model.MoveFilesIntoFolderRequest;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.utils.FileUploadHelper;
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
    /**
     * Id of the folder being shown, or null at the top level; every listing, create, move, copy
     * and save request is sent with this value.
     */
    String folderId;
    CoordinatorLayout coordinatorLayout;
    /**
     * Folders entered through enterFolder, most recent on top; when non-empty its top is the
     * folder whose id is in folderId.
     */
    private Deque<File> parentStack;
    /**
     * Set by enterFolder; onBackPressed steps up through parentStack only while this is true, and
     * otherwise finishes the activity.
     */
    private boolean insideFolder = false;
    /**
     * Last listing returned by setupDocuments; it may become null when the response has no body.
     */
    private List<File> files = Collections.emptyList();
    private ListView documentListView;
    private TextView emptyView;
    ProgressBar progressBar;

    /**
     * Copy mode: the bottom toolbar offers copy-here, which copies copyDetails into the chosen
     * folder.
     */
    private boolean selectFolderForCopy;
    /**
     * Required in copy mode; onCreate finishes at once when it is missing.
     */
    private CopyFileToMyDriveDetails copyDetails;
    private boolean saveAnnotatedFile;
    /**
     * Required in save mode; onCreate finishes at once when it is missing.
     */
    private SaveAnnotatedFileDetails saveAnnotatedFileDetails;
    /**
     * Ids of the files to move. When the intent has no such extra the list is null and select mode
     * is used. Listed folders whose ids appear here are hidden.
     */
    private ArrayList<String> selectedFiles;
    /**
     * True when no selectedFiles extra was given; it decides the toolbar menu, the home row label
     * and what a tap on the home row does.
     */
    private boolean selectMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_folder);
        progressBar = findViewById(R.id.progress_bar);
        documentListView = findViewById(android.R.id.list);
        emptyView = findViewById(android.R.id.empty);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        parentStack = new ArrayDeque<>();
        // A null list here switches the activity to select mode further down.
        selectedFiles = getIntent().getStringArrayListExtra("selectedFiles");

        // The extra key is compared exactly, including its capitalisation, so the sending side
        // must use the same spelling.
        selectFolderForCopy = getIntent().getBooleanExtra("selectFOlderForCopy", false);
        if (selectFolderForCopy) {
            copyDetails = (CopyFileToMyDriveDetails) getIntent().getSerializableExtra("copyDetails");
            // Copying cannot run without these details, so the activity finishes and returns
            // before any further setup.
            if (copyDetails == null) {
                finish();
                return;
            }
        }
        saveAnnotatedFile = getIntent().getBooleanExtra("save_annotated_file", false);
        // Save mode is checked after copy mode, and on the copy-here item it takes priority over
        // copying.
        if (saveAnnotatedFile) {
            saveAnnotatedFileDetails = (SaveAnnotatedFileDetails) getIntent().getSerializableExtra("save_annotated_file_details");
            if (saveAnnotatedFileDetails == null) {
                finish();
                return;
            }
        }
        // Copy and save modes can also end up with selectMode true, but their menu is chosen first
        // below, so this flag then only affects the listing labels.
        if (selectedFiles == null) {
            selectMode = true;
        }
        // folderId must be read before setupDocuments, because the first listing is fetched for
        // it; a missing extra starts at the top level.
        folderId = getIntent().getStringExtra("folderId");
        setupDocuments();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.my_documents));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Toolbar toolbarBottom = findViewById(R.id.toolbar_bottom);
        // One listener serves all three menus; each item acts on the folderId current at the
        // moment of the tap, not the one at startup.
        toolbarBottom.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.select_for_copy_here) {
                if (saveAnnotatedFile) {
                    saveAnnotatedFile(folderId);
                } else {
                    copyToMyDriveRequest();
                }
            } else if (itemId == R.id.select) {
                selectHere();
            } else if (itemId == R.id.move_here) {
                moveFilesHere();
            } else if (itemId == R.id.cancel) {
                finish();
            }
            return true;
        });

        // Copy and save modes share a copy-here menu; otherwise select mode gets a select menu and
        // move mode gets a move menu.
        if (selectFolderForCopy || saveAnnotatedFile) {
            toolbarBottom.inflateMenu(R.menu.select_toolbar_for_copy_here);
        } else {
            if (selectMode) {
                toolbarBottom.inflateMenu(R.menu.select_toolbar_menu);
            } else {
                toolbarBottom.inflateMenu(R.menu.move_toolbar_menu);
            }
        }

    }

    /**
     * Returns the choice through BondleApp static fields, not through the result intent: the
     * folder name is taken from the current action bar title and the id from folderId. When the
     * home row is tapped folderId is first set to null, so SELECTED_FOLDER becomes null while the
     * name is the top-level title. If the action bar or its title is null, SELECTED_FOLDER_NAME is
     * left unchanged.
     */
    private void selectHere() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            CharSequence title = actionBar.getTitle();
            if (title != null) {
                BondleApp.SELECTED_FOLDER_NAME = title.toString();
            }
        }

        BondleApp.SELECTED_FOLDER = folderId;
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Sends the selected file ids together with the current folder; the server answers with the
     * files it could not move.
     */
    private void moveFilesHere() {
        if (!progressBar.isShown()) {
            progressBar.setVisibility(View.VISIBLE);
        }
        MoveFilesIntoFolderRequest moveFilesIntoFolderRequest = new MoveFilesIntoFolderRequest();
        // At the top level no folder id is set on the request, so the move targets the top level.
        if (folderId != null) {
            moveFilesIntoFolderRequest.setFolderId(folderId);
        }
        moveFilesIntoFolderRequest.setFileIds(selectedFiles);

        Call<List<File>> findFilesCall = RetrofitServiceFactory.getMyDocumentsService().moveFilesToFolder(moveFilesIntoFolderRequest);
        findFilesCall.enqueue(new Callback<List<File>>() {
            @Override
            public void onResponse(Call<List<File>> call, Response<List<File>> response) {
                if (response.isSuccessful()) {
                    List<File> filesNotMoved = response.body();
                    // A null or empty body means every file was moved; the activity then returns
                    // result code 10001 with a "selectedFiles" flag and closes.
                    if (filesNotMoved == null || filesNotMoved.isEmpty()) {
                        setupDocuments();
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("selectedFiles", true);
                        setResult(10001, returnIntent);
                        finish();
                    } else {
                        // Builds one line per file that was not moved, under the header string.
                        // For example, unmoved a.pdf and b.pdf produce the header followed by "-
                        // a.pdf \n- b.pdf \n".
                        String fileNotMovedDetails = getString(R.string.file_same_name_exist);
                        for (File file : filesNotMoved) {
                            fileNotMovedDetails = fileNotMovedDetails.concat("- " + file.getName() + " \n");
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(ChooseFolderActivity.this);
                        builder.setTitle(R.string.move_file_exist);
                        builder.setMessage(fileNotMovedDetails);
                        // The OK button returns the same 10001 result as a full move, so a partial
                        // move is reported in the same way as a complete one.
                        builder.setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
                            setupDocuments();
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("selectedFiles", true);
                            setResult(10001, returnIntent);
                            finish();
                        });
                        builder.setCancelable(true);
                        AlertDialog dialog = builder.create();
                        dialog.show();

                    }

                } else {
                    // handleError may throw IOException while reading the error response; the
                    // finally block hides the progress bar in either case.
                    try {
                        Utils.handleError(ChooseFolderActivity.this, response);
                    } catch (IOException e) {
                        Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.error_moving_doc) + e.getMessage());
                    } finally {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<File>> call, Throwable t) {
                Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.failure_moving_docs) + t.getMessage());
                progressBar.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is turned into onBackPressed, so back moves up one folder;
        // repeated events from a held key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        if (insideFolder) {
            // Inside a folder but with no folder id or an empty stack, there is nothing to step
            // back to, so the activity closes.
            if (folderId == null || parentStack.size() <= 0) {
                setActionBarTitle(getString(R.string.my_documents));
                insideFolder = false;
                finish();
            } else {
                // With a single entry the current folder sits directly under the top level, so
                // popping it returns to the top level with a null folderId and the default title.
                if (parentStack.size() == 1) {
                    folderId = null;
                    parentStack.pop(); //drop off the current folder
                    setActionBarTitle(getString(R.string.my_documents));
                } else {
                    // With two or more entries, popping makes the parent the new top. For example,
                    // with C above B above A, popping C sets folderId to B's id and the title to
                    // B's name.
                    parentStack.pop(); //drop off the current folder
                    //update parent
                    if (parentStack.size() >= 1) {
                        File file = parentStack.peek();
                        if (file != null) {
                            folderId = file.getId();
                            setActionBarTitle(file.getName());
                        }
                    }
                }
                // The listing is fetched again for the folderId just restored.
                setupDocuments();
            }
        } else {
            finish();
        }
    }

    /**
     * Asks for a folder name and creates it inside the current folder. After creating it, looks it
     * up by name to learn its id and opens it.
     */
    private void showCreateFolderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.title_new_folder));
        LayoutInflater inflater = getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.input_dialog, null);
        builder.setView(dialogLayout);
        final EditText editText = dialogLayout.findViewById(R.id.edittext);
        editText.setTypeface(FontCache.getTypeface("fonts/NotoSans-Regular.ttf", this));
        editText.setHint(getString(R.string.folder_name));

        // Set up the buttons
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            final String folderName = editText.getText().toString();
            //Verify a new folder name
            if (!TextUtils.isEmpty(folderName)) {
                if (!progressBar.isShown()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                CreateFolderRequest createFolderRequest = new CreateFolderRequest();
                createFolderRequest.setFolderName(folderName);

                // At the top level no parent id is set, so the new folder is created at the top
                // level.
                if (folderId != null) {
                    createFolderRequest.setParentFolderId(folderId);
                }

                Call<ResponseBody> createFolderCall = RetrofitServiceFactory.getMyDocumentsService().createFolder(createFolderRequest);
                createFolderCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            // The create response body is not read, so the folder's id is obtained
                            // by searching for its name in folderId, which is read when this
                            // callback runs.
                            FindFileRequest findRequest = new FindFileRequest();
                            findRequest.setFileName(folderName);
                            findRequest.setFolderId(folderId);
                            Call<FindMyFileResponse> findCall = RetrofitServiceFactory.getMyDocumentsService().find(findRequest);
                            findCall.enqueue(new Callback<FindMyFileResponse>() {
                                @Override
                                public void onResponse(Call<FindMyFileResponse> call, Response<FindMyFileResponse> response) {
                                    progressBar.setVisibility(View.GONE);
                                    // When the lookup succeeds the new folder is entered and pushed,
                                    // as a tap on its row does. Otherwise the current folder is
                                    // refreshed, which now contains the new folder.
                                    if (response.isSuccessful() && response.body() != null && response.body().isFound()) {
                                        // Only id and name are filled, which is all that
                                        // enterFolder uses to push the folder, set the title and
                                        // list its contents.
                                        File folder = new File();
                                        folder.setId(response.body().getFile().getId());
                                        folder.setName(folderName);
                                        enterFolder(folder);
                                    } else {
                                        setupDocuments();
                                    }

                                }

                                @Override
                                public void onFailure(Call<FindMyFileResponse> call, Throwable t) {
                                    progressBar.setVisibility(View.GONE);
                                    setupDocuments();
                                }
                            });

                        } else {
                            // Reading the error body can throw IOException, which is only logged;
                            // the finally block still hides the progress bar.
                            try {
                                ResponseBody errorResponse = response.errorBody();
                                if (errorResponse != null) {
                                    Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.unable_to_create_new_folder) + errorResponse.string());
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
                Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.folder_name_must_not_be_empty));
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Explains the subscription plan, with links made clickable, and offers to open
     * ManageSubscriptionActivity.
     */
    private void showSubscriptionPlanDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.subscription_plan_title));
        SpannableString spannableString = new SpannableString(getText(R.string.subscription_plan_message));
        Linkify.addLinks(spannableString, Linkify.ALL);
        builder.setMessage(spannableString);

        builder.setPositiveButton(R.string.subscription_plan_upgrade, (dialog, which) -> startActivity(new Intent(ChooseFolderActivity.this, ManageSubscriptionActivity.class)));
        builder.setNegativeButton(R.string.subscription_plan_not_now, (dialog, which) -> dialog.cancel());
        AlertDialog dialog = builder.create();
        dialog.show();

        // The message view is looked up only after show(), once the dialog's views exist; setting
        // LinkMovementMethod on it is what makes the links found by Linkify respond to taps.
        TextView message = dialog.findViewById(android.R.id.message);
        if (message != null) {
            message.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Fetches the contents of folderId and rebuilds the list with a single folders section. Used
     * at start, after navigation, after creating a folder and after a move.
     */
    void setupDocuments() {
        if (!progressBar.isShown()) {
            progressBar.setVisibility(View.VISIBLE);
        }
        Call<List<File>> findFilesCall = RetrofitServiceFactory.getMyDocumentsService().findFilesAndFolders(folderId);
        findFilesCall.enqueue(new Callback<List<File>>() {
            @Override
            public void onResponse(Call<List<File>> call, Response<List<File>> response) {
                if (response.isSuccessful()) {
                    // The field is replaced by the body, which can be null; in that case the
                    // adapter is not rebuilt and the previous list stays on screen.
                    files = response.body();

                    if (files != null) {
                        List<File> folders = new ArrayList<>();
                        // Documents are never shown. A folder is also left out when its id is
                        // among the files being moved, so a moved folder is never offered as its
                        // own destination, and archive folders are always left out.
                        for (File file : files) {
                            if (file.isFolder()) {
                                boolean selected = false;
                                if (selectedFiles != null) {
                                    for (String id : selectedFiles) {
                                        if (file.getId().equals(id)) {
                                            selected = true;
                                            break;
                                        }
                                    }
                                }
                                if (!selected && !file.isArchive()) {
                                    folders.add(file);
                                }
                            }

                        }

                        // The "create_folder" id is a sentinel recognised by the folder row click
                        // listener; this row always comes after the real folders.
                        File createFolder = new File();
                        createFolder.setId("create_folder");
                        createFolder.setName(getString(R.string.create_folder));
                        createFolder.setFolder(true);
                        folders.add(createFolder);

                        // The home row appears only at the top level and only in select or move
                        // mode; its label depends on selectMode.
                        if (folderId == null && !selectFolderForCopy && !saveAnnotatedFile) {
                            File homeFolder = new File();
                            homeFolder.setId("home_folder");
                            if (selectMode) {
                                homeFolder.setName(getString(R.string.select_home_folder));
                            } else {
                                homeFolder.setName(getString(R.string.home_folder_move));
                            }
                            homeFolder.setFolder(true);
                            folders.add(homeFolder);
                        }
                        SectionListAdapter sectionAdapter = createSectionListAdapter();
                        // Because the create row has just been added, folders always has at least
                        // one entry here, so the section is always added.
                        if (!folders.isEmpty()) {
                            sectionAdapter.addSection(getString(R.string.folders_section_name), folders);
                        }
                        documentListView.setAdapter(sectionAdapter);
                    }

                    // The empty view follows the raw server listing, not the filtered folders. A
                    // folder holding only documents therefore hides it while showing only the
                    // synthetic rows, and an empty folder shows it above the create row.
                    if (files == null || files.isEmpty()) {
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

    /**
     * The folder is pushed before the title and listing change, so onBackPressed can pop it to
     * return to the folder it was entered from.
     */
    private void enterFolder(File folder) {
        folderId = folder.getId();
        // The old listing is cleared so nothing from the folder being left remains in files while
        // the new listing loads.
        files = Collections.emptyList();
        insideFolder = true;
        parentStack.push(folder);
        setActionBarTitle(folder.getName());
        setupDocuments();
    }

    private void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Document rows hide their more button and comment items. Each folder row gets a click
     * listener that chooses its action from the row's id, so the synthetic rows and real folders
     * share one item type.
     */
    private SectionListAdapter createSectionListAdapter() {
        return new SectionListAdapter() {
            @Override
            protected DocumentItem createDocumentItem(File file) {
                return new DocumentItem(file) {
                    @Override
                    protected void setUpView(Context context, DocumentListItemBinding binding, File file) {
                        binding.moreButton.setVisibility(View.GONE);
                        binding.documentCommentItems.setVisibility(View.GONE);
                    }

                };
            }

            @Override
            protected FolderItem createFolderItem(File file) {
                return new FolderItem(file) {
                    @Override
                    protected void setUpView(
                            Context context, DocumentListItemBinding binding, File file) {

                        String id = file.getId();
                        binding.getRoot().setOnClickListener(v -> {
                            // Creating a folder requires the folder subscription feature; without
                            // it the upgrade dialog is shown instead.
                            if (id.equals("create_folder")) {
                                if (Utils.hasFolderSubscriptionFeature()) {
                                    showCreateFolderDialog();
                                } else {
                                    showSubscriptionPlanDialog();
                                }

                            } else if (file.getId().equals("home_folder")) {
                                // The home row exists only at the top level. In select mode
                                // folderId is cleared before selectHere so the top level is
                                // recorded; in move mode the files are moved with the current
                                // folderId.
                                if (selectMode) {
                                    folderId = null;
                                    selectHere();
                                } else {
                                    moveFilesHere();
                                }
                            } else {
                                // A real folder is pushed onto parentStack and becomes the current
                                // folder.
                                enterFolder(file);
                            }
                        });
                    }

                };
            }
        };
    }

    /**
     * Looks for an item with the same name in the current folder before copying. If a folder of
     * that name exists, copying a folder is refused. If a file exists, the user is asked whether
     * to copy anyway; if there is no match, the folder or file copy runs directly.
     */
    private void copyToMyDriveRequest() {
        FindFileRequest findFileRequest = new FindFileRequest();
        findFileRequest.setFileName(copyDetails.fileName);
        findFileRequest.setFolderId(folderId);

        Call<FindMyFileResponse> findFilesCall = RetrofitServiceFactory.getMyDocumentsService().find(findFileRequest);
        findFilesCall.enqueue(new Callback<FindMyFileResponse>() {
            @Override
            public void onResponse(Call<FindMyFileResponse> call, Response<FindMyFileResponse> response) {
                // The try block covers the IOException that handleError can throw when reading the
                // error response.
                try {
                    if (!response.isSuccessful()) {
                        Utils.handleError(ChooseFolderActivity.this, response);
                    } else {
                        FindMyFileResponse findMyFileResponse = response.body();
                        boolean fileExists = findMyFileResponse != null && findMyFileResponse.isFound();

                        if (fileExists) {
                            // A name clash always stops a folder copy with an error; no
                            // confirmation is offered for folders.
                            if (copyDetails.isFolder) {
                                Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.folder_already_exsits_des));
                                return;
                            }

                            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        copyFileToMyDriveRequest();
                                        break;

                                    // Declining only hides the progress bar; the activity stays
                                    // open so another folder can be chosen.
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        progressBar.setVisibility(View.GONE);
                                        break;
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(ChooseFolderActivity.this);
                            builder.setMessage(getString(R.string.file_with_same_name_already_exists))
                                    .setPositiveButton(getString(R.string.yes), dialogClickListener)
                                    .setNegativeButton(getString(R.string.no), dialogClickListener).show();

                        } else {
                            if (copyDetails.isFolder) {
                                copyFolderRequest();
                            } else {
                                copyFileToMyDriveRequest();
                            }

                        }
                    }
                } catch (IOException e) {
                    Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.exception_checking_file_in_my_doc) + e.getMessage());
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<FindMyFileResponse> call, Throwable t) {
                Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.failure_checking_file_in_my_doc) + t.getMessage());
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Copies the folder named in copyDetails into folderId, or into the top level when it is null.
     * A non-cancelable progress dialog blocks the screen until either callback dismisses it. On
     * success a toast is shown and the activity closes; on error the error body text is shown.
     */
    private void copyFolderRequest() {
        final ProgressDialog p = new ProgressDialog(this);
        p.setMessage(getString(R.string.processing));
        p.setCancelable(false);
        p.show();
        CopyFolderToConversationRequest copyFolderToConversationRequest = new CopyFolderToConversationRequest(copyDetails.conversationId, copyDetails.fileId, folderId);
        Call<ResponseBody> copyFileCall = RetrofitServiceFactory.getMyDocumentsService().copyFolderToMyDrive(copyFolderToConversationRequest);
        copyFileCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                p.dismiss();
                if (!response.isSuccessful()) {
                    try {
                        // errorBody().string() reads the response stream and may throw
                        // IOException, which is handled by the catch below.
                        Utils.handleError(coordinatorLayout, response.errorBody().string());
                    } catch (IOException e) {
                        Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.exception_when_copying_folder) + e.getMessage());
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(ChooseFolderActivity.this, getString(R.string.folder_copied_successfully), Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                p.dismiss();
                Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.failure_copying_folder) + t.getMessage());
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same flow as copyFolderRequest, but it uses the file service and copies a single file into
     * folderId, or into the top level when it is null.
     */
    void copyFileToMyDriveRequest() {
        final ProgressDialog p = new ProgressDialog(this);
        p.setMessage(getString(R.string.processing));
        p.setCancelable(false);
        p.show();

        CopyFileToMyDriveRequest copyFileToMyDriveRequest = new CopyFileToMyDriveRequest(copyDetails.conversationId, copyDetails.fileId, folderId);
        Call<ResponseBody> copyFileCall = RetrofitServiceFactory.getFileService().copyFileToMyDrive(copyFileToMyDriveRequest);
        copyFileCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                p.dismiss();
                if (!response.isSuccessful()) {
                    try {
                        // Reading the error body may throw IOException; that case shows the
                        // exception message instead.
                        Utils.handleError(coordinatorLayout, response.errorBody().string());
                    } catch (IOException e) {
                        Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.exception_when_copying_file) + e.getMessage());
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(ChooseFolderActivity.this, getString(R.string.file_copied_successfully), Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                p.dismiss();
                Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.failure_copying_file) + t.getMessage());
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Uploads the annotated file stored at filePath under fileName into the given folder;
     * onCreate's menu listener passes the current folderId. FileUploadHelper reports the id of the
     * upload work, which is then watched through WorkManager. The observer is tied to this
     * activity's lifecycle, and the activity returns RESULT_OK and closes only when that work
     * reaches SUCCEEDED.
     */
    void saveAnnotatedFile(String folderId) {
        java.io.File originalFile = new java.io.File(saveAnnotatedFileDetails.filePath);

        FileUploadHelper fileUploadHelper = new FileUploadHelper(Uri.fromFile(originalFile),
                ChooseFolderActivity.this, null, saveAnnotatedFileDetails.fileName, folderId, true, false, coordinatorLayout,
                uuid -> {
                    // No observer is registered once the activity is finishing or destroyed.
                    if (!isDestroyed() && !isFinishing()) {
                        WorkManager.getInstance(ChooseFolderActivity.this).getWorkInfoByIdLiveData(uuid)
                                .observe(ChooseFolderActivity.this, workInfo -> {
                                    // Only SUCCEEDED acts. Other states such as running or failed
                                    // leave the activity open, so a failed upload shows no result
                                    // here.
                                    if (workInfo.getState() != WorkInfo.State.ENQUEUED) {
                                        if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                                            setResult(RESULT_OK);
                                            finish();
                                            return;
                                        }
                                    }
                                });
                    }

                });

        // An IOException here is printed and shown to the user; the activity stays open.
        try {
            // uploadFile may throw IOException before any work is scheduled; in that case the
            // observer above is never registered.
            fileUploadHelper.uploadFile();
        } catch (IOException e) {
            e.printStackTrace();
            Utils.showLongErrorMessage(coordinatorLayout, e.toString());
        }
    }

}
