/*
 * Shows the user's annotated files and folders from the server as a sectioned list, one folder
 * level at a time, and lets the user open, download, rename, copy, move and delete them. Each load
 * runs through setupDocuments, which asks MyDocumentsService.findAnnotatedFilesAndFolders for the
 * current folderId. onFilesSuccessfullyLoaded splits the reply into folders and documents, and
 * addFilesAndFoldersToView builds a fresh SectionListAdapter from them. Navigation state
 * (folderId, parentStack, insideFolder, insideArchive) is shared by the item click handler,
 * onBackPressed and every reload. Nearly every successful change request, and every
 * WebSocketEvent, ends by calling setupDocuments again so the list matches the server. init must
 * run after the view binding exists, and the download receiver it registers is released in
 * onDestroy.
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
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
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

public class MyAnnotationsDocumentActivity extends BaseAppCompatActivity {
    /**
     * Created in onCreate before init runs; every other method reads views through it, so nothing
     * may touch it earlier.
     */
    ActivityMydocumentBinding binding;
    /**
     * Holds the last list body from the server, or null when the body was null; it is replaced
     * with an empty list when a folder is opened.
     */
    private List<File> files = Collections.emptyList();
    private boolean allowAccessPermissionDialogOpened;

    private long downloadId;

    //for sorting
    boolean sortByNameAsc;
    /**
     * Each sort flag flips on every tap of its sort; when it becomes true the lists are sorted
     * ascending, and when it becomes false the current order is reversed.
     */
    boolean sortByDateAsc;
    /**
     * Rebuilt as new lists on each successful load and then sorted in place by the sort methods;
     * addFilesAndFoldersToView turns them into the folder and document sections.
     */
    private List<File> folders = Collections.emptyList();
    private List<File> documents = Collections.emptyList();

    MyDocumentsService myDocumentsService;
    /**
     * Replaced with a new instance on every addFilesAndFoldersToView and null until the first
     * successful load, which is why the search listener checks it for null.
     */
    SectionListAdapter sectionListAdapter;
    /**
     * The most recently issued list request; the callbacks in setupDocuments compare against it so
     * that only the newest reply updates the screen.
     */
    private Call<List<File>> currentCall;
    /**
     * Id of the folder being shown, with null meaning the root; it is sent with each list request
     * and passed to ViewDocumentActivity.
     */
    private String folderId;
    /**
     * Folders opened from the root, with the current one on top; pushed on a folder click and
     * popped by onBackPressed.
     */
    private Deque<File> parentStack;
    private boolean insideFolder;
    private File selectedFile;
    /**
     * Set to true when a real row is checked in the contextual action bar; onPrepareActionMode
     * uses it to show or hide the move and delete actions.
     */
    private boolean moveDocumentEnabled;
    /**
     * The live contextual action mode, or null when none is active; set in onCreateActionMode,
     * cleared in onDestroyActionMode and finished after a move returns or a multi-delete succeeds.
     */
    private ActionMode mMode;
    /**
     * True while the folder with id "archive_folder" is open; folder rows then get no more button.
     */
    boolean insideArchive;

    /**
     * DownloadManager broadcasts completion for every download. The receiver reacts only to ids
     * present in BondleApp.downloadIdAndNameMap, so downloads started elsewhere leave this screen
     * unchanged.
     */
    private final BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {

            // Falls back to -1 when the broadcast carries no download id.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (BondleApp.downloadIdAndNameMap.containsKey(id)) {
                if (Utils.isDownloadSuccessful(MyAnnotationsDocumentActivity.this, id)) {
                    Toast.makeText(MyAnnotationsDocumentActivity.this, getString(R.string.file_downlaoded_successfully, BondleApp.downloadIdAndNameMap.get(id)), Toast.LENGTH_LONG).show();
                }
                // Hidden whether or not the download succeeded; this pairs with downloadDocument,
                // which shows the bar when the download starts.
                binding.progressBar.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding is inflated and set as content before init, because init configures
        // toolbars, the list and the drawer through it.
        binding = ActivityMydocumentBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs init again, so a new intent resets the screen to the root: a new empty parentStack,
        // a null folderId and a hidden toolbar2.
        init();
        super.onNewIntent(intent);
    }

    /**
     * Puts the screen at the root level and wires the parts that do not depend on loaded data: the
     * service, toolbars, multi-select mode and download receiver. It also sends the lookup that
     * creates the "Annotated Files" folder when needed. The list itself is first loaded by
     * onResume.
     */
    void init() {
        myDocumentsService = RetrofitServiceFactory.getMyDocumentsService();

        // A new deque drops any folder history from an earlier intent, which keeps onBackPressed
        // consistent with folderId being null.
        parentStack = new ArrayDeque<>();
        folderId = null;
        insideFolder = false;
        binding.toolbar2.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        binding.toolbar2.setVisibility(View.GONE);

        // The action bar must be set before getSupportActionBar can return it for the title.
        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.my_annotations));
        }

        enableMultiChoiceMode();
        registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // Network call; if it ends up creating the folder, the list is reloaded once the creation
        // succeeds.
        createAnnotatedFolderIfDoesntExist();
        binding.navigationView.setCheckedItem(R.id.my_annotations);
        binding.bottomNavigation.setVisibility(View.GONE);
    }

    /**
     * Called from every onResume. The toolbar's navigation icon opens the drawer, and each drawer
     * item is passed to BondleApp's shared handler before the drawer closes.
     */
    private void setUpDrawer() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_baseline_menu_24);
        binding.toolbar.setNavigationOnClickListener(view -> binding.drawerLayout.openDrawer(GravityCompat.START));
        BondleApp.addHeaderToNavigationDrawer(binding.navigationView, this);
        binding.navigationView.setNavigationItemSelectedListener(item -> {
            BondleApp.onDrawerItemClickHandler(this, item);
            binding.drawerLayout.closeDrawer(Gravity.LEFT);
            return true;
        });
        binding.navigationView.setCheckedItem(R.id.my_annotations);
    }



    /**
     * Looks for a folder named "Annotated Files" at the root (null folder id) and creates it when
     * the lookup is unsuccessful or reports it not found. Only a successful creation triggers a
     * reload. Failures of either request are silent.
     */
    private void createAnnotatedFolderIfDoesntExist() {
        FindFileRequest request = new FindFileRequest();
        request.setFileName("Annotated Files");
        request.setFolderId(null);
        myDocumentsService.find(request).enqueue(new Callback<FindMyFileResponse>() {
            @Override
            public void onResponse(Call<FindMyFileResponse> call, Response<FindMyFileResponse> response) {
                // An unsuccessful reply also leads to a creation attempt; because of
                // short-circuiting, the body is only read when the reply succeeded.
                if (!response.isSuccessful() || !response.body().isFound()) {
                    CreateFolderRequest request = new CreateFolderRequest();
                    request.setFolderName("Annotated Files");
                    myDocumentsService.createFolder(request).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (response.isSuccessful()) {
                                setupDocuments(MyAnnotationsDocumentActivity.this);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                        }
                    });
                }
            }
            @Override
            public void onFailure(Call<FindMyFileResponse> call, Throwable t) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only sets the offline label; the reload below is sent whether or not the device is
        // online.
        if (Utils.isOnline(this)) {
            binding.noInternetTv.setVisibility(View.INVISIBLE);
        } else {
            binding.noInternetTv.setVisibility(View.VISIBLE);
        }
        // The list is loaded on every resume, so returning from the viewer, chooser or copy
        // screens shows fresh data.
        setupDocuments(this);
        setUpDrawer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in init.
        unregisterReceiver(onDownloadComplete);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 10001 is used by every move launch to ChooseFolderActivity. The action mode
        // is closed on return whatever the result code; the 10003 copy request gets no handling
        // here.
        if (requestCode == 10001) {
            // for move
            if (mMode != null) {
                mMode.finish();
            }
        }
    }


    private void downloadDocument(File file) {
        // Shown here and hidden by onDownloadComplete when DownloadManager reports this download
        // finished.
        binding.progressBar.setVisibility(View.VISIBLE);
        FileDownloadHelper_DownloadManager.getSignedUrlAndDownloadFile(getApplicationContext(), file.getId(), file.getName(), file.getRevision(), false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only while toolbar2 is not shown, which is the root level. Inside a
        // folder the menu stays empty, so the findItem calls below return null and their branches
        // are skipped.
        if (!binding.toolbar2.isShown()) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.mydocuments_menu, menu);
        }
        Utils.setOverflowButtonColor(this, R.color.accent);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        if (searchMenuItem != null) {
            // Both branches attach the same behaviour: expanding is allowed, and collapsing resets
            // the toolbar background to white.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2)
                searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        binding.toolbar.setBackgroundColor(ContextCompat.getColor(MyAnnotationsDocumentActivity.this, R.color.md_white_1000));
                        return true;
                    }
                });
            else
                searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        binding.toolbar.setBackgroundColor(ContextCompat.getColor(MyAnnotationsDocumentActivity.this, R.color.md_white_1000));
                        return true;
                    }
                });

        }
        MenuItem addMenuItem = menu.findItem(R.id.action_add_document_in_mydocuments);
        if (addMenuItem != null) {
            // The add-document action from the shared menu is always hidden on this screen.
            addMenuItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch ends by returning true, so the selection counts as handled even for ids not
        // listed here.
        int i = item.getItemId();

        if (i == android.R.id.home) {
            onBackPressed();
        } else if (i == R.id.action_delete) {
            // This menu path deletes the selected items at once, with no confirmation dialog,
            // unlike the contextual bar's delete_selected.
            if (!sectionListAdapter.getSelectedIds().isEmpty()) {
                deleteFiles();
            } else {
                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.no_selection_warning));
            }

        } else if (i == R.id.action_search) {
            binding.toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.md_white_1000));
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            // The SearchView is configured each time the search item is selected, replacing
            // earlier listeners.
            SearchView searchView = (SearchView) item.getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    if (sectionListAdapter != null) {
                        // The query is lowercased with the device locale before filtering, both on
                        // submit and on every text change; returning false keeps SearchView's
                        // default handling.
                        sectionListAdapter.filter(query.toLowerCase(Locale.getDefault()));
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (sectionListAdapter != null) {
                        sectionListAdapter.filter(newText.toLowerCase(Locale.getDefault()));
                    }
                    return false;
                }
            });
            searchView.setOnCloseListener(() -> {
                binding.toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.md_white_1000));
                return false;
            });

            Utils.setSearchViewCursorColor(this, searchView);

        } else if (i == R.id.action_multiple_select) {
            // Checking position -1 puts the list into its modal multi-select mode without checking
            // a real row. The listener in enableMultiChoiceMode treats negative positions as this
            // placeholder.
            binding.list.setItemChecked(-1, true);
        } else if (i == R.id.action_sort_document) {
            showSortOptions();
        }

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held Back key is acted on. It is routed to onBackPressed and
        // consumed, so a held key does not climb several folder levels.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            Logger.d("onKeyDown Called");
            onBackPressed();

            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the Back key.
        onBackPressed();
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so WebSocketEvents posted while the screen
        // is stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WebSocketEvent event) {
        // Any socket event reloads the current folder on the main thread; the event's contents are
        // not examined.
        setupDocuments(this);
    }

    @Override
    public void onBackPressed() {
        Logger.d("onBackPressed Called");
        // insideFolder is set when a folder is opened and cleared when Back returns to the root,
        // so a back press at the root sends the user home.
        if (insideFolder) {
            // Example: root, then A, then B gives a stack of [B, A]. Back pops B and shows A by
            // its id. Pressing Back again finds size 1, clears folderId and returns to the root
            // toolbar.
            if (folderId != null && parentStack.size() > 0) {
                if (parentStack.size() == 1) {
                    folderId = null;
                    insideFolder = false;
                    if (insideArchive) {
                        insideArchive = false;
                    }
                    // The last entry is popped here as well, so the stack is empty whenever
                    // folderId is null.
                    parentStack.pop();
                    binding.toolbar2.setVisibility(View.GONE);
                    setSupportActionBar(binding.toolbar);
                } else {
                    parentStack.pop();
                    if (parentStack.size() >= 1) {
                        File parentFolder = parentStack.peek();
                        if (parentFolder != null) {
                            Logger.d("Current folder: " + parentFolder.getName());
                            folderId = parentFolder.getId();
                            setActionBarTitle(parentFolder.getName());
                        }

                    }
                }
                // Reloads whichever level the branches above selected.
                setupDocuments(this);
            } else {
                // Reached when a folder is marked open but there is no folderId or stack entry;
                // the state is reset and the activity closes.
                insideFolder = false;
                insideArchive = false;
                binding.toolbar2.setVisibility(View.GONE);
                setSupportActionBar(binding.toolbar);
                finish();
            }
        } else {
            // At the root, Back sends the user to the home screen instead of finishing, so this
            // activity stays alive in its task.
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }
    }

    /**
     * The first tap sorts both lists A to Z ignoring case; the next tap reverses whatever order
     * they are in. Example: "b", "A", "c" becomes A, b, c, and then c, b, A. After a date sort in
     * between, the reversal acts on the date order.
     */
    public void sortByName() {
        sortByNameAsc = !sortByNameAsc;
        if (sortByNameAsc) {
            Logger.d("Sorting documents by name ASC");
            Collections.sort(folders, (lhs, rhs) -> lhs.getName().compareToIgnoreCase(rhs.getName()));
            Collections.sort(documents, (lhs, rhs) -> lhs.getName().compareToIgnoreCase(rhs.getName()));
        } else {
            Logger.d("Sorting documents by name DESC");
            Collections.reverse(folders);
            Collections.reverse(documents);
        }
        addFilesAndFoldersToView();
    }

    /**
     * Works like sortByName but compares last-modified dates with compareTo, oldest first on the
     * ascending tap.
     */
    public void sortByDate() {
        sortByDateAsc = !sortByDateAsc;
        if (sortByDateAsc) {
            Logger.d("Sorting documents by date ASC");
            Collections.sort(folders, (lhs, rhs) -> lhs.getLastModifiedDate().compareTo(rhs.getLastModifiedDate()));
            Collections.sort(documents, (lhs, rhs) -> lhs.getLastModifiedDate().compareTo(rhs.getLastModifiedDate()));
        } else {
            Logger.d("Sorting documents by date DESC");
            Collections.reverse(folders);
            Collections.reverse(documents);
        }
        addFilesAndFoldersToView();
    }

    private void showSortOptions() {
        // The popup is anchored to the sort action's view, looked up by its menu item id in the
        // toolbar.
        PopupMenu menu = new PopupMenu(this, findViewById(R.id.action_sort_document));
        menu.getMenuInflater().inflate(R.menu.sort_document_menu, menu.getMenu());
        menu.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.id.sort_by_name) {
                sortByName();
            } else if (menuItem.getItemId() == R.id.sort_by_date) {
                sortByDate();
            }

            return true;
        });
        menu.show();
    }

    /**
     * Loads the current level: a null folderId means the root. The latest request hides the
     * progress bar on both success and failure; answers to older requests are ignored.
     */
    final void setupDocuments(Activity context) {
        // Shown on each load and hidden by whichever callback belongs to the newest request.
        binding.progressBar.setVisibility(View.VISIBLE);
        Callback<List<File>> call = new Callback<List<File>>() {
            @Override
            public void onResponse(Call<List<File>> call, Response<List<File>> response) {
                if (call != currentCall) {
                    return;
                }
                if (response.isSuccessful()) {
                    onFilesSuccessfullyLoaded(response, context);
                } else {
                    try {
                        // Utils.handleError can throw IOException while reading the error reply;
                        // that failure is shown as a message instead.
                        Utils.handleError(context, response);
                    }
                    catch (IOException e) {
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

        // currentCall must be assigned before enqueue so the callbacks can recognise their own
        // call. Example: the user opens folder A and then folder B; the reply for A arrives second
        // and is dropped. The second argument is sent as the string "true".
        currentCall = myDocumentsService.findAnnotatedFilesAndFolders(folderId, "true");
        currentCall.enqueue(call);
    }

    public void onFilesSuccessfullyLoaded(Response<List<File>> response, Activity context) {
        files = response.body();
        // A null body shows the empty-state message and leaves the list and adapter as they were.
        if (files == null) {
            binding.empty.setVisibility(View.VISIBLE);
            // The flagged Html.fromHtml overload exists only from API 24; older devices use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                binding.emptyTextTitle.setText(Html.fromHtml(getString(R.string.my_annotations_no_messages), Html.FROM_HTML_MODE_LEGACY));
            } else {
                binding.emptyTextTitle.setText(Html.fromHtml(getString(R.string.my_annotations_no_messages)));
            }
            binding.emptyTextContent.setText(getString(R.string.my_annotations_no_messages_content));
        } else {
            binding.empty.setVisibility(View.GONE);

            folders = new ArrayList<>();
            documents = new ArrayList<>();
            // The nested if without braces means archive entries are skipped entirely, and only
            // non-archive entries are split into folders and documents.
            for (File f : files) {
                if (!f.isArchive())
                    if (f.isFolder()) {
                        folders.add(f);
                        Logger.d("Found folder: " + f.getName());
                    } else {
                        documents.add(f);
                    }
            }

            addFilesAndFoldersToView();
        }

    }

    /**
     * Builds a new adapter whose row subclasses add date text and a "more" menu, adds the folder
     * section before the document section (each only when non-empty), replaces the click listener
     * and updates the empty state.
     */
    public void addFilesAndFoldersToView() {
        sectionListAdapter = new SectionListAdapter() {
            @Override
            protected FolderItem createFolderItem(final File folder) {
                return new FolderItem(folder) {
                    @Override
                    protected void setUpView(Context context, DocumentListItemBinding binding, File file) {
                        // The "archive_folder" row gets no date text and no menu from this code.
                        if (!file.getId().equals("archive_folder")) {
                            binding.documentItemDetails.setText(Utils.getDisplayDate(file.getLastModifiedDate()));

                            //special condition for annotation folder
                            if(file.getName().equalsIgnoreCase("Annotated Files"))
                                binding.documentItemName.setText(getString(R.string._defualt,file.getName()));

                            // The more button appears only outside the archive and never on the
                            // "Annotated Files" folder, so that folder cannot be renamed, deleted,
                            // copied or moved from this screen.
                            if (!insideArchive && !file.getName().equalsIgnoreCase("Annotated Files")) {
                                binding.moreButton.setVisibility(View.VISIBLE);
                                binding.moreButton.setOnClickListener(v -> {
                                    PopupMenu menu = new PopupMenu(MyAnnotationsDocumentActivity.this, v);
                                    menu.getMenuInflater().inflate(R.menu.folder_menu, menu.getMenu());
                                    MenuItem rename = menu.getMenu().findItem(R.id.rename);
                                    MenuItem delete = menu.getMenu().findItem(R.id.delete);
                                    // Rename and delete are forced visible; copy and move are
                                    // acted on only if folder_menu shows them.
                                    rename.setVisible(true);
                                    delete.setVisible(true);
                                    menu.setOnMenuItemClickListener(item -> {
                                        if (item.getItemId() == R.id.delete) {
                                            deleteFolder(file);
                                        } else if(item.getItemId() == R.id.rename) {
                                            renameFolder(file);
                                        }else if(item.getItemId() == R.id.copy){
                                            copy(file);
                                        } else if (item.getItemId() ==R.id.move) {
                                            // A single id is still sent as an ArrayList under
                                            // "selectedFiles", the same extra the multi-select
                                            // move uses; onActivityResult handles code 10001.
                                            Intent intent = new Intent(MyAnnotationsDocumentActivity.this, ChooseFolderActivity.class);
                                            ArrayList<String> selectedFileIds = new ArrayList<>();
                                                selectedFileIds.add(file.getId());
                                            intent.putExtra("selectedFiles",selectedFileIds);
                                            startActivityForResult(intent, 10001);
                                        }
                                        return true;
                                    });
                                    menu.show();
                                });
                            } else {
                                binding.moreButton.setVisibility(View.GONE);
                            }
                        }
                    }

                };
            }

            @Override
            protected DocumentItem createDocumentItem(final File doc) {
                // Every document row's more menu shows download, rename, delete and move; copy is
                // acted on only if mydocuments_file_menu shows it.
                return new DocumentItem(doc) {
                            @Override
                            protected void setUpView(final Context context, final DocumentListItemBinding binding, final File file) {

                                binding.moreButton.setOnClickListener(v -> {
                                    PopupMenu menu = new PopupMenu(context, v);

                                    menu.getMenuInflater().inflate(R.menu.mydocuments_file_menu, menu.getMenu());
                                    MenuItem rename = menu.getMenu().findItem(R.id.rename);
                                    MenuItem download = menu.getMenu().findItem(R.id.download);
                                    MenuItem delete = menu.getMenu().findItem(R.id.delete);
                                    MenuItem move = menu.getMenu().findItem(R.id.move);
                                    download.setVisible(true);
                                    rename.setVisible(true);
                                    delete.setVisible(true);
                                    move.setVisible(true);
                                    menu.setOnMenuItemClickListener(item -> {
                                        if (item.getItemId() == R.id.download) {
                                            downloadDocument(file);
                                        }else if (item.getItemId() ==R.id.rename) {
                                            renameDocument(file);
                                        } else if (item.getItemId() ==R.id.copy) {
                                            copy(file);
                                        } else if (item.getItemId() ==R.id.delete) {
                                            deleteDocument(file);
                                        } else if (item.getItemId() ==R.id.move) {
                                            // Same chooser launch as the folder and multi-select
                                            // moves, so the return is handled by the 10001 branch
                                            // of onActivityResult.
                                            Intent intent = new Intent(context, ChooseFolderActivity.class);
                                            ArrayList<String> selectedFileIds = new ArrayList<>();
                                            selectedFileIds.add(file.getId());
                                            intent.putExtra("selectedFiles",selectedFileIds);
                                            startActivityForResult(intent, 10001);
                                        }

                                        return true;
                                    });
                                    menu.show();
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

        // The listener is replaced with the adapter on every rebuild, and positions are resolved
        // through the current sectionListAdapter. A null file for a position is ignored.
        binding.list.setOnItemClickListener((parent, view, position, id) -> {
            File item = sectionListAdapter.getItem(position).getFile();
            if (item != null) {
                if (item.isFolder()) {
                    // Opening a folder pushes it, makes it the current folderId and sets
                    // insideFolder, which is the state onBackPressed unwinds.
                    files = Collections.emptyList();
                    folderId = item.getId();
                    parentStack.push(item);
                    insideFolder = true;
                    // toolbar2 is made visible before it becomes the action bar;
                    // onCreateOptionsMenu inflates its menu only when toolbar2 is not shown.
                    binding.toolbar2.setVisibility(View.VISIBLE);
                    setSupportActionBar(binding.toolbar2);
                    setActionBarTitle(item.getName());
                    binding.toolbar2.setTitle(item.getName());
                    // For the archive folder only the flag is set and no list request is sent;
                    // every other folder is loaded at once.
                    if (item.getId().equals("archive_folder")) {
                        insideArchive = true;
                    } else {
                        insideArchive = false;
                        setupDocuments(this);
                    }
                } else {
                    Intent intent = new Intent(this, ViewDocumentActivity.class);
                    // The revision is passed as a primitive long, together with the id, current
                    // folderId, name and extension the viewer reads.
                    intent.putExtra("document_revision", item.getRevision().longValue());
                    intent.putExtra("document_id", item.getId());
                    intent.putExtra("folderId", folderId);
                    intent.putExtra("name", item.getName());
                    intent.putExtra("extension", item.getExtension());
                    startActivity(intent);
                }
            }
        });

        binding.list.setAdapter(sectionListAdapter);
        // The empty message appears only at the root. An empty subfolder shows an empty list with
        // the message hidden.
        if (folders.isEmpty() && documents.isEmpty() && folderId == null) {
            binding.empty.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                binding.emptyTextTitle.setText(Html.fromHtml(getString(R.string.my_annotations_no_messages), Html.FROM_HTML_MODE_LEGACY));
            } else {
                binding.emptyTextTitle.setText(Html.fromHtml(getString(R.string.my_annotations_no_messages)));
            }
            binding.emptyTextContent.setText(getString(R.string.my_annotations_no_messages_content));
        } else {
            binding.empty.setVisibility(View.GONE);
        }

    }


    private void enableMultiChoiceMode() {
        // Multiple-modal choice lets a long press start the contextual action bar; the callbacks
        // below keep mMode and the selection title in sync.
        binding.list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        binding.list.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // A real row enables move and delete and invalidates the mode so
                // onPrepareActionMode runs again. mMode is set in onCreateActionMode, which runs
                // when the mode starts, before this callback.
                if (position >= 0) {
                    moveDocumentEnabled = true;
                    mMode.invalidate();

                    // Unchecks the -1 placeholder checked by the multiple-select menu action;
                    // while checked it counts toward getCheckedItemCount.
                    binding.list.setItemChecked(-1, false);
                    // The title is the count of checked positions followed by the "selected" text,
                    // for example three rows give "3" plus that text.
                    mode.setTitle(binding.list.getCheckedItemCount() + getString(R.string._selected));
                    sectionListAdapter.selectView(position, checked);
                } else {
                    // Move and delete are disabled only when the callback's id is not -1; the
                    // title then asks the user to pick items.
                    if (id != -1) {
                        moveDocumentEnabled = false;
                        mMode.invalidate();
                    }
                    mode.setTitle(R.string.please_select_files_folders);
                }

            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // The menu is cleared before inflation, so the findItem calls here find nothing;
                // visibility is really applied in onPrepareActionMode.
                menu.clear();
                mMode = mode;
                MenuItem selectedMove = menu.findItem(R.id.move_selected);
                MenuItem selectedDelete = menu.findItem(R.id.delete_selected);
                if (selectedMove != null) {
                    selectedMove.setVisible(moveDocumentEnabled);
                }
                if (selectedDelete != null) {
                    selectedDelete.setVisible(moveDocumentEnabled);
                }
                // Inflate the menu for the CAB
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.selected_document_menu, menu);
                return true;
            }


            // Runs after each mMode.invalidate(), showing move_selected and delete_selected only
            // once a real row has been checked.
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

                MenuItem selectedMove = menu.findItem(R.id.move_selected);
                MenuItem selectedDelete = menu.findItem(R.id.delete_selected);
                if (selectedMove != null) {
                    selectedMove.setVisible(moveDocumentEnabled);
                }
                if (selectedDelete != null) {
                    selectedDelete.setVisible(moveDocumentEnabled);
                }
                return true;

            }


            @Override
            public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
                // Respond to clicks on the actions in the CAB
                if (item.getItemId() == R.id.move || item.getItemId() == R.id.move_selected) {
                    // Both move ids need at least one selected id; the chooser gets the adapter's
                    // selected id list and returns with code 10001.
                    if (sectionListAdapter.getSelectedIdList().size() == 0) {
                        Toast.makeText(MyAnnotationsDocumentActivity.this, getString(R.string.please_select_files_first), Toast.LENGTH_LONG).show();
                        return true;
                    }
                    Intent intent = new Intent(MyAnnotationsDocumentActivity.this, ChooseFolderActivity.class);
                    intent.putExtra("selectedFiles", sectionListAdapter.getSelectedIdList());
                    startActivityForResult(intent, 10001);

                } else if (item.getItemId() == R.id.delete_selected) {
                    if (sectionListAdapter.getSelectedIdList().size() == 0) {
                        Toast.makeText(MyAnnotationsDocumentActivity.this, R.string.please_select_files_first, Toast.LENGTH_LONG).show();
                        return true;
                    }

                    // Multi-delete asks for confirmation first; deleteFiles then reads the
                    // adapter's selection when the user confirms.
                    showDeleteSelectedFilesDialog();
                }
                return false;

            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Cleared so that onActivityResult and deleteFiles do not finish a mode that has
                // already ended.
                mMode = null;
            }
        });
    }

    private void showDeleteSelectedFilesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.delete_my_document_confirm_title));
        builder.setMessage(getString(R.string.delete_selected_document_confirm_message));

        // The selection is read when the button is pressed, not when the dialog opens.
        builder.setPositiveButton(getString(R.string.delete), (dialog, which) -> {
            deleteFiles();
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void  copy(File file) {
        Intent intent = new Intent(this, CopyFileToConversationActivity.class);
        // Folders and files are passed under different id keys, with the name and the
        // folder-to-folder flag added in both cases.
        if (file.isFolder()) {
            intent.putExtra("folderIdKey", file.getId());
        } else {
            intent.putExtra("fileIdKey", file.getId());
        }
        intent.putExtra("fileNameKey", file.getName());
        intent.putExtra("isFromFolderToFolder",true);

        // Request code 10003 is not acted on in onActivityResult; the list is refreshed by the
        // next onResume.
        startActivityForResult(intent,10003);
    }

    private void renameDocument(File file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.title_rename_file));

        LayoutInflater li = getLayoutInflater();
        View dialogView = li.inflate(R.layout.input_dialog, null);
        builder.setView(dialogView);

        // A name without a dot is shown whole. Only the last dot is cut, so "notes.v2.pdf" shows
        // as "notes.v2" in the box.
        String fileName = file.getName();
        int dotIndex = fileName.lastIndexOf('.');
        String oldName = dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName;
        // The extension comes from its own field, not from the cut name, and is appended again on
        // save.
        String extension = file.getExtension();

        EditText renameText = dialogView.findViewById(R.id.edittext);
        renameText.setTypeface(FontCache.getTypeface("fonts/NotoSans-Regular.ttf", this));
        renameText.setText(oldName);
        renameText.setSelection(oldName.length());
        Logger.d(file.getId());
        // An empty name closes the dialog with an error. Otherwise the new name is checked for a
        // duplicate, the rename is sent only when no match exists, and the list is reloaded after
        // a successful rename.
        builder.setPositiveButton(getString(R.string.ok), (dialog, whichButton) -> {
            String newName = renameText.getText().toString();
            if (!TextUtils.isEmpty(newName)) {
                if (!binding.progressBar.isShown()) {
                    binding.progressBar.setVisibility(View.VISIBLE);
                }
                FindFileRequest request = new FindFileRequest();
                request.setFileName(newName.concat(".").concat(extension));
                // The duplicate check covers the folder being viewed; at the root the request's
                // folder id is left unset.
                if (folderId != null) {
                    request.setFolderId(folderId);
                }
                myDocumentsService.find(request).enqueue(new Callback<FindMyFileResponse>() {
                    @Override
                    public void onResponse(Call<FindMyFileResponse> call, Response<FindMyFileResponse> response) {
                        try {
                            // Utils.getErrorMessage may throw IOException, which the outer catch
                            // turns into the same kind of message.
                            if (!response.isSuccessful()) {
                                Utils.showLongErrorMessage(binding.coordinatorLayout,
                                        getString(R.string.exception_when_checking_name) + Utils.getErrorMessage(response));
                                binding.progressBar.setVisibility(View.GONE);
                            } else {
                                FindMyFileResponse findMyFileResponse = response.body();
                                // A null body is treated as "not found", so the rename goes ahead.
                                if (findMyFileResponse == null || !findMyFileResponse.isFound()) {
                                    // As in the duplicate check, the rename request sends the
                                    // typed text with the dot and the stored extension appended,
                                    // so "draft" becomes "draft.pdf".
                                    String newNameWithExtension = renameText.getText().toString().concat(".").concat(extension);
                                    // The text box is read again here; its text is the same value
                                    // that was checked for duplicates.
                                    myDocumentsService.renameFile(file.getId(), newNameWithExtension).enqueue(new Callback<RenameFileResponse>() {
                                        @Override
                                        public void onResponse(Call<RenameFileResponse> call, Response<RenameFileResponse> response) {
                                            if (response.isSuccessful()) {
                                                setupDocuments(MyAnnotationsDocumentActivity.this);
                                            } else {
                                                try {
                                                    Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.unable_to_rename_file) + Utils.getErrorMessage(response));
                                                } catch (IOException e) {
                                                    Logger.e("RenameFile", e.getMessage());
                                                }
                                            }
                                            // Hidden on both success and error; on success the
                                            // reload from setupDocuments shows the bar again until
                                            // its reply arrives.
                                            binding.progressBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onFailure(Call<RenameFileResponse> call, Throwable t) {
                                            Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.exception_when_renaming_file) + t.getMessage());
                                            binding.progressBar.setVisibility(View.GONE);
                                        }
                                    });
                                } else {
                                    // A name match stops the rename and shows a message; nothing
                                    // is sent to rename the file.
                                    Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.document_name_exists));
                                    binding.progressBar.setVisibility(View.GONE);
                                }
                            }
                        } catch (IOException e) {
                            Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.exception_when_checking_name) + e.getMessage());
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

        builder.setNegativeButton(getString(R.string.cancel), (dialog, whichButton) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void deleteDocument(File file) {

        // Confirms with the document's name formatted into the message before anything is sent.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.delete_my_document_confirm_title));
        builder.setMessage(String.format(getString(R.string.delete_my_document_confirm_message), file.getName()));

        builder.setPositiveButton(getString(R.string.delete), (dialog, which) -> {
            if (!binding.progressBar.isShown()) {
                binding.progressBar.setVisibility(View.VISIBLE);
            }

            List<String> fileIds = new ArrayList<>();
            fileIds.add(file.getId());
            // A single id is sent through the batch delete endpoint as a one-element list.
            myDocumentsService.batchDeleteFileInMyDocument(fileIds).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        setupDocuments(MyAnnotationsDocumentActivity.this);
                        Toast.makeText(MyAnnotationsDocumentActivity.this, getString(R.string.document_has_been_deleted), Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            // Any exception raised while handling the error reply is shown as a
                            // message, not just IOException.
                            Utils.handleError(MyAnnotationsDocumentActivity.this, response);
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
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());

        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Deletes every id from the adapter's getSelectedIds in one request. A non-cancelable progress
     * dialog blocks the screen until the reply. On success the list is reloaded and the action
     * mode closed; on failure the mode and selection stay.
     */
    public void deleteFiles() {

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.processing));
        progressDialog.setCancelable(false);
        progressDialog.show();
        myDocumentsService.deleteFileInMyDocument(new DeleteMyFilesRequest(sectionListAdapter.getSelectedIds())).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // The dialog is dismissed before error handling so it cannot stay over the error
                // message.
                if (!response.isSuccessful()) {
                    progressDialog.dismiss();
                    try {
                        Utils.handleError(MyAnnotationsDocumentActivity.this, response);
                    } catch (IOException e) {
                        Toast.makeText(MyAnnotationsDocumentActivity.this, getString(R.string.failure_deleting_doc_in_my_doc) + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                Toast.makeText(MyAnnotationsDocumentActivity.this, getString(R.string.deleted_file_in_my_doc_success), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
                setupDocuments(MyAnnotationsDocumentActivity.this);
                if (mMode != null) {
                    mMode.finish();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Toast.makeText(MyAnnotationsDocumentActivity.this, getString(R.string.failure_deleting_doc_in_my_doc) + t.getMessage(), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();

            }
        });
    }
    /**
     * Unlike renameDocument, no duplicate check runs and no extension is appended; the typed text
     * is sent as the new name. An empty name sends nothing and shows no message.
     */
    private void renameFolder(File folder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.title_rename_folder));

        LayoutInflater li = getLayoutInflater();
        View dialogView = li.inflate(R.layout.input_dialog, null);
        builder.setView(dialogView);

        String folderName = folder.getName();

        EditText renameText = dialogView.findViewById(R.id.edittext);
        renameText.setTypeface(FontCache.getTypeface("fonts/NotoSans-Regular.ttf", this));
        renameText.setText(folderName);
        renameText.setSelection(folderName.length());

        builder.setPositiveButton(getString(R.string.ok), (dialog, whichButton) -> {
            String newName = renameText.getText().toString();
            if (!TextUtils.isEmpty(newName)) {
                if (!binding.progressBar.isShown()) {
                    binding.progressBar.setVisibility(View.VISIBLE);
                }
                myDocumentsService.renameFolder(folder.getId(), newName).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            setupDocuments(MyAnnotationsDocumentActivity.this);
                        } else {
                            // The error text is read from the error body; when that body is null
                            // no message appears, though the progress bar is still hidden.
                            ResponseBody responseBody = response.errorBody();
                            if (responseBody != null) {
                                try {
                                    Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.unable_to_rename_folder) + Utils.getErrorMessage(responseBody.string()));
                                } catch (IOException e) {
                                    Logger.e("RenameFile", e.getMessage());
                                }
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

        builder.setNegativeButton(getString(R.string.cancel), (dialog, whichButton) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Asks for confirmation with the folder name, then deletes the folder by id. On success the
     * list is reloaded and a toast confirms; errors go through Utils.handleError or a message.
     */
    private void deleteFolder(File folder) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.delete_conversation_folder_confirm_title));
        builder.setMessage(String.format(getString(R.string.delete_my_document_folder_confirm_message), folder.getName()));

        builder.setPositiveButton(getString(R.string.delete), (dialog, which) -> {
            if (!binding.progressBar.isShown()) {
                binding.progressBar.setVisibility(View.VISIBLE);
            }
            DeleteFolderRequest req = new DeleteFolderRequest();
            req.setFolderId(folder.getId());
            myDocumentsService.deleteFolder(folder.getId()).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (response.isSuccessful()) {
                        setupDocuments(MyAnnotationsDocumentActivity.this);
                        Toast.makeText(MyAnnotationsDocumentActivity.this, getString(R.string.folder_has_been_deleted), Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            Utils.handleError(MyAnnotationsDocumentActivity.this, response);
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
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void setActionBarTitle(CharSequence title) {
        // Null-safe because the action bar may not be set; it changes whichever toolbar is
        // currently the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }
}
