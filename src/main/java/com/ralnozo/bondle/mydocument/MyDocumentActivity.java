/*
 * Shows the user's own documents as a sectioned list of folders and files, fetched from
 * MyDocumentsService one folder level at a time, and lets the user open, upload, download, rename,
 * delete, move, copy and sort them. Navigation state is held in folderId, parentStack,
 * insideFolder and insideArchive: a folder click pushes onto parentStack and fetches that folder,
 * and a back press pops it and fetches the parent. setupDocuments keeps only the newest listing
 * request in currentCall, so late answers for a folder already left are dropped. Each successful
 * load splits the response into folders and documents, which addFilesAndFoldersToView wraps in a
 * fresh SectionListAdapter; sorting reorders those two lists and rebuilds the adapter. Successful
 * create, rename and delete calls, upload results and WebSocketEvent messages from EventBus all
 * reload the current folder, while multi-select runs through the list's modal ActionMode kept in
 * mMode.
 */
package com.ralnozo.bondle.mydocument;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;

import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.common.BaseAppCompatActivity;
import com.ralnozo.bondle.common.events.WebSocketEvent;
import com.ralnozo.bondle.conversation.SectionListAdapter;
import com.ralnozo.bondle.databinding.ActivityMydocumentBinding;
import com.ralnozo.bondle.databinding.DocumentListItemBinding;
import com.ralnozo.bondle.document.CopyFileToConversationActivity;
import com.ralnozo.bondle.document.ViewDocumentActivity;
import com.ralnozo.bondle.model.CreateFolderRequest;
import com.ralnozo.bondle.model.DeleteFolderRequest;
import com.ralnozo.bondle.model.DeleteMyFilesRequest;
import com.ralnozo.bondle.model.File;
import com.ralnozo.bondle.model.FindFileRequest;
import com.ralnozo.bondle.model.FindMyFileResponse;
import com.ralnozo.bondle.model.RenameFileResponse;
import com.ralnozo.bondle.service.MyDocumentsService;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.utils.FileDownloadHelper_DownloadManager;
import com.ralnozo.bondle.utils.FontCache;
import com.ralnozo.bondle.utils.Utils;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyDocumentActivity extends BaseAppCompatActivity {
    /**
     * Request code for the upload screen; onActivityResult reloads the listing only when that
     * screen returns with RESULT_OK.
     */
    private static final int FILE_CHOOSER_REQUEST = 1;
    ActivityMydocumentBinding binding;
    /**
     * Both sort toggles start false and are flipped on every choice, so the first pick of an
     * option sorts ascending and the next one reverses.
     */
    boolean sortByNameAsc;
    boolean sortByDateAsc;
    SectionListAdapter sectionListAdapter;
    /**
     * The most recent listing request; both setupDocuments callbacks compare their call against it
     * and return early when a newer request has replaced it.
     */
    private Call<List<File>> currentCall;
    MyDocumentsService myDocumentsService;
    /**
     * Set when the folder with id "archive_folder" is entered; while true, folder rows hide their
     * more button. Back navigation to the root clears it.
     */
    boolean insideArchive;
    /**
     * Id of the folder being shown, null at the root; it is also sent with uploads, new folders,
     * duplicate-name checks and to the document viewer.
     */
    private String folderId;
    /**
     * Folders entered from the root, newest on top; peek gives the current folder and a size of 1
     * means one level below the root.
     */
    private Deque<File> parentStack;
    private boolean insideFolder;
    private File selectedFile;
    /**
     * Set in onCreateActionMode and cleared in onDestroyActionMode; batch delete and a return from
     * ChooseFolderActivity finish it only while it is non-null.
     */
    private ActionMode mMode;
    /**
     * Controls whether the move and delete entries of the selection menu are visible; a real row
     * being checked sets it to true.
     */
    private boolean moveDocumentEnabled;

    /**
     * Guard that keeps the storage permission dialog from being stacked; every way out of the
     * dialog resets it.
     */
    private boolean allowAccessPermissionDialogOpened;
    /**
     * These start as empty lists rather than null, so addFilesAndFoldersToView and the sort
     * methods can run before the first load returns.
     */
    private List<File> files = Collections.emptyList();
    private List<File> folders = Collections.emptyList();
    private List<File> documents = Collections.emptyList();

    /**
     * Receives every DownloadManager completion broadcast but acts only on ids present in
     * BondleApp.downloadIdAndNameMap; the -1 default is used when the broadcast carries no id.
     */
    private final BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (BondleApp.downloadIdAndNameMap.containsKey(id)) {
                //Show message to user about completed the file download
                if (Utils.isDownloadSuccessful(MyDocumentActivity.this, id)) {
                    // The success toast names the file through the map entry; a failed download
                    // gets no toast, but the progress bar below is hidden either way.
                    Toast.makeText(MyDocumentActivity.this, getString(R.string.file_downlaoded_successfully, BondleApp.downloadIdAndNameMap.get(id))
                            , Toast.LENGTH_LONG).show();
                }
                binding.progressBar.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // View binding is inflated before init, which reads many of its views.
        binding = ActivityMydocumentBinding.inflate(getLayoutInflater());
        View container = binding.getRoot();
        setContentView(container);
        init();
        // Bottom-navigation taps go to the app-wide handler; selecting the documents tab marks
        // this screen as the current one.
        binding.bottomNavigation.setOnItemSelectedListener(item -> BondleApp.onBottomNavigationItemClickHandler(MyDocumentActivity.this, item));
        binding.bottomNavigation.setSelectedItemId(R.id.tab_mydocuments);
    }

    /**
     * A new intent sends the screen back to the root through init; the listing itself is fetched
     * in onResume, which follows.
     */
    protected void onNewIntent(Intent intent) {
        init();
        super.onNewIntent(intent);
    }

    /**
     * Resets navigation to the root and wires the views; it is called from onCreate and
     * onNewIntent, so each entry starts at the top level. The download receiver registered here is
     * unregistered in onDestroy.
     */
    void init() {
        myDocumentsService = RetrofitServiceFactory.getMyDocumentsService();
        // A new deque drops any folder path that was open.
        parentStack = new ArrayDeque<>();
        folderId = null;
        insideFolder = false;
        insideArchive = false;
        binding.emptyActionButton.setOnClickListener(this::emptyActionButtonClicked);
        // The secondary toolbar gets a back arrow but stays hidden until a folder is opened; at
        // the root binding.toolbar is the action bar.
        binding.toolbar2.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        binding.toolbar2.setVisibility(View.GONE);
        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.my_documents));
        }
        // Modal choice mode is set up before any adapter exists; the adapter is attached later by
        // addFilesAndFoldersToView.
        enableMultiChoiceMode();
        registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        binding.navigationView.setCheckedItem(R.id.my_documents);
    }

    /**
     * Runs on each onResume, so the menu icon, drawer header and item listener are bound again
     * whenever the screen comes back.
     */
    private void setUpDrawer() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_baseline_menu_24);
        binding.toolbar.setNavigationOnClickListener(v -> binding.drawerLayout.openDrawer(GravityCompat.START));
        BondleApp.addHeaderToNavigationDrawer(binding.navigationView, this);
        binding.navigationView.setNavigationItemSelectedListener(item -> {
            BondleApp.onDrawerItemClickHandler(MyDocumentActivity.this, item);
            // The drawer is closed after the app-wide handler has dealt with the chosen item, and
            // the listener reports the item as handled.
            binding.drawerLayout.closeDrawer(Gravity.LEFT);
            return true;
        });
        binding.navigationView.setCheckedItem(R.id.my_documents);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The offline label is only a hint; the fetch below is attempted either way.
        if(Utils.isOnline(this)) {
            binding.noInternetTv.setVisibility(View.INVISIBLE);
        } else {
            binding.noInternetTv.setVisibility(View.VISIBLE);
        }
        // Reloading on every resume makes the list reflect changes made in the viewer, move, copy
        // or upload screens.
        setupDocuments(this);
        setUpDrawer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in init.
        unregisterReceiver(onDownloadComplete);
    }

    public void createFolder() {
        showCreateFolderDialog();
    }

    void emptyActionButtonClicked(View view) {
        addDocument();
    }

    /**
     * Passes the current folderId, null at the root, so the upload screen knows which folder is
     * shown; its result arrives under FILE_CHOOSER_REQUEST.
     */
    public void addDocument() {
        Intent intent = new Intent(this, FileUploadToMyDocumentActivity.class);
        intent.putExtra("folderId", folderId);
        startActivityForResult(intent, FILE_CHOOSER_REQUEST);
    }

    /**
     * Asks for a folder name and creates the folder under the current folder; on success the
     * listing is reloaded, otherwise the list stays as it was.
     */
    private void showCreateFolderDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.title_new_folder));
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.input_dialog, null);
        alert.setView(dialogLayout);
        EditText folderNameET = dialogLayout.findViewById(R.id.edittext);
        folderNameET.setTypeface(FontCache.getTypeface("fonts/NotoSans-Regular.ttf", MyDocumentActivity.this));
        folderNameET.setHint(getString(R.string.folder_name));
        alert.setPositiveButton(getString(R.string.ok),
                (dialog, id) -> {
                    String folderName = folderNameET.getText().toString();
                    // Only a zero-length name is rejected here; TextUtils.isEmpty does not trim,
                    // so a name made of spaces is sent.
                    if (!TextUtils.isEmpty(folderName)) {
                        // Avoids showing the progress bar again when another request already has
                        // it visible.
                        if (!binding.progressBar.isShown()) {
                            binding.progressBar.setVisibility(View.VISIBLE);
                        }
                        CreateFolderRequest createFolderRequest = new CreateFolderRequest();
                        createFolderRequest.setFolderName(folderName);
                        // At the root no parent id is set on the request.
                        if (folderId != null) {
                            createFolderRequest.setParentFolderId(folderId);
                        }
                        myDocumentsService.createFolder(createFolderRequest).enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                if (response.isSuccessful()) {
                                    Logger.d("Success");
                                    binding.progressBar.setVisibility(View.GONE);
                                    setupDocuments(MyDocumentActivity.this);
                                } else {
                                    // The finally block hides the progress bar whether handleError
                                    // shows the error or throws.
                                    try {
                                        Utils.handleError(binding.coordinatorLayout, response);
                                    } catch (IOException e) {
                                        Logger.e("CreateFolder", e.getMessage());
                                    } finally {
                                        binding.progressBar.setVisibility(View.GONE);
                                    }
                                }

                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                // onFailure covers transport errors, such as no connection, and
                                // shows the throwable's message after the fixed text.
                                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_when_checking_folder_name) + t.getMessage());
                                binding.progressBar.setVisibility(View.GONE);
                            }

                        });
                    } else {
                        dialog.dismiss();
                        Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.folder_name_must_not_be_empty));
                    }
                });
        alert.setNegativeButton(getString(R.string.cancel), (dialog, id) -> dialog.cancel());
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        switch (request) {
            case FILE_CHOOSER_REQUEST:
                if (result == RESULT_OK) {
                    setupDocuments(this);
                }
                break;
            case 10001:
                if (mMode != null) {
                    mMode.finish();
                }
                break;
        }
    }

    /**
     * Hands the download to the helper with id, name and revision and shows the progress bar;
     * onDownloadComplete hides it when a broadcast for an id in downloadIdAndNameMap arrives.
     */
    private void downloadDocument(final File file) {
        FileDownloadHelper_DownloadManager.getSignedUrlAndDownloadFile(
                getApplicationContext(),
                file.getId(),
                file.getName(),
                file.getRevision(), false);
        binding.progressBar.setVisibility(View.VISIBLE);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!binding.toolbar2.isShown()) {
            getMenuInflater().inflate(R.menu.mydocuments_menu, menu);
        }
        Utils.setOverflowButtonColor(this, R.color.accent);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        if (searchMenuItem != null) {
            // In both branches, collapsing the search view resets the toolbar background to white.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
                searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        binding.toolbar.setBackgroundColor(ContextCompat.getColor(MyDocumentActivity.this, R.color.md_white_1000));
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }
                });
            } else {
                searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        binding.toolbar.setBackgroundColor(ContextCompat.getColor(MyDocumentActivity.this, R.color.md_white_1000));
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }
                });
            }
        }
        // Returning true lets the menu be displayed even when nothing was inflated.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_delete) {
            // Deleting from the toolbar needs a selection in the current adapter; without one only
            // a warning is shown.
            if (!sectionListAdapter.getSelectedIds().isEmpty()) {
                deleteFiles();
            } else {
                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.no_selection_warning));
            }
        } else if (id == R.id.action_search) {
            // The SearchView is set up when its item is clicked, and each click attaches new
            // listeners to it.
            binding.toolbar.setBackgroundColor(ContextCompat.getColor(MyDocumentActivity.this, R.color.md_white_1000));
            SearchManager searchManager =
                    (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            final SearchView searchView = (SearchView) item.getActionView();
            searchView.setSearchableInfo(
                    searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    if (query != null && sectionListAdapter != null) {
                        // Queries are lowercased with the default locale before filtering; both
                        // submit and each text change filter, so the list narrows as the user
                        // types.
                        sectionListAdapter.filter(query.toLowerCase(Locale.getDefault()));
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    if (query != null && sectionListAdapter != null) {
                        sectionListAdapter.filter(query.toLowerCase(Locale.getDefault()));
                    }
                    return false;
                }
            });
            searchView.setOnCloseListener(() -> {
                binding.toolbar.setBackgroundColor(ContextCompat.getColor(MyDocumentActivity.this, R.color.md_white_1000));
                return false;
            });
            Utils.setSearchViewCursorColor(this, searchView);
        } else if (id == R.id.action_multiple_select) {
            // Checking position -1 on a modal list starts the selection mode without a real row;
            // the listener then sees a negative position and asks the user to pick files.
            binding.list.setItemChecked(-1, true);
        } else if (id == R.id.action_sort_document) {
            showSortOptions();
        } else if (id == R.id.action_add_document_in_mydocuments) {
            // The popup is anchored to the view of the add menu item and offers folder creation or
            // upload.
            PopupMenu popupMenu = new PopupMenu(this, findViewById(R.id.action_add_document_in_mydocuments));
            popupMenu.getMenuInflater().inflate(R.menu.add_document_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(menuItem -> {
                if (menuItem.getItemId() == R.id.create_folder) {
                    createFolder();
                } else if (menuItem.getItemId() == R.id.upload_document) {
                    addDocument();
                }
                return true;
            });
            popupMenu.show();
        }
        return true;
    }

    /**
     * Shows a non-cancelable dialog that can open this app's details page in the system settings;
     * the flag keeps a second copy from opening while one is visible.
     */
    private void showAllowAccessPermissionDialog() {
        if (!allowAccessPermissionDialogOpened) {
            allowAccessPermissionDialogOpened = true;
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.no_storage_access_permission))
                    .setMessage(getString(R.string.no_storage_access_permission_description))
                    .setPositiveButton(getString(R.string.open_settings),
                            (dialog, which) -> {
                                dialog.dismiss();
                                allowAccessPermissionDialogOpened = false;
                                Intent intent = new Intent();
                                intent.setAction(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The package URI built from getPackageName tells the settings
                                // screen which app to show.
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            })
                    .setNegativeButton(getString(R.string.back), (dialog, which) -> {
                        dialog.dismiss();
                        allowAccessPermissionDialogOpened = false;

                    })
                    .setCancelable(false)
                    .setOnDismissListener(dialog -> allowAccessPermissionDialogOpened = false)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Route a first Back key press to onBackPressed
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            Logger.d("onKeyDown Called");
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
    public void onStart() {
        super.onStart();
        // EventBus registration is tied to onStart and onStop, so WebSocketEvent reloads happen
        // only while the screen is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WebSocketEvent event) {
        setupDocuments(this);
    }

    @Override
    public void onBackPressed() {
        Logger.d("onBackPressed Called");
        if (insideFolder) {
            // A folder state with no folderId or an empty stack falls to the else branch below,
            // which resets the flags and finishes the activity.
            if (folderId != null && parentStack.size() > 0) {
                if (parentStack.size() == 1) {
                    folderId = null;
                    insideFolder = false;
                    // Leaving the last folder level also leaves the archive, so folder rows show
                    // their menus again.
                    if (insideArchive) {
                        insideArchive = false;
                    }
                    parentStack.pop();
                    binding.toolbar2.setVisibility(View.GONE);
                    setSupportActionBar(binding.toolbar);
                } else {
                    //pop the current folder(id)
                    parentStack.pop();
                    // After the pop the stack still holds at least one folder here, because this
                    // branch runs only when the size was above 1.
                    if (parentStack.size() >= 1) {
                        File currentFolder = parentStack.peek();
                        if (currentFolder != null) {
                            Logger.d("Current folder: " + currentFolder.getName());
                            folderId = currentFolder.getId();
                            setActionBarTitle(currentFolder.getName());
                        }
                    }
                }
                // Both climbing branches end by fetching the folder now in folderId, null meaning
                // the root.
                setupDocuments(this);
            } else {
                insideFolder = false;
                insideArchive = false;
                binding.toolbar2.setVisibility(View.GONE);
                setSupportActionBar(binding.toolbar);
                finish();
            }
        } else {
            // At the root Back opens the launcher instead of finishing, so this activity stays on
            // its task's stack.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Toggles name order: the ascending step sorts folders and documents separately by
     * case-insensitive name, and the descending step reverses whatever order the lists currently
     * hold. Example: [b, A, c] becomes [A, b, c] and then [c, b, A] on the next call. Folders and
     * documents are sorted on their own, so the folders section stays first.
     */
    public void sortByName() {
        sortByNameAsc = !sortByNameAsc;
        if (sortByNameAsc) {
            Logger.d("Sorting documents by name ASC");
            Collections.sort(folders, (file1, file2) -> file1.getName().compareToIgnoreCase(file2.getName()));
            Collections.sort(documents, (file1, file2) -> file1.getName().compareToIgnoreCase(file2.getName()));
        } else {
            Logger.d("Sorting documents by name DESC");
            Collections.reverse(folders);
            Collections.reverse(documents);
        }
        // The adapter is rebuilt from the reordered lists, since it is not updated in place.
        addFilesAndFoldersToView();
    }

    /**
     * Same toggle as sortByName, keyed on the last modified date with the oldest first on the
     * ascending step; the date and name toggles are kept apart, so each one flips only on its own
     * option.
     */
    public void sortByDate() {
        sortByDateAsc = !sortByDateAsc;
        if (sortByDateAsc) {
            Logger.d("Sorting documents by date ASC");
            Collections.sort(folders, (file1, file2) -> file1.getLastModifiedDate().compareTo(file2.getLastModifiedDate()));
            Collections.sort(documents, (file1, file2) -> file1.getLastModifiedDate().compareTo(file2.getLastModifiedDate()));
        } else {
            Logger.d("Sorting documents by date DESC");
            Collections.reverse(folders);
            Collections.reverse(documents);
        }
        addFilesAndFoldersToView();
    }

    private void showSortOptions() {
        // The popup is anchored to the sort menu item's view and calls the chosen sort method.
        PopupMenu popupMenu = new PopupMenu(this, findViewById(R.id.action_sort_document));
        popupMenu.getMenuInflater().inflate(R.menu.sort_document_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.sort_by_name) {
                sortByName();
            } else if (item.getItemId() == R.id.sort_by_date) {
                sortByDate();
            }
            return true;
        });
        popupMenu.show();
    }

    /**
     * Fetches the contents of folderId, or of the root when it is null. Every outcome of the latest
     * request hides the progress bar; answers to older requests are ignored.
     */
    final void setupDocuments(Activity context) {
        // Shown before the request so it stays visible until the newest call's callback runs.
        binding.progressBar.setVisibility(View.VISIBLE);
        Callback<List<File>> findAllCallback = new Callback<List<File>>() {
            @Override
            public void onResponse(Call<List<File>> call, Response<List<File>> response) {
                // A call that currentCall no longer points to belongs to a folder the user already
                // left; returning here leaves the list and the progress bar to the newer request.
                if (call != currentCall) {
                    return;
                }
                if (response.isSuccessful()) {
                    onFilesSuccessfullyLoaded(response, context);
                } else {
                    try {
                        // handleError shows the server error; an IOException thrown while reading
                        // it is shown with its message instead.
                        Utils.handleError(context, response);
                    } catch (IOException e) {
                        Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_fetching_all_my_documents) + e.getMessage());
                    }
                }
                binding.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<File>> call, Throwable t) {
                if (call != currentCall) {
                    return;
                }
                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_fetching_all_my_documents) + t.getMessage());
                binding.progressBar.setVisibility(View.GONE);
            }
        };

        // currentCall is assigned before enqueue; Retrofit on Android delivers callbacks on the
        // main thread, so the comparison in the callbacks sees this value.
        currentCall = myDocumentsService.findFilesAndFolders(folderId);
        currentCall.enqueue(findAllCallback);
    }

    /**
     * A null or empty body shows the empty placeholder and returns without touching the adapter;
     * any other body is split into folders and documents, leaving out every entry whose isArchive
     * is true. Example: folder X, document Y and archived document Z give folders [X] and
     * documents [Y].
     */
    public void onFilesSuccessfullyLoaded(Response<List<File>> response, Activity context) {
        files = response.body();
        if (files == null || files.size() == 0) {
            binding.list.setVisibility(View.GONE);
            binding.empty.setVisibility(View.VISIBLE);
            // Html.fromHtml with a flags argument exists from API 24; older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                binding.emptyTextTitle.setText(Html.fromHtml(getString(R.string.my_documents_no_messages), Html.FROM_HTML_MODE_LEGACY));
            } else {
                binding.emptyTextTitle.setText(Html.fromHtml(getString(R.string.my_documents_no_messages)));
            }
            binding.emptyTextContent.setText(getString(R.string.my_documents_no_messages_content));
        } else {
            binding.empty.setVisibility(View.GONE);
            binding.list.setVisibility(View.VISIBLE);
            // New mutable lists replace the previous ones, so the sort methods can reorder them in
            // place.
            folders = new ArrayList<>();
            documents = new ArrayList<>();
            for (File file : files) {
                if (!file.isArchive()) {
                    if (file.isFolder()) {
                        folders.add(file);
                    } else {
                        documents.add(file);
                    }
                }
            }
            addFilesAndFoldersToView();
        }
    }

    /**
     * Builds a new SectionListAdapter on every call, with folder and document rows that attach
     * their own more-button menus, then adds a folders section and a documents section, leaving
     * out empty ones. Selection state held by the old adapter is dropped with it.
     */
    public void addFilesAndFoldersToView() {
        sectionListAdapter = new SectionListAdapter() {
            @Override
            protected SectionListAdapter.FolderItem createFolderItem(File file) {
                return new FolderItem(file) {

                    @Override
                    protected void setUpView(final Context context, final DocumentListItemBinding binding, final File file) {
                        // Rows whose id is "archive_folder" skip this setup, so they get no date
                        // line and no more-button handling here.
                        if (!file.getId().equals("archive_folder")) {
                            binding.documentItemDetails.setText(Utils.getDisplayDate(file.getLastModifiedDate()));
                            // A folder named "Annotated Files", in any case, gets its name shown
                            // through the _defualt format string and has no more button, so it
                            // cannot be renamed, deleted, copied or moved from this list.
                            if (file.getName().equalsIgnoreCase("Annotated Files")) {
                                binding.documentItemName.setText(getString(R.string._defualt, file.getName()));
                            }
                            // Inside the archive every folder row also loses its menu.
                            if (insideArchive || file.getName().equalsIgnoreCase("Annotated Files")) {
                                binding.moreButton.setVisibility(View.GONE);
                            } else {
                                binding.moreButton.setVisibility(View.VISIBLE);
                                binding.moreButton.setOnClickListener(v -> {
                                    final PopupMenu archivePopup = new PopupMenu(MyDocumentActivity.this, v);
                                    final MenuItem deleteMenu;
                                    archivePopup.getMenuInflater().inflate(R.menu.folder_menu, archivePopup.getMenu());
                                    final MenuItem renameFolderMenuItem = archivePopup.getMenu().findItem(R.id.rename);
                                    deleteMenu = archivePopup.getMenu().findItem(R.id.delete);
                                    // Rename and delete are made visible whatever the menu
                                    // resource sets.
                                    renameFolderMenuItem.setVisible(true);
                                    deleteMenu.setVisible(true);
                                    archivePopup.setOnMenuItemClickListener(item -> {
                                        if (item.getItemId() == R.id.delete) {
                                            deleteFolder(file);
                                        } else if (item.getItemId() == R.id.rename) {
                                            renameFolder(file);
                                        } else if (item.getItemId() == R.id.copy) {
                                            copy(file);
                                        } else if (item.getItemId() == R.id.move) {
                                            // A move sends a one-element id list under
                                            // "selectedFiles"; ArrayList is Serializable, and the
                                            // result comes back under request code 10001.
                                            Intent intent = new Intent(MyDocumentActivity.this, ChooseFolderActivity.class);
                                            final List<String> listIds = new ArrayList<>();
                                            listIds.add(file.getId());
                                            intent.putExtra("selectedFiles", (Serializable)listIds);
                                            startActivityForResult(intent, 10001);
                                        }
                                        return true;
                                    });
                                    archivePopup.show();
                                });
                            }
                        }
                    }

                };

            }

            @Override
            protected DocumentItem createDocumentItem(File file) {
                return new DocumentItem(file) {
                    @Override
                    protected void setUpView(final Context context, final DocumentListItemBinding binding, final File file) {
                        binding.moreButton.setOnClickListener(v -> {
                            final PopupMenu popupMenu = new PopupMenu(context, v);
                            popupMenu.getMenuInflater().inflate(R.menu.mydocuments_file_menu, popupMenu.getMenu());
                            final MenuItem renameMenuItem = popupMenu.getMenu().findItem(R.id.rename);
                            final MenuItem downloadMenuItem = popupMenu.getMenu().findItem(R.id.download);
                            final MenuItem deleteMenu = popupMenu.getMenu().findItem(R.id.delete);
                            final MenuItem moveMenu = popupMenu.getMenu().findItem(R.id.move);
                            // These four entries are forced visible whatever the menu resource
                            // sets.
                            downloadMenuItem.setVisible(true);
                            renameMenuItem.setVisible(true);
                            deleteMenu.setVisible(true);
                            moveMenu.setVisible(true);
                            popupMenu.setOnMenuItemClickListener(item -> {
                                if (item.getItemId() == R.id.download) {
                                    downloadDocument(file);
                                    selectedFile = file;
                                } else if (item.getItemId() == R.id.rename) {
                                    renameDocument(file);
                                } else if (item.getItemId() == R.id.delete) {
                                    deleteDocument(file);
                                } else if (item.getItemId() == R.id.copy) {
                                    copy(file);
                                } else if (item.getItemId() == R.id.move) {
                                    Intent intent = new Intent(context, ChooseFolderActivity.class);
                                    final List<String> listIds = new ArrayList<>();
                                    listIds.add(file.getId());
                                    intent.putExtra("selectedFiles", (Serializable)listIds);
                                    startActivityForResult(intent, 10001);
                                }
                                return true;
                            });
                            popupMenu.show();
                        });
                    }
                };
            }
        };

        if (!folders.isEmpty()) {
            sectionListAdapter.addSection(getString(R.string.folders_section_name), folders);
        }
        if (!documents.isEmpty()) {
            sectionListAdapter.addSection(getString(R.string.documents_section_name), documents);
        }

        // Rows with a null file are ignored. A folder click records the folder, pushes it onto
        // parentStack and shows toolbar2 with its name; a document click opens the viewer with its
        // id, parent folder, name, revision and extension.
        binding.list.setOnItemClickListener((parent, clickedView, position, id) -> {
            File file = sectionListAdapter.getItem(position).getFile();
            if (file != null) {
                if (file.isFolder()) {
                    // The previous folder's files are dropped as soon as the user moves into a new
                    // one.
                    files = Collections.emptyList();
                    folderId = file.getId();
                    parentStack.push(file);
                    insideFolder = true;
                    binding.toolbar2.setVisibility(View.VISIBLE);
                    // Making toolbar2 the action bar rebuilds the options menu, which then stays
                    // empty because toolbar2 is visible.
                    setSupportActionBar(binding.toolbar2);
                    setActionBarTitle(file.getName());
                    binding.toolbar2.setTitle(file.getName());
                    // Entering "archive_folder" only sets insideArchive and starts no fetch here;
                    // every other folder is fetched at once.
                    if (file.getId().equals("archive_folder")) {
                        insideArchive = true;
                    } else {
                        insideArchive = false;
                        // Inside a lambda, this is the activity itself, so it can be passed as the
                        // Activity argument.
                        setupDocuments(this);
                    }
                } else {
                    Intent intent = new Intent(this, ViewDocumentActivity.class);
                    intent.putExtra("document_id", file.getId());
                    intent.putExtra("folderId", folderId); //the parent folder id, null if top level
                    intent.putExtra("name", file.getName());
                    // The revision is unboxed to a long for the viewer extra.
                    intent.putExtra("document_revision", file.getRevision().longValue());
                    intent.putExtra("extension", file.getExtension());
                    startActivity(intent);
                }
            }
        });
        // The adapter is attached after the click listener, so the first rows shown already
        // respond to taps.
        binding.list.setAdapter(sectionListAdapter);
        // The placeholder is shown here only at the root; inside a folder with nothing to list the
        // list is just empty. This branch can be reached at the root when every returned entry was
        // archived.
        if (folders.isEmpty() && documents.isEmpty() && folderId == null) {
            binding.empty.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                binding.emptyTextTitle.setText(Html.fromHtml(getString(R.string.my_documents_no_messages), Html.FROM_HTML_MODE_LEGACY));
            } else {
                binding.emptyTextTitle.setText(Html.fromHtml(getString(R.string.my_documents_no_messages)));
            }
            binding.emptyTextContent.setText(getString(R.string.my_documents_no_messages_content));
        } else {
            binding.empty.setVisibility(View.GONE);
        }
    }

    private void enableMultiChoiceMode() {
        // In modal multiple-choice mode a long press on a row starts the selection ActionMode
        // handled by this listener.
        binding.list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        binding.list.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // A real row: move and delete are enabled, invalidate reruns onPrepareActionMode
                // to show them, the -1 pseudo-check from the toolbar entry is cleared, and the
                // adapter mirrors the selection. onCreateActionMode runs before the first state
                // change, so mMode is already set.
                if (position >= 0) {
                    moveDocumentEnabled = true;
                    mMode.invalidate();
                    binding.list.setItemChecked(-1, false);
                    // The title shows the checked count followed by the _selected text, for
                    // example 3 followed by that string when three rows are checked.
                    mode.setTitle(binding.list.getCheckedItemCount() + getString(R.string._selected));
                    sectionListAdapter.selectView(position, checked);
                } else if (id != -1) {
                    moveDocumentEnabled = false;
                    mMode.invalidate();
                    mode.setTitle(R.string.please_select_files);
                } else {
                    mode.setTitle(R.string.please_select_files);
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // The menu is cleared before lookups, so both findItem calls return null on this
                // first pass and their visibility is applied in onPrepareActionMode after the
                // inflate below.
                menu.clear();
                mMode = mode;
                final MenuItem moveMenu = menu.findItem(R.id.move_selected);
                final MenuItem deleteMenu = menu.findItem(R.id.delete_selected);
                if (moveMenu != null) {
                    moveMenu.setVisible(moveDocumentEnabled);
                }
                if (deleteMenu != null) {
                    deleteMenu.setVisible(moveDocumentEnabled);
                }
                mode.getMenuInflater().inflate(R.menu.selected_document_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                final MenuItem moveMenu = menu.findItem(R.id.move_selected);
                final MenuItem deleteMenu = menu.findItem(R.id.delete_selected);
                if (moveMenu != null) {
                    moveMenu.setVisible(moveDocumentEnabled);
                }
                if (deleteMenu != null) {
                    deleteMenu.setVisible(moveDocumentEnabled);
                }
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Move sends the adapter's selected id list to ChooseFolderActivity under request
                // code 10001, and onActivityResult then ends the mode.
                if (item.getItemId() == R.id.move
                        || item.getItemId() == R.id.move_selected) {
                    if (sectionListAdapter.getSelectedIdList().size() != 0) {
                        Intent intent = new Intent(MyDocumentActivity.this, ChooseFolderActivity.class);
                        intent.putExtra("selectedFiles", (Serializable) sectionListAdapter.getSelectedIdList());
                        startActivityForResult(intent, 10001);
                    } else {
                        Toast.makeText(MyDocumentActivity.this, getString(R.string.please_select_files_first), Toast.LENGTH_LONG).show();
                        return true;
                    }
                } else if (item.getItemId() == R.id.delete_selected) {
                    // Delete only opens a confirmation; deleteFiles runs when the user confirms,
                    // and an empty selection just shows a toast.
                    if (sectionListAdapter.getSelectedIdList().size() != 0) {
                        showDeleteSelectedFilesDialog();
                    } else {
                        Toast.makeText(MyDocumentActivity.this, getString(R.string.please_select_files_first), Toast.LENGTH_LONG).show();
                        return true;
                    }
                }

                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                mMode = null;
                sectionListAdapter.removeAllFromSelected();
            }

        });
    }

    /**
     * Confirms a batch delete; the positive button calls deleteFiles, which reads the selection
     * from the adapter at that moment.
     */
    private void showDeleteSelectedFilesDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.delete_my_document_confirm_title));
        alert.setMessage(getString(R.string.delete_selected_document_confirm_message));
        alert.setPositiveButton(getString(R.string.delete), (dialog, which) -> deleteFiles());
        alert.setNegativeButton(getString(R.string.cancel), (dialog, id) -> dialog.cancel());
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Renames a document after checking the new name against the current folder: the name is split
     * at its last dot, only the base is edited, and the stored extension is added back. Example:
     * "report.v2.pdf" with extension pdf shows "report.v2"; typing "summary" checks and then
     * renames to "summary.pdf".
     */
    private void renameDocument(File file) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.title_rename_file));
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.input_dialog, null);
        alert.setView(dialogLayout);
        String name = file.getName();
        // names without an extension are shown whole
        int extensionDot = name.lastIndexOf('.');
        // A name without a dot is shown whole; ".env" has its dot at index 0, so the field starts
        // empty.
        final String filename = extensionDot >= 0 ? name.substring(0, extensionDot) : name;
        final String extension = file.getExtension();

        // set up the name input
        EditText editText = (EditText) dialogLayout.findViewById(R.id.edittext);
        editText.setTypeface(FontCache.getTypeface("fonts/NotoSans-Regular.ttf", MyDocumentActivity.this));
        editText.setText(filename);
        // The cursor is placed at the end of the prefilled base name.
        editText.setSelection(filename.length());
        Logger.d(file.getId());
        alert.setPositiveButton(getString(R.string.ok),
                (dialog, id) -> {
                    String newDocumentName = editText.getText().toString();
                    // Only a zero-length name is refused; anything else goes to the duplicate
                    // check first.
                    if (!TextUtils.isEmpty(newDocumentName)) {
                        if (!binding.progressBar.isShown()) {
                            binding.progressBar.setVisibility(View.VISIBLE);
                        }
                        // The duplicate check sends the name with the stored extension, as the rename
                        // gives it, and it is scoped to the current folder. A null folder means the root.
                        FindFileRequest findFileRequest = new FindFileRequest();
                        findFileRequest.setFileName(newDocumentName + "." + extension);
                        if (folderId != null) {
                            findFileRequest.setFolderId(folderId);
                        }
                        myDocumentsService.find(findFileRequest).enqueue(new Callback<FindMyFileResponse>() {
                            @Override
                            public void onResponse(Call<FindMyFileResponse> call, Response<FindMyFileResponse> response) {
                                try {
                                    if (response.isSuccessful()) {
                                        FindMyFileResponse findResult = response.body();
                                        // A null body is treated as not found, so the rename goes
                                        // ahead.
                                        if (findResult != null && findResult.isFound()) {
                                            Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.document_name_exists));
                                            binding.progressBar.setVisibility(View.GONE);
                                        } else {
                                            // The final name is read again from the edit text and
                                            // joined with a dot and the stored extension, the same
                                            // form the duplicate check used.
                                            String newFileName = editText.getText().toString().concat(".").concat(extension);
                                            myDocumentsService.renameFile(file.getId(), newFileName).enqueue(new Callback<RenameFileResponse>() {
                                                @Override
                                                public void onResponse(Call<RenameFileResponse> call, Response<RenameFileResponse> response) {
                                                    if (response.isSuccessful()) {
                                                        // A successful rename reloads the folder; the
                                                        // progress bar is hidden after either outcome.
                                                        setupDocuments(MyDocumentActivity.this);
                                                    } else {
                                                        try {
                                                            Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.unable_to_rename_file) + Utils.getErrorMessage(response));
                                                        } catch (IOException e) {
                                                            Logger.e("RenameFile", e.getMessage());
                                                        }
                                                    }
                                                    binding.progressBar.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onFailure(Call<RenameFileResponse> call, Throwable t) {
                                                    Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.exception_when_renaming_file) + t.getMessage());
                                                    binding.progressBar.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                    } else {
                                        // Utils.getErrorMessage may throw an IOException, which
                                        // the catch below reports with the same heading.
                                        Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.exception_when_checking_name) + Utils.getErrorMessage(response));
                                        binding.progressBar.setVisibility(View.GONE);
                                    }
                                } catch (IOException e1) {
                                    Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.exception_when_checking_name) + e1.getMessage());
                                    binding.progressBar.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onFailure(Call<FindMyFileResponse> call, Throwable t) {
                                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_checking_doc_name) + t.getMessage());
                                binding.progressBar.setVisibility(View.GONE);
                            }

                        });
                    } else {
                        dialog.dismiss();
                        Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.Document_must_not_be_empty));
                    }
                });
        alert.setNegativeButton(getString(R.string.cancel), (dialog, id) -> dialog.cancel());
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Deletes one document after confirmation through the batch endpoint, sending a list that
     * holds just its id; on success the folder is reloaded and a toast confirms it.
     */
    private void deleteDocument(File file) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.delete_my_document_confirm_title));
        alert.setMessage(String.format(getString(R.string.delete_my_document_confirm_message), file.getName()));
        alert.setPositiveButton(getString(R.string.delete), (dialog, which) -> {
            if (!binding.progressBar.isShown()) {
                binding.progressBar.setVisibility(View.VISIBLE);
            }
            List<String> fileIds = new ArrayList<>();
            fileIds.add(file.getId());
            myDocumentsService.batchDeleteFileInMyDocument(fileIds).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        setupDocuments(MyDocumentActivity.this);
                        Toast.makeText(MyDocumentActivity.this, R.string.document_has_been_deleted, Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            // Any exception thrown while handling the error response is caught,
                            // not only IOException, and its message is shown instead.
                            Utils.handleError(MyDocumentActivity.this, response);
                        } catch (Exception e) {
                            Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_deleting_document) + e.getMessage());
                        }
                    }
                    binding.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_deleteing_document) + t.getMessage());
                    binding.progressBar.setVisibility(View.GONE);
                }
            });
        });
        alert.setNegativeButton(getString(R.string.cancel), (dialog, id) -> dialog.cancel());
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Deletes every selected item in one request behind a non-cancelable ProgressDialog. On
     * success it reloads the folder and finishes the selection mode, which clears the adapter's
     * selection; on an error status or a failure the mode stays open, so the selection is kept for
     * a retry.
     */
    public void deleteFiles() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.processing));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The ids come from the adapter's current selection; both callers check that it is not
        // empty first.
        myDocumentsService.deleteFileInMyDocument(new DeleteMyFilesRequest(sectionListAdapter.getSelectedIds())).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    progressDialog.dismiss();
                    try {
                        Utils.handleError(MyDocumentActivity.this, response);
                    } catch (IOException e) {
                        Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_deleting_doc_in_my_doc) + e.getMessage());
                    }
                    return;
                }
                Toast.makeText(MyDocumentActivity.this, R.string.deleted_file_in_my_doc_success, Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
                setupDocuments(MyDocumentActivity.this);
                if (mMode != null) {
                    mMode.finish();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Toast.makeText(MyDocumentActivity.this, getString(R.string.failure_deleting_doc_in_my_doc) + t.getMessage(), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Opens the copy screen with the item's id under a folder or file key, depending on its type,
     * plus its name; the result returns under 10003, which onActivityResult does not handle.
     */
    private void copy(File file) {
        Intent intent = new Intent(this, CopyFileToConversationActivity.class);
        if (file.isFolder()) {
            intent.putExtra("folderIdKey", file.getId());
        } else {
            intent.putExtra("fileIdKey", file.getId());
        }
        intent.putExtra("fileNameKey", file.getName());
        intent.putExtra("isFromFolderToFolder", true);
        startActivityForResult(intent, 10003);
    }

    /**
     * Renames a folder with its full current name prefilled; there is no extension handling and no
     * duplicate check before the call. An empty name sends nothing, and the dialog closes as
     * AlertDialog buttons do.
     */
    private void renameFolder(final File file) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.title_rename_folder));
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.input_dialog, null);
        alert.setView(dialogLayout);
        String name = file.getName();
        EditText editText = (EditText) dialogLayout.findViewById(R.id.edittext);
        editText.setTypeface(FontCache.getTypeface("fonts/NotoSans-Regular.ttf", MyDocumentActivity.this));
        editText.setText(name);
        editText.setSelection(name.length());
        alert.setPositiveButton(getString(R.string.ok),
                (dialog, id) -> {
                    String newDocumentName = editText.getText().toString();
                    if (!TextUtils.isEmpty(newDocumentName)) {
                        if (!binding.progressBar.isShown()) {
                            binding.progressBar.setVisibility(View.VISIBLE);
                        }
                        myDocumentsService.renameFolder(file.getId(), newDocumentName).enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                if (response.isSuccessful()) {
                                    setupDocuments(MyDocumentActivity.this);
                                } else if (response.errorBody() !=null) {
                                        try {
                                            Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.unable_to_rename_folder) + Utils.getErrorMessage(response.errorBody().string()));
                                        } catch (IOException e) {
                                            Logger.e("RenameFile", e.getMessage());
                                        }
                                }
                                binding.progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.exception_when_renaming_folder) + t.getMessage());
                                binding.progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                });
        alert.setNegativeButton(getString(R.string.cancel), (dialog, id) -> dialog.cancel());
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Deletes a folder after confirmation by passing its id to the service; on success the folder
     * list is reloaded and a toast confirms it.
     */
    private void deleteFolder(final File file) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.delete_conversation_folder_confirm_title));
        alert.setMessage(getString(R.string.delete_my_document_folder_confirm_message, file.getName()));
        alert.setPositiveButton(getString(R.string.delete), (dialog, which) -> {
            if (!binding.progressBar.isShown()) {
                binding.progressBar.setVisibility(View.VISIBLE);
            }
            DeleteFolderRequest deleteFolderRequest = new DeleteFolderRequest();
            deleteFolderRequest.setFolderId(file.getId());
            myDocumentsService.deleteFolder(file.getId()).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (response.isSuccessful()) {
                        setupDocuments(MyDocumentActivity.this);
                        Toast.makeText(MyDocumentActivity.this, getString(R.string.folder_has_been_deleted), Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            // handleError reports the server's error; an IOException while reading
                            // it is shown with its message.
                            Utils.handleError(MyDocumentActivity.this, response);
                        } catch (IOException e) {
                            Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_archiving_folder) + e.getMessage());
                        }
                    }
                    binding.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_archiving_folder) + t.getMessage());
                    binding.progressBar.setVisibility(View.GONE);
                }
            });
        });
        alert.setNegativeButton(getString(R.string.cancel), (dialog, id) -> dialog.cancel());
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Sets the title on whichever toolbar is the support action bar at the time, and does nothing
     * when there is none.
     */
    private void setActionBarTitle(CharSequence title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

}
