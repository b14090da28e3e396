/*
 * Shows one conversation's files and folders as a sectioned list inside ConversationDetailActivity
 * and lets the user navigate, upload, copy, move, rename, archive, restore and delete them. Every
 * listing comes from the server: setupDocuments fetches the level named by folderId,
 * updateDocumentsOnUi splits the response into folders and documents, and
 * addFilesAndFoldersToAdapter builds a fresh SectionListAdapter whose row menus call back into the
 * action methods here. Navigation state is shared through folderId, parentStack and the host's
 * insideFolder and insideArchive flags, with the id "archive_folder" marking a synthetic archive
 * entry that showArchivedFiles serves instead. A processing flag lets only one listing request run
 * at a time, and many actions end by calling setupDocuments to reload. EventBus events, delivered
 * between onStart and onStop, trigger reloads, back navigation and the opening of file details or
 * notes.
 */
package com.ralnozo.bondle.conversation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.common.BaseFragment;
import com.ralnozo.bondle.common.events.BackEvent;
import com.ralnozo.bondle.common.events.DocumentCommentEvent;
import com.ralnozo.bondle.common.events.DocumentDetailEvent;
import com.ralnozo.bondle.common.events.EditDocumentEvent;
import com.ralnozo.bondle.common.events.WebSocketEvent;
import com.ralnozo.bondle.databinding.ConversationDetailDocumentFragmentBinding;
import com.ralnozo.bondle.databinding.DocumentListItemBinding;
import com.ralnozo.bondle.document.CopyFileToConversationActivity;
import com.ralnozo.bondle.document.DocumentNoteActivity;
import com.ralnozo.bondle.document.UploadFileWorker;
import com.ralnozo.bondle.document.ViewDocumentActivity;
import com.ralnozo.bondle.model.CopyMyFileSupportFolderFullyRequest;
import com.ralnozo.bondle.model.CreateConversationFolderRequest;
import com.ralnozo.bondle.model.DeleteFolderRequest;
import com.ralnozo.bondle.model.File;
import com.ralnozo.bondle.model.FileDetails;
import com.ralnozo.bondle.model.RenameFolderRequest;
import com.ralnozo.bondle.model.UIConversation;
import com.ralnozo.bondle.mydocument.ChooseFolderActivity;
import com.ralnozo.bondle.mydocument.CopyFileToMyDriveDetails;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.utils.FileDownloadHelper_DownloadManager;
import com.ralnozo.bondle.utils.FileOptionsHelper;
import com.ralnozo.bondle.utils.FontCache;
import com.ralnozo.bondle.utils.Utils;
import com.google.common.io.ByteStreams;
import com.orhanobut.logger.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Nearly every method casts getActivity() to ConversationDetailActivity and silently does nothing
 * under any other host, so the fragment only works when that activity hosts it.
 */
public class ConversationDetailDocumentFragment extends BaseFragment {

    // request code to open system's file picker
    public static final int REQUEST_CHOOSER = 1234;
    /**
     * Inflated in onCreateView and read long after network calls return; setupDocuments and
     * showArchivedFiles skip their work while it is null, and the upload observer checks it before
     * touching views.
     */
    ConversationDetailDocumentFragmentBinding binding;
    /**
     * Shared guard for setupDocuments and showArchivedFiles: while one listing request is in
     * flight, a second call from either method is dropped, not queued. Each response and failure
     * callback resets it, so a lost callback would block all later reloads.
     */
    private boolean processing;
    /**
     * Copied from the host activity in onCreateView and again in every onResume, and cleared in
     * onDetach; menus and multi-choice setup read its open state.
     */
    private UIConversation conversation;
    private String conversationId;
    /**
     * Raw list returned by the last listing request. It becomes null when a successful response
     * has no body, and it is emptied when a folder row is tapped so nothing from the previous
     * level is used before the new listing arrives.
     */
    private List<File> files = Collections.emptyList();
    /**
     * Built fresh on each load by updateDocumentsOnUi from the non-archived entries of files. At
     * the conversation root index 0 holds the synthetic archive entry, which both sort methods
     * lift out and put back so it stays first.
     */
    private List<File> folders = Collections.emptyList();
    private List<File> documents = Collections.emptyList();
    /**
     * Replaced on every load, so row selection and any text filter live only as long as the
     * current listing.
     */
    private SectionListAdapter sectionListAdapter;
    /**
     * True once a real row has been checked in the action mode, false after an edit event opens
     * the mode with no row; it decides whether the move and archive items appear in the
     * action-mode menu.
     */
    private boolean moveDocumentEnabled;
    /**
     * The running selection action mode, set in onCreateActionMode and cleared in
     * onDestroyActionMode. While it is non-null, taps on a row's comment icon or notes text are
     * ignored so they do not open screens during selection.
     */
    private android.view.ActionMode mMode;
    private File selectedFile;
    /**
     * Id of a file whose notes should open once the next listing loads;
     * addFilesAndFoldersToAdapter compares each loaded file against it while the matching flag
     * below is set.
     */
    private String fileId;
    /**
     * Pending-open flags consumed in addFilesAndFoldersToAdapter: each stays true until a load
     * contains a file whose id equals fileId, then that file's screen opens and the flag is
     * cleared.
     */
    private boolean shouldShowFileNotes;
    private boolean shouldShowFileDetails;
    /**
     * Id of the folder being shown. Null means the conversation root, and the value
     * "archive_folder" means the archive view; setupDocuments, copyFileToConversation and
     * uploadFile turn that marker (and "create_folder") back into null before sending it to the
     * server.
     */
    private String folderId;
    /**
     * Folders entered by tapping, most recent on top. A tap pushes the folder and onBackEvent pops
     * it, restoring folderId and the action bar title from the new top entry.
     */
    private Deque<File> parentStack;
    private boolean allowAccessPermissionDialogOpened;
    private File fileToCopy;
    private long downloadId;

    /**
     * Sort direction toggles flipped on every call; the first call sorts ascending and the next
     * one reverses the lists, so successive calls alternate between ascending and descending.
     */
    private boolean sortByNameAsc;
    private boolean sortByDateAsc;
    /**
     * Shows a toast when a finished download belongs to this app and did not fail. Only ids present
     * in BondleApp.downloadIdAndNameMap produce the toast, which names the stored file. A missing
     * id extra reads as -1.
     */
    private final BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        // Registered for every download-complete broadcast, so ids absent from the map fall
        // through with no effect and the progress bar is left as it is.
        public void onReceive(Context ctxt, Intent intent) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            //Checking if the received broadcast is for our enqueued download by matching download id
            if (BondleApp.downloadIdAndNameMap.containsKey(downloadId)) {
                if (Utils.isDownloadSuccessful(getContext(), downloadId)) {
                    Toast.makeText(getContext(), getString(R.string.file_downlaoded_successfully, BondleApp.downloadIdAndNameMap.get(downloadId)), Toast.LENGTH_LONG).show();
                }
                // Hidden whether the download succeeded or not, since downloadDocument showed the
                // bar before handing the download to the helper.
                binding.progressBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Builds the view, creates an empty navigation stack and, for an open conversation, turns on
     * multi-select. A new stack is made each time the view is created, so back navigation starts
     * again from the root after the view is rebuilt.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = ConversationDetailDocumentFragmentBinding.inflate(inflater, container, false);
        FragmentActivity activity = getActivity();
        parentStack = new ArrayDeque<>();

        // Under any other host the conversation fields stay null and multi-select is not enabled
        // until onBackEvent or a folder tap calls enableMultiChoiceMode.
        if (activity instanceof ConversationDetailActivity) {
            conversation = ((ConversationDetailActivity) activity).conversation;
            if (conversation != null) {
                conversationId = conversation.getId();
                enableMultiChoiceMode();
            }
        }
        return binding.getRoot();
    }

    /**
     * Registers the download receiver on the host activity; onDestroyView unregisters it, so the
     * two calls must stay paired across view recreation or the unregister call fails.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        if (activity != null) {
            activity.registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }

    }

    /**
     * Public entry that opens the new-folder dialog; the folder is created under folderId when it
     * is set, otherwise at the conversation root.
     */
    public void createFolder() {
        showCreateFolderDialog();
    }

    /**
     * Opens the system document picker for any MIME type. CATEGORY_OPENABLE limits choices to
     * documents that can be opened as a stream, which uploadFile needs for openInputStream; the
     * result returns to onActivityResult with REQUEST_CHOOSER.
     */
    public void addDocument() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, REQUEST_CHOOSER);
    }

    /**
     * Handles results for the picker and for the folder chooser used by move (10001) and restore
     * (30001). Other request codes started here, such as 10003 for copy and 10004 for copy to the
     * personal drive, only lead to the options menu being invalidated below.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        FragmentActivity activity = getActivity();
        if (activity instanceof ConversationDetailActivity) {
            ConversationDetailActivity conversationDetailActivity = (ConversationDetailActivity) activity;
            switch (requestCode) {
                case REQUEST_CHOOSER:
                    if (resultCode == Activity.RESULT_OK) {
                        // A one-element array so the delayed lambda can assign the picked uri,
                        // since a lambda can only capture effectively final locals.
                        final Uri[] uri = {null};
                        if (data != null) {
                            binding.progressBar.setVisibility(View.VISIBLE);
                            // The work runs one second later on a Handler bound to the current
                            // thread's looper; the progress bar shown just before stays up until
                            // the copy or upload path hides it.
                            new Handler().postDelayed(() -> {
                                uri[0] = data.getData();
                                String authority = uri[0].getAuthority();
                                // Documents from the app's own provider authority are copied on
                                // the server by copyFileToConversation, which identifies the
                                // source through BondleApp.SELECTED_FILE; documents from any other
                                // provider are read into memory and uploaded by uploadFile.
                                if ("com.ralnozo.bondle.providers.documents".equals(authority)) {
                                    try {
                                        copyFileToConversation(uri[0]);
                                    } catch (Exception e) {
                                        conversationDetailActivity.
                                                showErrorMessage(getString(R.string.exception_when_copying_file)
                                                        + e.getMessage());
                                    }
                                } else {
                                    try {
                                        uploadFile(uri[0]);
                                    } catch (IOException e) {
                                        conversationDetailActivity.
                                                showErrorMessage(getString(R.string.exception_when_uploading_file)
                                                        + e.getMessage());
                                    }
                                }
                            }, 1000);

                        }
                    }
                    break;
                // Both move and restore go through ChooseFolderActivity; finishing the action mode
                // on return triggers onDestroyActionMode, which clears mMode and the adapter's
                // selection.
                case 10001:
                case 30001:
                    if (mMode != null) {
                        mMode.finish();
                    }
                    break;
            }
            ((ConversationDetailActivity) activity).invalidateOptionsMenu();
        }
    }

    /**
     * EventBus delivery is tied to onStart and onStop, so WebSocket, back, edit and document
     * events only reach the fragment while it is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any WebSocketEvent reloads the current folder listing; if a listing request is already
     * running, the processing guard makes this call a no-op.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WebSocketEvent webSocketEvent) {

        setupDocuments();
    }

    /**
     * Opens the detail screen for the event's file, then removes the event as a sticky event so a
     * stored copy is not handled again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DocumentDetailEvent event) {

        viewFileDetail(event.getFile());
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Opens notes for the event's file. It first searches the loaded listing and, when the file is
     * not there, asks the server for its parent folder so the notes can open after that folder
     * loads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DocumentCommentEvent event) {

        File fileToSend = null;
        // files is null only after a successful response with no body; in that case the File
        // carried by the event is used directly. The loop keeps the last entry whose id matches.
        if (files != null) {
            for (File file : files) {
                if (event.getFileId().equals(file.getId())) {
                    fileToSend = file;
                }
            }
        } else {
            fileToSend = event.getFile();
        }
        if (fileToSend != null) {
            viewFileNotes(fileToSend);
            EventBus.getDefault().removeStickyEvent(event);
        } else {
            // Only the sticky event of the found-file branch is removed; this branch leaves it in
            // place. The parent id is matched only against folders of the current listing, so a
            // file in a deeper or unrelated folder leads to no navigation.
            Call<FileDetails> call = RetrofitServiceFactory.getFileService().findFileDetails(event.getFileId());
            call.enqueue(new Callback<FileDetails>() {
                @Override
                public void onResponse(Call<FileDetails> call, Response<FileDetails> response) {
                    if (response.isSuccessful()) {
                        FileDetails fileDetails = response.body();
                        if (fileDetails != null) {
                            String parentId = fileDetails.getParentId();
                            if (parentId != null && folders != null) {
                                for (File folder : folders) {
                                    if (folder.getId().equals(parentId)) {
                                        // Navigates by setting folderId and a pending notes
                                        // request; setupDocuments then loads that folder and
                                        // addFilesAndFoldersToAdapter opens the notes once the
                                        // file appears. parentStack and the title are not changed
                                        // on this path.
                                        folderId = folder.getId();
                                        shouldShowFileNotes = true;
                                        fileId = event.getFileId();
                                        setupDocuments();
                                    }
                                }
                            }
                        }
                    }
                }

                // Network failure is ignored: no message is shown and the progress state is
                // unchanged.
                @Override
                public void onFailure(Call<FileDetails> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Back steps up one folder level, leaves the archive, or finishes the host when already at the
     * root. Example: after tapping folders A then B the stack is [B, A]; back pops B and shows A,
     * a second back empties the stack and shows the root, and a third back finishes the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackEvent(BackEvent event) {

        FragmentActivity activity = getActivity();
        if (activity instanceof ConversationDetailActivity) {
            ConversationDetailActivity conversationDetailActivity = (ConversationDetailActivity) activity;
            // folderId can be set without a stack entry, for example after a comment event
            // navigates into a folder, so it also counts as being below the root.
            if (parentStack.size() > 0 || conversationDetailActivity.insideArchive || folderId != null) {
                ActionBar actionBar = conversationDetailActivity.getSupportActionBar();
                // With one entry on the stack, or none, back returns to the conversation root.
                // folderId and the archive flag are cleared and the title reverts to the topic.
                if (parentStack.size() <= 1) {
                    folderId = null;
                    if (conversationDetailActivity.insideArchive) {
                        conversationDetailActivity.insideArchive = false;
                    }
                    // poll instead of pop because the stack may already be empty here, and
                    // ArrayDeque.pop throws NoSuchElementException on an empty deque while poll
                    // returns null.
                    parentStack.poll();
                    if (actionBar != null) {
                        actionBar.setTitle(conversation.getTopic());
                    }
                } else {
                    parentStack.pop();
                    if (parentStack.size() >= 1) {
                        // Only the new top entry's id and name are restored; if the top entry is
                        // the archive entry, folderId becomes "archive_folder", which
                        // setupDocuments then maps to the root listing.
                        File peek = parentStack.peek();
                        if (peek != null) {
                            folderId = peek.getId();
                            if (actionBar != null) {
                                actionBar.setTitle(peek.getName());
                            }
                        }
                    }
                }
                setupDocuments();
                // Read after the branch above has possibly cleared it, so leaving the archive for
                // the root takes the else path and multi-select is restored for open
                // conversations.
                if (conversationDetailActivity.insideArchive) {
                    if (mMode != null) {
                        mMode.finish();
                    }
                    binding.list.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
                } else {
                    enableMultiChoiceMode();
                }
                conversationDetailActivity.invalidateOptionsMenu();
            } else {
                ActionBar actionBar = conversationDetailActivity.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setTitle(conversation.getTopic());
                }
                // Flags are reset before finishing so the host's menu and state do not still
                // report a folder or archive view.
                conversationDetailActivity.insideFolder = false;
                conversationDetailActivity.insideArchive = false;
                conversationDetailActivity.finish();
            }
            // Runs on both paths, so the host menu is rebuilt after stepping up a level as well as
            // before the activity finishes.
            conversationDetailActivity.invalidateOptionsMenu();

        }
    }

    /**
     * Has an effect only while the list is in CHOICE_MODE_MULTIPLE_MODAL, that is for open
     * conversations outside the archive, because setItemChecked returns early when choice mode is
     * NONE. Position -1 reaches onItemCheckedStateChanged, which treats it as a mode opened with
     * no row selected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditDocumentEvent(EditDocumentEvent event) {
        // emulate opening context menu
        Logger.d("Enabling multi choice mode");
        binding.list.setItemChecked(-1, true);
    }

    /**
     * The ids are dropped with the host; onResume copies them back from the activity the next time
     * the fragment resumes.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        conversation = null;
        conversationId = null;

    }

    /**
     * A no-op before the first load. Each later load builds a new adapter, so the filter applies
     * only to the adapter that exists at the time of the call.
     */
    public void filter(String text) {
        if (sectionListAdapter != null) {
            sectionListAdapter.filter(text);
        }
    }

    /**
     * Only resets the folder id; parentStack and the action bar title keep their values, and the
     * next setupDocuments loads the conversation root.
     */
    public void clearFolderId() {
        folderId = null;
    }

    /**
     * Unregisters the receiver registered in onActivityCreated; the host must still be attached,
     * since the call goes through getActivity().
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Activity activity = getActivity();
        if (activity != null) {
            activity.unregisterReceiver(onDownloadComplete);
        }
    }

    /**
     * Refreshes the conversation from the host, acts on a pending action string from the host,
     * reloads the current view and hides any leftover keyboard.
     */
    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity activity = getActivity();
        if (activity instanceof ConversationDetailActivity) {
            ConversationDetailActivity conversationDetailActivity = (ConversationDetailActivity) activity;
            conversation = conversationDetailActivity.conversation;
            conversationId = conversationDetailActivity.conversationId;

            // Actions other than "ConversationDetailDocuments" switch the host's pager after one
            // second and clear the action: "Tasks" selects page 2, "ConversationDetailMessage"
            // page 1, and any other value page 0.
            if (conversationDetailActivity.action != null) {
                Handler handler = new Handler();
                switch (conversationDetailActivity.action) {
                    case "Tasks":
                        handler.postDelayed(() -> {
                            conversationDetailActivity.action = null;
                            conversationDetailActivity.setCurrentItem(2);
                        }, 1000);
                        break;
                    case "ConversationDetailMessage":
                        handler.postDelayed(() -> {
                            conversationDetailActivity.action = null;
                            conversationDetailActivity.setCurrentItem(1);
                        }, 1000);
                        break;
                    case "ConversationDetailDocuments":
                        // This action is not cleared, and the list stays invisible until
                        // addFilesAndFoldersToAdapter shows it for a non-empty listing.
                        binding.list.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        handler.postDelayed(() -> {
                            conversationDetailActivity.action = null;
                            conversationDetailActivity.setCurrentItem(0);
                        }, 1000);
                        break;
                }
            }
            // The archive marker survives in folderId across pauses, so returning to the fragment
            // reloads the archive instead of the root.
            if (folderId != null && folderId.equals("archive_folder")) {
                showArchivedFiles();
            } else {
                setupDocuments();
            }

            // in case there was a keyboard up from previous activity, hide it
            View view = getView();
            if (view != null) {
                Utils.hideKeyboard(view, conversationDetailActivity);
            }
        }

    }

    /**
     * Shows the progress bar and hands the file's id, name and revision to the download helper
     * with the application context; onDownloadComplete hides the bar when a download whose id is
     * in BondleApp.downloadIdAndNameMap finishes.
     */
    private void downloadDocument(File file) {
        binding.progressBar.setVisibility(View.VISIBLE);
        Activity activity = getActivity();
        if (activity != null) {
            FileDownloadHelper_DownloadManager.getSignedUrlAndDownloadFile
                    (activity.getApplicationContext(), file.getId(), file.getName(), file.getRevision(), true);
        }

    }

    /**
     * Opens a popup anchored on the tapped row with detail and notes entries.
     * BondleApp.VIEWING_FILE is set for whichever item is chosen, and viewFileDetail sets it
     * again.
     */
    private void viewFile(File file, View v) {
        Context context = getContext();
        if (context != null) {
            PopupMenu popup = new PopupMenu(context, v);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.file_list_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(menuItem -> {
                BondleApp.VIEWING_FILE = file;
                if (menuItem.getItemId() == R.id.view_file_detail) {
                    viewFileDetail(file);
                } else if (menuItem.getItemId() == R.id.view_file_notes) {
                    viewFileNotes(file);
                }
                return true;
            });
            popup.show();
        }
    }

    /**
     * Opens ViewDocumentActivity for the file. getRevision() must be non-null because longValue()
     * unboxes it; folderId is passed as it stands, so it may be null or the "archive_folder"
     * marker.
     */
    private void viewFileDetail(File file) {
        BondleApp.VIEWING_FILE = file;
        Intent intent = new Intent(getActivity(), ViewDocumentActivity.class);
        intent.putExtra("document_id", file.getId());
        intent.putExtra("document_revision", file.getRevision().longValue());
        intent.putExtra("name", file.getName());
        intent.putExtra("extension", file.getExtension());
        intent.putExtra("conversation_id", conversationId);
        intent.putExtra("folderId", folderId);
        intent.putExtra("archive", file.isArchive());
        startActivity(intent);
    }

    /**
     * Opens DocumentNoteActivity with only the id, name and archive flag; unlike viewFileDetail,
     * it passes no revision, conversation or folder id.
     */
    private void viewFileNotes(File file) {
        Intent intent = new Intent(getActivity(), DocumentNoteActivity.class);
        intent.putExtra("document_id", file.getId());
        intent.putExtra("name", file.getName());
        intent.putExtra("archive", file.isArchive());
        startActivity(intent);
    }

    /**
     * Asks for a folder name and creates it through the file service under folderId, or at the
     * root when folderId is null. An empty name closes the dialog and shows an error without a
     * request; success hides the bar and reloads the listing.
     */
    private void showCreateFolderDialog() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ConversationDetailActivity) {
            ConversationDetailActivity conversationDetailActivity = (ConversationDetailActivity) activity;
            AlertDialog.Builder alert = new AlertDialog.Builder(conversationDetailActivity);
            alert.setTitle(getString(R.string.title_new_folder));
            // Set an EditText view to get user input
            View dialogView = conversationDetailActivity.getLayoutInflater().inflate(R.layout.input_dialog, null);
            alert.setView(dialogView);
            final EditText input = dialogView.findViewById(R.id.edittext);
            input.setTypeface(FontCache.getTypeface("fonts/NotoSans-Regular.ttf", conversationDetailActivity));
            input.setHint(getString(R.string.folder_name));
            alert.setPositiveButton(getString(R.string.ok), (dialog, whichButton) -> {
                String inputText = input.getText().toString();
                if (!TextUtils.isEmpty(inputText)) {
                    binding.progressBar.setVisibility(View.VISIBLE);
                    CreateConversationFolderRequest request = new CreateConversationFolderRequest();
                    request.setConversationId(conversationId);
                    request.setFolderName(inputText);
                    if (folderId != null) {
                        request.setParentFolderId(folderId);
                    }
                    Call<ResponseBody> call = RetrofitServiceFactory.getFileService().createFolder(request);
                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call,
                                               Response<ResponseBody> response) {
                            if (response.isSuccessful()) {
                                binding.progressBar.setVisibility(View.GONE);

                                setupDocuments();
                            } else {
                                try {
                                    // handleErrorResponse is left to show the server's error; only
                                    // an IOException while reading it is logged, and the finally
                                    // block hides the bar in both cases.
                                    conversationDetailActivity.handleErrorResponse(response);
                                } catch (IOException ioex) {
                                    Logger.e("CreateFolder", ioex.getMessage());
                                } finally {
                                    binding.progressBar.setVisibility(View.GONE);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            conversationDetailActivity.showErrorMessage(getString(R.string.failure_when_checking_folder_name) + t.getMessage());
                            binding.progressBar.setVisibility(View.GONE);
                        }
                    });
                } else {
                    dialog.dismiss();
                    conversationDetailActivity.showErrorMessage(getString(R.string.folder_name_must_not_be_empty));
                }
            });
            alert.setNegativeButton(getString(R.string.cancel),
                    (dialog, whichButton) -> dialog.cancel());
            alert.create().show();

        }

    }

    /**
     * Alternates name order on each call, comparing names case-insensitively. Example at the root:
     * folders [Archive, b, A, c] lose Archive, sort to [A, b, c], and get Archive back at index 0;
     * the next call removes Archive again and reverses to [Archive, c, b, A].
     */
    public void sortByName() {
        // Returns before flipping the toggle, so a call with no listing does not change the
        // direction used by the next call.
        if (files == null) {
            return;
        }
        sortByNameAsc = !sortByNameAsc;
        File parentFolder = null;
        if (sortByNameAsc) {
            Logger.d("Sorting documents by name ASC");
            // The archive entry exists only at the root, where folderId is null, which is why only
            // that case lifts index 0 out; inside folders and the archive view every entry is
            // sorted.
            if (folderId == null && !folders.isEmpty()) {
                parentFolder = folders.remove(0);
            }
            Collections.sort(folders, (f1, f2) -> f1.getName().compareToIgnoreCase(f2.getName()));
            Collections.sort(documents, (f1, f2) -> f1.getName().compareToIgnoreCase(f2.getName()));
            if (parentFolder != null) {
                folders.add(0, parentFolder);
            }
        } else {
            // The descending branch only reverses, so it gives descending order when the lists are
            // still in the ascending order left by the previous call.
            Logger.d("Sorting documents by name DESC");
            if (folderId == null && !folders.isEmpty()) {
                parentFolder = folders.remove(0);
            }
            Collections.reverse(folders);
            if (parentFolder != null) {
                folders.add(0, parentFolder);
            }
            Collections.reverse(documents);
        }
        // Rebuilds the adapter from the sorted lists, which also drops any row selection and text
        // filter held by the old adapter.
        addFilesAndFoldersToAdapter();
    }

    /**
     * Same alternation as sortByName but by last-modified date, and without the null-listing
     * check; each compared entry needs a non-null last-modified date for compareTo.
     */
    public void sortByDate() {
        sortByDateAsc = !sortByDateAsc;
        File parentFolder = null;
        if (sortByDateAsc) {
            Logger.d("Sort", "Sorting documents by date ASC");
            // At the root updateDocumentsOnUi always puts the archive entry first, which is what
            // index 0 removes here before sorting.
            if (folderId == null) {
                parentFolder = folders.remove(0);
            }
            Collections.sort(folders, (f1, f2) -> f1.getLastModifiedDate().compareTo(f2.getLastModifiedDate()));
            Collections.sort(documents, (f1, f2) -> f1.getLastModifiedDate().compareTo(f2.getLastModifiedDate()));
            if (parentFolder != null) {
                folders.add(0, parentFolder);
            }
        } else {
            Logger.d("Sorting documents by date DESC");
            if (folderId == null) {
                parentFolder = folders.remove(0);
            }
            Collections.reverse(folders);
            if (parentFolder != null) {
                folders.add(0, parentFolder);
            }
            Collections.reverse(documents);
        }
        addFilesAndFoldersToAdapter();
    }

    /**
     * Fetches the listing for conversationId and folderId and hands it to updateDocumentsOnUi.
     * While a request is in flight further calls return at once, so a reload requested during a
     * load is lost rather than run afterwards.
     */
    public void setupDocuments() {

        // if either already in progress or binding null returns
        if (!processing && binding != null) {
            processing = true;
            binding.progressBar.setVisibility(View.VISIBLE);

            // The archive marker is not a server folder id, so it is turned into null and the root
            // listing is fetched; the archive itself is loaded only through showArchivedFiles.
            if (folderId != null && folderId.equals("archive_folder")) {
                folderId = null;
            }
            Call<List<File>> call = RetrofitServiceFactory.getFileService().
                    findFilesAndFoldersByConversationId(conversationId, folderId);
            call.enqueue(new Callback<List<File>>() {
                @Override
                public void onResponse(Call<List<File>> call,
                                       Response<List<File>> response) {
                    FragmentActivity activity = getActivity();
                    // A response that arrives after the fragment was removed, or under another
                    // host, is discarded; the progress bar is then not touched by this callback.
                    if (activity instanceof ConversationDetailActivity
                            && isAdded()) {
                        ConversationDetailActivity conversationDetailActivity = (ConversationDetailActivity) activity;

                        if (response.isSuccessful()) {

                            files = response.body();
                            updateDocumentsOnUi();

                        } else {
                            try {
                                conversationDetailActivity.handleErrorResponse(response);
                            } catch (IOException ioe) {
                                conversationDetailActivity.
                                        showErrorMessage(getString(R.string.error_when_fetching_all_documents)
                                                + ioe.getMessage());
                            } finally {
                                binding.progressBar.setVisibility(View.GONE);

                            }
                        }
                    }
                    // Reset outside the host check, so even a discarded response releases the
                    // guard for the next load.
                    processing = false;
                }

                @Override
                public void onFailure(Call<List<File>> call, Throwable t) {
                    FragmentActivity activity = getActivity();

                    if (activity instanceof ConversationDetailActivity) {
                        ConversationDetailActivity conversationDetailActivity = (ConversationDetailActivity) activity;
                        conversationDetailActivity.showErrorMessage
                                (getString(R.string.failure_when_fetching_all_documents)
                                        + t.getMessage());
                    }
                    binding.progressBar.setVisibility(View.GONE);
                    processing = false;
                }
            });
        }
    }

    /**
     * Packs the file's id, name, folder flag and the conversation id into a
     * CopyFileToMyDriveDetails extra and starts ChooseFolderActivity from the mydocument package
     * with request code 10004, which onActivityResult answers only by invalidating the menu.
     */
    private void selectFolderToCopyToMyDrive(File fileToCopy) {

        // serialize file to copy and send it to ChooseFolderActivity
        CopyFileToMyDriveDetails copyFileToMyDriveDetails = new CopyFileToMyDriveDetails();
        copyFileToMyDriveDetails.fileId = fileToCopy.getId();
        copyFileToMyDriveDetails.fileName = fileToCopy.getName();
        copyFileToMyDriveDetails.isFolder = fileToCopy.isFolder();
        copyFileToMyDriveDetails.conversationId = conversationId;
        Intent intent = new Intent(getContext(), ChooseFolderActivity.class);
        intent.putExtra("selectFOlderForCopy", true);
        // pass details to serialize in another activity
        intent.putExtra("copyDetails", copyFileToMyDriveDetails);
        startActivityForResult(intent, 10004);
    }

    /**
     * Starts CopyFileToConversationActivity, passing the id under "folderIdKey" for folders and
     * "fileIdKey" for files, so the receiver can tell the two apart by which key is present.
     * Request code 10003 has no case in onActivityResult.
     */
    private void copy(File fileToCopy) {
        // open activity to select folder
        Intent intent = new Intent(getContext(), CopyFileToConversationActivity.class);
        // send file details to activity
        if (fileToCopy.isFolder()) {
            intent.putExtra("folderIdKey", fileToCopy.getId());
        } else {
            intent.putExtra("fileIdKey", fileToCopy.getId());
        }
        intent.putExtra("fileNameKey", fileToCopy.getName());
        intent.putExtra("isFromFolderToFolder", false);
        startActivityForResult(intent, 10003);
    }

    /**
     * Splits files into fresh folders and documents lists and rebuilds the adapter. runOnUiThread
     * runs the block at once when already on the main thread and posts it otherwise.
     */
    private void updateDocumentsOnUi() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ConversationDetailActivity) {
            activity.runOnUiThread(() -> {
                // A successful response with no body leaves the old adapter in place and only
                // shows the empty view on top of it.
                if (files == null) {
                    binding.empty.setVisibility(View.VISIBLE);

                } else {
                    folders = new ArrayList<>();
                    documents = new ArrayList<>();
                    // Only the root gets the synthetic archive entry, always first. Example: root
                    // files [F1 folder, D1 document, D2 archived document] give folders [Archive,
                    // F1] and documents [D1]; D2 is left out because archived entries appear only
                    // in showArchivedFiles.
                    if (folderId == null) {
                        File archiveFolder = new File();
                        archiveFolder.setFolder(true);
                        archiveFolder.setId("archive_folder");
                        archiveFolder.setName(getString(R.string.archive_folder_name));
                        folders.add(archiveFolder);
                    }
                    for (File file : files) {
                        if (!file.isArchive()) {
                            if (file.isFolder()) {
                                folders.add(file);
                            } else {
                                documents.add(file);
                            }
                        }
                    }
                    addFilesAndFoldersToAdapter();
                }
                // Hidden on both branches, since setupDocuments showed the bar before the request.
                binding.progressBar.setVisibility(View.GONE);
            });
        }

    }

    /**
     * Builds a new adapter with a Folders section and then a Documents section, each added only
     * when non-empty, and then opens any pending notes or detail screen for fileId.
     */
    private void addFilesAndFoldersToAdapter() {

        sectionListAdapter = createSectionListAdapter();

        if (!folders.isEmpty()) {
            sectionListAdapter.addSection(getString(R.string.folders_section_name), folders);
        }
        if (!documents.isEmpty()) {
            sectionListAdapter.addSection(getString(R.string.documents_section_name), documents);
        }
        binding.list.setAdapter(sectionListAdapter);

        // At the root the archive entry keeps folders non-empty, so the empty view can only appear
        // inside a folder.
        if (folders.isEmpty() && documents.isEmpty()) {
            binding.empty.setVisibility(View.VISIBLE);
        } else {
            binding.list.setVisibility(View.VISIBLE);
            // Searches files, the unsplit response, not the two section lists. When no file
            // matches, the flag stays set and the search runs again on the next load.
            if (shouldShowFileNotes) {
                for (File file : files) {
                    if (file.getId().equals(fileId)) {
                        viewFileNotes(file);
                        shouldShowFileNotes = false;
                    }
                }
            }
            if (shouldShowFileDetails) {
                for (File file : files) {
                    if (file.getId().equals(fileId)) {
                        viewFileDetail(file);
                        shouldShowFileDetails = false;
                    }
                }
            }
            binding.empty.setVisibility(View.GONE);
        }

    }

    /**
     * Creates the adapter with row setup for folders and documents and, on every call, installs a
     * new item click listener on the list. That listener reads the sectionListAdapter field rather
     * than the local adapter, so callers must assign the returned adapter to the field before any
     * click is handled.
     */
    private SectionListAdapter createSectionListAdapter() {
        SectionListAdapter adapter = new SectionListAdapter() {
            @Override
            protected FolderItem createFolderItem(File folder) {

                return new FolderItem(folder) {
                    @Override
                    protected void setUpView(Context context, DocumentListItemBinding binding, File folder) {

                        // The synthetic archive row gets no more-button listener and no details
                        // text; only real folders are set up here.
                        if (!folder.getId().equals("archive_folder")) {

                            FragmentActivity activity = getActivity();
                            // Folder actions are hidden inside the archive and in closed
                            // conversations, where the more button is made invisible instead.
                            if ((activity instanceof ConversationDetailActivity && ((ConversationDetailActivity) activity).insideArchive) || (conversation != null && !conversation.getOpen())) {
                                binding.moreButton.setVisibility(View.INVISIBLE);

                            } else {

                                binding.moreButton.setVisibility(View.VISIBLE);

                                binding.moreButton.setOnClickListener(view -> {
                                    PopupMenu popup = new PopupMenu(context, view);
                                    MenuInflater inflater = popup.getMenuInflater();
                                    inflater.inflate(R.menu.folder_menu, popup.getMenu());

                                    MenuItem renameItem = popup.getMenu().findItem(R.id.rename);
                                    MenuItem deleteItem = popup.getMenu().findItem(R.id.delete);
                                    MenuItem copy = popup.getMenu().findItem(R.id.copy);
                                    MenuItem copyOther = popup.getMenu().findItem(R.id.copyOther);
                                    MenuItem copyToMyDrive = popup.getMenu().findItem(R.id.copyToMyDrive);
                                    // Copy within this conversation is hidden for folders, copying
                                    // elsewhere goes through copyOther, and delete is shown only
                                    // when Utils.hasFolderSubscriptionFeature allows it.
                                    copy.setVisible(false);
                                    copyOther.setVisible(true);
                                    copyToMyDrive.setVisible(true);
                                    renameItem.setVisible(true);
                                    deleteItem.setVisible(Utils.hasFolderSubscriptionFeature());
                                    popup.setOnMenuItemClickListener(menuItem -> {
                                        if (menuItem.getItemId() == R.id.delete) {
                                            deleteFolder(folder);
                                        } else if (menuItem.getItemId() == R.id.rename) {
                                            renameFolder(folder);
                                        } else if (menuItem.getItemId() == R.id.copyOther) {
                                            copy(folder);
                                        } else if (menuItem.getItemId() == R.id.copyToMyDrive) {
                                            selectFolderToCopyToMyDrive(folder);
                                        } else if (menuItem.getItemId() == R.id.move) {
                                            // Move starts the ChooseFolderActivity from the
                                            // document package, not the mydocument one used for
                                            // copying to the personal drive, with request code
                                            // 10001 so that onActivityResult ends any action mode
                                            // on return.
                                            Intent intent = new Intent(context, com.ralnozo.bondle.document.ChooseFolderActivity.class);
                                            ArrayList<String> selectedFiles = new ArrayList<>();
                                            selectedFiles.add(folder.getId());
                                            intent.putExtra("selectedFiles", selectedFiles);
                                            startActivityForResult(intent, 10001);
                                        }
                                        return true;
                                    });
                                    popup.show();
                                });
                            }
                            // The date and modifier line is set only when both values exist;
                            // otherwise the row keeps whatever text the layout or a recycled view
                            // already holds.
                            if (folder.getLastModifiedDate() != null && folder.getModifier() != null) {
                                String date = Utils.getDisplayDate(folder.getLastModifiedDate());
                                String name = folder.getModifier().getDisplayName();
                                binding.documentItemDetails.setText(getString(R.string.date_name_format, date, name));

                            }

                        }
                    }
                };
            }

            @Override
            protected DocumentItem createDocumentItem(File document) {
                return new DocumentItem(document) {
                    @Override
                    protected void setUpView(Context context, DocumentListItemBinding binding, File file) {

                        // A focusable child in a ListView row stops the row's own item click from
                        // firing, so the notes text is made non-focusable while still taking its
                        // own click.
                        binding.documentItemNotes.setFocusable(false);

                        binding.documentCommentIcon.setOnClickListener(view -> {
                            if (mMode == null) {
                                viewFileNotes(file);
                            }
                        });

                        binding.documentItemNotes.setOnClickListener(view -> {
                            if (mMode == null) {
                                viewFileDetail(file);
                            }
                        });

                        binding.moreButton.setOnClickListener(v -> {

                            PopupMenu popup = new PopupMenu(context, v);
                            // conversation must be non-null when the button is tapped, because
                            // both the menu resource and the item visibility depend on its open
                            // state.
                            if (conversation.getOpen()) {
                                MenuInflater inflater = popup.getMenuInflater();
                                inflater.inflate(R.menu.file_menu, popup.getMenu());
                            } else {
                                MenuInflater inflater = popup.getMenuInflater();
                                inflater.inflate(R.menu.closed_conversation_file_menu, popup.getMenu());

                            }
                            MenuItem renameItem = popup.getMenu().findItem(R.id.rename);

                            MenuItem downloadItem = popup.getMenu().findItem(R.id.download);
                            MenuItem deleteItem = popup.getMenu().findItem(R.id.delete);
                            MenuItem restoreItem = popup.getMenu().findItem(R.id.restore);
                            MenuItem moveItem = popup.getMenu().findItem(R.id.move);
                            MenuItem copyItem = popup.getMenu().findItem(R.id.copy);
                            MenuItem copyOtherItem = popup.getMenu().findItem(R.id.copyOther);
                            MenuItem copyToMyDriveItem = popup.getMenu().findItem(R.id.copyToMyDrive);
                            // Every item is looked up after inflating either menu resource, and
                            // setVisible is called on each; findItem returns null for an id
                            // missing from a resource, so both resources must define all these
                            // ids.
                            MenuItem deleteFilePermanentlyItem = popup.getMenu().findItem(R.id.delete_permanently);
                            // In this view copy is handled by copyOther.
                            copyItem.setVisible(false);
                            deleteFilePermanentlyItem.setVisible(false);
                            copyOtherItem.setVisible(true);
                            copyToMyDriveItem.setVisible(true);
                            // present different menu items depending
                            // on whether document belongs to an open or to a closed conversation
                            if (conversation.getOpen()) {
                                downloadItem.setVisible(true);
                                renameItem.setVisible(false);
                                deleteItem.setVisible(false);
                                restoreItem.setVisible(false);
                                moveItem.setVisible(true);
                                deleteItem.setVisible(true);
                                renameItem.setVisible(true);
                                // In this view copy is handled by copyOther.
                                copyItem.setVisible(false);
                                copyOtherItem.setVisible(true);
                                copyToMyDriveItem.setVisible(true);
                                if (file.isArchive()) {
                                    deleteItem.setVisible(false);
                                    renameItem.setVisible(false);
                                    moveItem.setVisible(false);
                                    copyOtherItem.setVisible(false);
                                    copyToMyDriveItem.setVisible(false);
                                    restoreItem.setVisible(true);
                                } else {
                                    // Delete permanently follows the revision entry whose number
                                    // equals the file's current revision: its created time, taken
                                    // as epoch milliseconds, decides through
                                    // Utils.canDeleteFileWithinRestrictedTime. Example: revisions
                                    // [1, 2] with current revision 2 use entry 2's created time.
                                    // With revisions but no match it stays hidden, and with no
                                    // revision list it is shown.
                                    if (document.getFileRevisions() != null && document.getFileRevisions().size() > 0) {
                                        for (int i = 0; i < document.getFileRevisions().size(); i++) {
                                            if (document.getRevision().equals(document.getFileRevisions().get(i).getRevision())) {
                                                deleteFilePermanentlyItem.setVisible(Utils.canDeleteFileWithinRestrictedTime(new Date(document.getFileRevisions().get(i).getCreatedDate())));
                                                break;
                                            }
                                        }
                                    } else {
                                        deleteFilePermanentlyItem.setVisible(true);
                                    }


                                    moveItem.setVisible(true);
                                    restoreItem.setVisible(false);
                                    // In this view copy is handled by copyOther.
                                    copyItem.setVisible(false);
                                    copyOtherItem.setVisible(true);
                                    copyToMyDriveItem.setVisible(true);
                                }
                            } else {
                                downloadItem.setVisible(true);
                                // In this view copy is handled by copyOther.
                                copyItem.setVisible(false);
                                copyOtherItem.setVisible(true);
                                copyToMyDriveItem.setVisible(true);
                            }
                            popup.setOnMenuItemClickListener(menuItem -> {
                                if (menuItem.getItemId() == R.id.download) {
                                    downloadDocument(file);
                                    selectedFile = file;
                                } else if (menuItem.getItemId() == R.id.rename) {
                                    renameDocument(file);
                                } else if (menuItem.getItemId() == R.id.delete_permanently) {
                                    deleteFilePermanently(file);
                                } else if (menuItem.getItemId() == R.id.delete) {
                                    deleteDocument(file);
                                } else if (menuItem.getItemId() == R.id.move) {
                                    // Single-file move reuses the same chooser and request code as
                                    // the folder move, passing a one-element id list under
                                    // "selectedFiles".
                                    Intent intent = new Intent(getActivity(), com.ralnozo.bondle.document.ChooseFolderActivity.class);
                                    ArrayList<String> selectedFiles = new ArrayList<>();
                                    selectedFiles.add(file.getId());
                                    intent.putExtra("selectedFiles", selectedFiles);
                                    startActivityForResult(intent, 10001);
                                } else if (menuItem.getItemId() == R.id.restore) {
                                    restoreDocument(file);
                                } else if (menuItem.getItemId() == R.id.copyToMyDrive) {
                                    selectFolderToCopyToMyDrive(file);
                                } else if (menuItem.getItemId() == R.id.copyOther) {
                                    copy(file);
                                } else if (menuItem.getItemId() == R.id.copy) {
                                    Intent intent = new Intent(getActivity(), CopyFileToConversationActivity.class);
                                    intent.putExtra("fileIdKey", file.getId());
                                    intent.putExtra("fileNameKey", file.getName());
                                    startActivityForResult(intent, 10003);
                                }
                                return true;
                            });
                            popup.show();

                        });

                    }
                };
            }
        };

        // Files open the detail and notes popup; folder rows navigate. Example: tapping folder F
        // pushes F, sets folderId to F's id, sets the title to F's name and loads F's listing with
        // multi-select enabled for open conversations.
        binding.list.setOnItemClickListener((parent, view, position, id) -> {
            File file = sectionListAdapter.getItem(position).getFile();
            if (file != null) {
                if (!file.isFolder()) {
                    viewFile(file, view);
                } else {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof ConversationDetailActivity) {
                        ConversationDetailActivity conversationDetailActivity = (ConversationDetailActivity) activity;
                        files = Collections.emptyList();
                        // The archive and "create_folder" entries are not server folders, so
                        // folderId keeps its value for them; for the archive, showArchivedFiles
                        // then sets the marker itself.
                        if (!file.getId().equals("archive_folder") && !file.getId().equals("create_folder")) {
                            folderId = file.getId();
                        }

                        // Every folder entered is pushed, the archive entry included, so each
                        // onBackEvent pop matches one tap.
                        parentStack.push(file);

                        conversationDetailActivity.insideFolder = true;
                        ActionBar actionBar = conversationDetailActivity.getSupportActionBar();
                        if (actionBar != null) {
                            actionBar.setTitle(file.getName());
                        }
                        // The archive view turns selection off and ends any running action mode.
                        // Other folders turn it back on in open conversations.
                        if (file.getId().equals("archive_folder")) {
                            conversationDetailActivity.insideArchive = true;
                            if (mMode != null) {
                                mMode.finish();
                            }
                            binding.list.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
                            showArchivedFiles();
                        } else {
                            conversationDetailActivity.insideArchive = false;
                            setupDocuments();
                            enableMultiChoiceMode();
                        }

                        conversationDetailActivity.invalidateOptionsMenu();
                    }
                }
            }
        });
        return adapter;
    }

    /**
     * Confirms with the file's name and revision, then asks the server to delete that revision
     * permanently behind a non-cancelable progress dialog. A successful response only dismisses
     * the dialog; the listing is not reloaded here.
     */
    private void deleteFilePermanently(File file) {
        if (getActivity() == null || file == null) {
            return;
        }
        final Activity activity = getActivity();
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(getString(R.string.delete));
        alert.setMessage(getString(R.string.delete_conversation_file_confirm_message, file.getName(), file.getRevision()));
        alert.setPositiveButton(getString(R.string.delete), (dialog, whichButton) -> {
            final ProgressDialog loading = new ProgressDialog(activity);
            loading.setMessage(getString(R.string.processing));
            loading.setCancelable(false);
            loading.show();
            Call<Void> call = RetrofitServiceFactory.getFileService().deleteFilePermanently(file.getId(), file.getRevision());
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (!response.isSuccessful()) {
                        try {
                            // Utils.handleError reports the server error; only an IOException
                            // while reading it falls back to a message through the host activity.
                            Utils.handleError(getActivity(), response);
                        } catch (IOException e) {
                            FragmentActivity activity = getActivity();

                            if (activity instanceof ConversationDetailActivity) {
                                ConversationDetailActivity conversationDetailActivity = (ConversationDetailActivity) activity;
                                conversationDetailActivity.showErrorMessage(getString(R.string.error_when_deleting_file) + e.getMessage());
                            }
                        }
                    }
                    loading.dismiss();

                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    // When the view is gone the callback returns before any UI work, including
                    // dismissing the progress dialog.
                    if (binding == null || isDetached() || isRemoving()) {
                        return;
                    }
                    FragmentActivity activity = getActivity();

                    if (activity instanceof ConversationDetailActivity) {
                        ConversationDetailActivity conversationDetailActivity = (ConversationDetailActivity) activity;
                        conversationDetailActivity.showErrorMessage(getString(R.string.failure_when_deleting_file) + t.getMessage());
                    }
                    loading.dismiss();
                }
            });
        });
        alert.setNegativeButton(getString(R.string.cancel),
                (dialog, whichButton) -> dialog.cancel());
        alert.create().show();
    }

    /**
     * Loads the archived entries of the whole conversation and shows them in a new adapter. The
     * marker is set before the guard, so even when a load is already running the archive is what
     * the next onResume shows.
     */
    public void showArchivedFiles() {
        folderId = "archive_folder";
        if (!processing && binding != null) {
            processing = true;
            binding.progressBar.setVisibility(View.VISIBLE);
            Call<List<File>> call = RetrofitServiceFactory.getFileService().findArchivedFiles(conversationId);
            call.enqueue(new Callback<List<File>>() {
                @Override
                public void onResponse(Call<List<File>> call, Response<List<File>> response) {
                    FragmentActivity activity = getActivity();
                    if (response.isSuccessful()) {

                        files = response.body();

                        if (files == null) {
                            // empty view
                            binding.empty.setVisibility(View.VISIBLE);
                        } else {

                            // Local lists are used, so the folders and documents fields keep the
                            // previous level's contents and the sort methods still act on those
                            // lists.
                            List<File> folderList = new ArrayList<>();
                            List<File> documentList = new ArrayList<>();

                            for (File file : files) {
                                if (file.isArchive()) {
                                    if (file.isFolder()) {
                                        folderList.add(file);
                                    } else {
                                        documentList.add(file);
                                    }
                                }
                            }
                            // Counts every entry in the response, including any without the
                            // archive flag that the loop above left out.
                            Logger.d(files.size() + " files");

                            sectionListAdapter = createSectionListAdapter();
                            if (!folderList.isEmpty()) {
                                sectionListAdapter.addSection(getString(R.string.folders_section_name), folderList);
                            }
                            if (!documentList.isEmpty()) {
                                sectionListAdapter.addSection(getString(R.string.documents_section_name), documentList);
                            }

                            binding.list.setAdapter(sectionListAdapter);

                            if (folderList.isEmpty() && documentList.isEmpty()) {
                                binding.empty.setVisibility(View.VISIBLE);
                            } else {
                                binding.empty.setVisibility(View.GONE);
                            }
                        }
                        binding.progressBar.setVisibility(View.GONE);
                    } else if (activity instanceof ConversationDetailActivity) {
                        ConversationDetailActivity conversationDetailActivity = (ConversationDetailActivity) activity;
                        try {
                            conversationDetailActivity.handleErrorResponse(response);
                        } catch (IOException e) {
                            conversationDetailActivity.showErrorMessage(getString(R.string.error_when_fetching_all_documents) + e.getMessage());
                        } finally {
                            binding.progressBar.setVisibility(View.GONE);

                        }
                    }
                    processing = false;

                }

                @Override
                public void onFailure(Call<List<File>> call, Throwable t) {
                    FragmentActivity activity = getActivity();

                    if (activity instanceof ConversationDetailActivity) {
                        ConversationDetailActivity conversationDetailActivity = (ConversationDetailActivity) activity;
                        conversationDetailActivity.
                                showErrorMessage(getString(R.string.failure_when_fetching_all_documents) + t.getMessage());
                    }
                    binding.progressBar.setVisibility(View.GONE);

                    processing = false;
                }
            });
        }
    }

    /**
     * Switches the list to modal multi-select so a long press starts an action mode offering move
     * and archive for the selected rows. For closed or missing conversations it returns before
     * touching the list, leaving the current choice mode in place.
     */
    private void enableMultiChoiceMode() {
        // only enable multichoice mode if it is an open conversation
        if (conversation == null || !conversation.getOpen()) {
            return;
        }
        binding.list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        AbsListView.MultiChoiceModeListener multiChoiceModeListener = new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(android.view.ActionMode mode, int position, long id, boolean checked) {
                // position -1 is sent from setItemChecked on EditDocumentEvent
                if (position >= 0) {
                    moveDocumentEnabled = true;
                    mMode.invalidate();
                    binding.list.setItemChecked(-1, false);
                    mode.setTitle(binding.list.getCheckedItemCount() + " " + getString(R.string.selected));
                    sectionListAdapter.selectView(position, checked);
                } else {
                    // ignoring because it was sent by edit event
                    if (id != -1) {
                        moveDocumentEnabled = false;
                        mMode.invalidate();
                    }
                    mode.setTitle(R.string.please_select_files);
                }
            }

            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
                // The menu is cleared before inflating so repeated creation does not duplicate
                // items, and the mode is stored for the row click guards and onActivityResult.
                menu.clear();
                mMode = mode;
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.selected_document_menu, menu);
                MenuItem item = menu.findItem(R.id.move_selected);
                if (item != null) {
                    item.setVisible(moveDocumentEnabled);
                }
                item = menu.findItem(R.id.archive_selected);
                if (item != null) {
                    item.setVisible(moveDocumentEnabled);
                }
                return true;
            }

            // Repeats the visibility rule from onCreateActionMode; it runs after every
            // mMode.invalidate(), so the items track moveDocumentEnabled as rows are checked.
            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
                MenuItem item = menu.findItem(R.id.move_selected);
                if (item != null) {
                    item.setVisible(moveDocumentEnabled);
                }
                item = menu.findItem(R.id.archive_selected);
                if (item != null) {
                    item.setVisible(moveDocumentEnabled);
                }
                return true;
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
                if (item.getItemId() == R.id.move_selected) {
                    Intent intent = new Intent(getActivity(), com.ralnozo.bondle.document.ChooseFolderActivity.class);
                    // Move sends the adapter's selected ids to the chooser with request code
                    // 10001; archive passes the same ids to FileOptionsHelper.batchDelete with
                    // setupDocuments as the callback run afterwards.
                    ArrayList<String> selectedFiles = sectionListAdapter.getSelectedIdList();
                    intent.putExtra("selectedFiles", selectedFiles);
                    startActivityForResult(intent, 10001);
                } else if (item.getItemId() == R.id.archive_selected) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof ConversationDetailActivity) {
                        FileOptionsHelper fileOptionsHelper = new FileOptionsHelper();
                        fileOptionsHelper.batchDelete(
                                sectionListAdapter.getSelectedIdList(),
                                conversationId,
                                binding.progressBar,
                                activity,
                                () -> setupDocuments(),
                                true, binding.coordinatorLayout);
                    }
                }
                // The mode stays open after either action; the move path ends it in
                // onActivityResult when the chooser returns.
                return false;
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {
                // Clearing mMode re-enables the comment icon and notes clicks on rows, and the
                // adapter's selection is emptied with it.
                mMode = null;
                sectionListAdapter.removeAllFromSelected();
            }
        };
        binding.list.setMultiChoiceModeListener(multiChoiceModeListener);
    }

    /**
     * Checks whether the picked document's name already exists in the target folder, then copies
     * it on the server. A match created by the current user asks before overwriting, a match by
     * someone else is refused with a message, and no match copies directly.
     */
    private void copyFileToConversation(Uri uri) {

        FragmentActivity activity = getActivity();
        if (activity instanceof ConversationDetailActivity) {
            ConversationDetailActivity conversationDetailActivity = (ConversationDetailActivity) activity;
            // file to upload will be the file selected by user
            String fileName = Utils.queryFileNameFromUri(conversationDetailActivity.getContentResolver(), uri);
            binding.progressBar.setVisibility(View.VISIBLE);

            if (folderId != null) {
                // Both markers name no server folder, so the lookup and the copy target the
                // conversation root instead.
                if (folderId.equals("archive_folder") || folderId.equals("create_folder")) {
                    folderId = null;
                }
            }
            // if a file with selectedFileName already exists notify user
            Call<FileDetails> call = RetrofitServiceFactory.getFileService().findByName(conversationId, fileName, folderId);
            call.enqueue(new Callback<FileDetails>() {
                @Override
                public void onResponse(Call<FileDetails> call, Response<FileDetails> response) {
                    try {
                        if (!response.isSuccessful()) {
                            ResponseBody errorBody = response.errorBody();
                            if (errorBody != null) {
                                conversationDetailActivity.showErrorMessage(getString(R.string.exception_when_uploading_file)
                                        + Utils.getErrorMessage(errorBody.string()));
                            }
                            binding.progressBar.setVisibility(View.GONE);
                        } else {
                            FileDetails fileDetails = response.body();
                            // A successful response with no body means no file of that name
                            // exists, so the copy goes ahead without asking.
                            if (fileDetails != null) {
                                // Needs a creator on the returned details and BondleApp.USER to be
                                // set; only files created by the current user may be overwritten
                                // through this path.
                                if (fileDetails.getCreator().getId().equals(BondleApp.USER.getId())) {
                                    DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // The source file comes from
                                                // BondleApp.SELECTED_FILE, not from the uri, which
                                                // here only supplied the file name.
                                                CopyMyFileSupportFolderFullyRequest request =
                                                        new CopyMyFileSupportFolderFullyRequest(conversationId, BondleApp.SELECTED_FILE, folderId);

                                                copyFile(fileName, request, conversationDetailActivity);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                binding.progressBar.setVisibility(View.GONE);
                                                break;
                                            default:
                                                break;
                                        }
                                    };
                                    new AlertDialog.Builder(conversationDetailActivity)
                                            .setMessage(getString(R.string.file_with_same_name_already_exists))
                                            .setPositiveButton(getString(R.string.yes), dialogClickListener)
                                            .setNegativeButton(getString(R.string.no), dialogClickListener).show();

                                } else {
                                    conversationDetailActivity.showErrorMessage(getString(R.string.document_different_owner));
                                    binding.progressBar.setVisibility(View.GONE);
                                }
                            } else {
                                CopyMyFileSupportFolderFullyRequest request =
                                        new CopyMyFileSupportFolderFullyRequest(conversationId, BondleApp.SELECTED_FILE, folderId);
                                copyFile(fileName, request, conversationDetailActivity);
                            }

                        }
                    } catch (IOException e) {
                        conversationDetailActivity.
                                showErrorMessage(getString(R.string.exception_when_uploading_file)
                                        + e.getMessage());
                        binding.progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<FileDetails> call, Throwable t) {
                    conversationDetailActivity
                            .showErrorMessage(getString(R.string.failure_when_check_file_exists)
                                    + t.getMessage());
                    binding.progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Asks for an optional comment and sends the copy request with it. An empty comment leaves the
     * request's comment unset; success shows a toast and reloads, and the progress bar is hidden
     * on every response.
     */
    private void copyFile(String fileName, CopyMyFileSupportFolderFullyRequest request, ConversationDetailActivity activity) {

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

        alert.setTitle(getString(R.string.copy_) + fileName);

        // Set an EditText view to get user input
        View dialogView = getLayoutInflater().inflate(R.layout.input_dialog, null);
        alert.setView(dialogView);
        final EditText input = dialogView.findViewById(R.id.edittext);
        input.setTypeface(FontCache.getTypeface("fonts/NotoSans-Regular.ttf", getContext()));
        input.setHint(getString(R.string.add_comment_to_file));
        // Single-line text with sentence capitalisation, unlike the multi-line comment field used
        // for uploads.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.requestFocus();
        alert.setPositiveButton(getString(R.string.upload), (dialog, whichButton) -> {
            String inputText = input.getText().toString();
            Utils.hideKeyboard(input, activity);
            if (!TextUtils.isEmpty(inputText)) {
                request.setComment(inputText);
            }
            binding.progressBar.setVisibility(View.VISIBLE);
            Call<ResponseBody> call = RetrofitServiceFactory.getMyDocumentsService().copyFileToConversationSupportFolderFully(request);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        Toast.makeText(activity, getString(R.string.file_uploaded_successfully, fileName), Toast.LENGTH_LONG).show();
                        setupDocuments();
                    } else {
                        try {
                            activity.handleErrorResponse(response);
                        } catch (IOException e) {
                            activity
                                    .showErrorMessage(getString(R.string.exception_when_uploading_file) + e.getMessage());
                        }
                    }
                    binding.progressBar.setVisibility(View.GONE);

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    activity
                            .showErrorMessage(getString(R.string.failure_when_check_file_exists) + t.getMessage());
                    binding.progressBar.setVisibility(View.GONE);
                }
            });
        });
        alert.setNegativeButton(getString(R.string.cancel),
                (dialog, whichButton) -> {
                    dialog.cancel();
                    Utils.hideKeyboard(input, activity);

                });
        alert.create().show();
        // Called after the dialog is shown so that the focused input receives the soft keyboard.
        Utils.showKeyboard(activity);
    }

    /**
     * Checks a size the provider declares, then reads the picked file fully into memory and checks
     * the size limit on the byte count. Files over the limit show a dialog and nothing is uploaded.
     */
    private void uploadFile(Uri uri) throws IOException {
        // An OutOfMemoryError while reading is treated like an oversized file. After reading, a
        // non-cancelable dialog asks for a comment; Upload checks the name in the target folder
        // and calls sendUploadRequest, as an update when a file of that name exists, or as a new
        // file otherwise.
        FragmentActivity activity = getActivity();
        if (activity instanceof ConversationDetailActivity) {
            ConversationDetailActivity conversationDetailActivity = (ConversationDetailActivity) activity;
            ContentResolver contentResolver = conversationDetailActivity.getContentResolver();
            if (Utils.doesDeclaredSizeExeedFileSizeLimit(contentResolver, uri)) {
                showFileExceedsSizeLimitDialog(Utils.queryFileNameFromUri(contentResolver, uri));
                return;
            }

            byte[] bytes;
            // try-with-resources closes the stream; a FileNotFoundException from openInputStream
            // propagates as an IOException to onActivityResult, which shows it as an upload error.
            try (InputStream iStream = contentResolver.openInputStream(uri)) {
                bytes = ByteStreams.toByteArray(iStream);
            } catch (OutOfMemoryError e) {
                showFileExceedsSizeLimitDialog(Utils.queryFileNameFromUri(contentResolver, uri));
                return;
            }
            // The name is queried again here and captured by the dialogs below, together with the
            // byte array, which stays in memory until sendUploadRequest writes it out.
            String fileName = Utils.queryFileNameFromUri(contentResolver, uri);
            if (Utils.doesExeedFileSizeLimit(bytes.length)) {
                showFileExceedsSizeLimitDialog(fileName);
                return;
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(conversationDetailActivity);
            alert.setCancelable(false);
            alert.setTitle(getString(R.string.upload) + ": " + fileName);
            alert.setCancelable(false);

            // Set an EditText view to get user input
            View dialogView = getLayoutInflater().inflate(R.layout.input_dialog, null);
            alert.setView(dialogView);
            final EditText input = dialogView.findViewById(R.id.edittext);
            input.setTypeface(FontCache.getTypeface("fonts/NotoSans-Regular.ttf", getContext()));
            input.setHint(getString(R.string.add_comment_to_file));
            input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            input.requestFocus();
            Utils.makeEditTextMultiLine(input);

            alert.setPositiveButton(getString(R.string.upload), (dialog, whichButton) -> {
                Utils.hideKeyboard(input, conversationDetailActivity);
                String description = input.getText().toString();
                binding.progressBar.setVisibility(View.VISIBLE);
                // Same marker reset as in copyFileToConversation; the value chosen here is also
                // what sendUploadRequest later sends as the target folder.
                if (folderId != null) {
                    if (folderId.equals("archive_folder") || folderId.equals("create_folder")) {
                        folderId = null;
                    }
                }

                // if a file with selectedFileName already exists notify user
                Call<FileDetails> call = RetrofitServiceFactory.getFileService().findByName(conversationId, fileName, folderId);
                call.enqueue(new Callback<FileDetails>() {
                                 @Override
                                 public void onResponse(Call<FileDetails> call, Response<FileDetails> response) {
                                     try {
                                         if (!response.isSuccessful()) {
                                             conversationDetailActivity.handleErrorResponse(response);
                                             binding.progressBar.setVisibility(View.GONE);
                                         } else {
                                             FileDetails fileDetails = response.body();
                                             // A name match only asks whether to upload as an
                                             // update; unlike copyFileToConversation, the creator
                                             // is not checked on this path.
                                             if (fileDetails != null) {
                                                 DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                                                     switch (which) {
                                                         case DialogInterface.BUTTON_POSITIVE:
                                                             sendUploadRequest(true, fileName, description, bytes, conversationDetailActivity);
                                                             break;
                                                         case DialogInterface.BUTTON_NEGATIVE:
                                                             binding.progressBar.setVisibility(View.GONE);
                                                             break;
                                                     }
                                                 };
                                                 new AlertDialog.Builder(conversationDetailActivity)
                                                         .setMessage(getString(R.string.file_matches_in_conversation))
                                                         .setPositiveButton(getString(R.string.yes), dialogClickListener)
                                                         .setNegativeButton(getString(R.string.no), dialogClickListener).setCancelable(false).show();

                                             } else {
                                                 sendUploadRequest(false, fileName, description, bytes, conversationDetailActivity);
                                             }
                                         }
                                     } catch (IOException e) {
                                         conversationDetailActivity.
                                                 showErrorMessage(getString(R.string.exception_when_uploading_file)
                                                         + e.getMessage());
                                         binding.progressBar.setVisibility(View.GONE);
                                     }
                                 }

                                 @Override
                                 public void onFailure(Call<FileDetails> call, Throwable t) {
                                     conversationDetailActivity
                                             .showErrorMessage(getString(R.string.failure_when_check_file_exists)
                                                     + t.getMessage());
                                     binding.progressBar.setVisibility(View.GONE);
                                 }
                             }
                );
            });

            alert.setNegativeButton(getString(R.string.cancel),
                    (dialog, whichButton) -> {
                        dialog.cancel();
                        Utils.hideKeyboard(input, conversationDetailActivity);
                    });
            alert.create().show();
            Utils.showKeyboard(conversationDetailActivity);
        }
    }

    /**
     * Shows the size-limit warning with the file name formatted into the title; without a context
     * nothing is shown.
     */
    private void showFileExceedsSizeLimitDialog(String fileName) {
        if (getContext() != null) {
            SweetAlertDialog warningDailog = new SweetAlertDialog(getContext(), SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText(String.format(getString(R.string.file_exeeds_max_size_title), fileName)).setContentText(getString(R.string.file_exeeds_max_size))
                    .setConfirmText(getString(R.string.ok)).setConfirmClickListener(SweetAlertDialog::dismissWithAnimation);
            // Runs once the dialog is showing, when its title view exists, so that long file names
            // wrap and are centred instead of being cut to one line.
            warningDailog.setOnShowListener(dialog -> {
                TextView textView = ((SweetAlertDialog) dialog).findViewById(R.id.title_text);
                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                textView.setSingleLine(false);
            });
            warningDailog.show();
        }
    }

    /**
     * Writes the bytes to a cache file, enqueues UploadFileWorker with its path and metadata, and
     * watches the work until it succeeds or fails. isUpdated marks an upload over an existing file
     * of the same name.
     */
    final void sendUploadRequest(boolean isUpdated, String fileNameConstant, String description, byte[] bytes, Activity context) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ConversationDetailActivity) {
            binding.progressBar.setVisibility(View.VISIBLE);
            Data.Builder data = new Data.Builder();
            // the file bytes are handed to the worker through a temporary file
            java.io.File tmpFile = new java.io.File(context.getExternalCacheDir(), System.currentTimeMillis() + fileNameConstant);
            try (OutputStream outputStream = new FileOutputStream(tmpFile)) {
                outputStream.write(bytes);
                data.putString("fileDataPath", tmpFile.getPath());
            } catch (IOException e) {
                // If writing fails, the error is shown and no worker is enqueued.
                e.printStackTrace();
                binding.progressBar.setVisibility(View.GONE);
                ((ConversationDetailActivity) activity).
                        showErrorMessage(getString(R.string.exception_when_uploading_file)
                                + e.getMessage());
                return;
            }
            data.putBoolean("isUpdated", isUpdated);
            data.putString("fileNameConstant", fileNameConstant);
            data.putString("comment", description);
            data.putString("conversationId", conversationId);
            // Sends folderId as it is at send time, after uploadFile turned the archive and
            // create-folder markers into null.
            data.putString("folderId", folderId);
            data.putBoolean("isAnnotated", false);
            OneTimeWorkRequest uploadFileWorker =
                    new OneTimeWorkRequest.Builder(UploadFileWorker.class).setInputData(data.build())
                            .build();
            WorkManager.getInstance(context).enqueue(uploadFileWorker);
            // Observed with this fragment as lifecycle owner, so updates stop once it is
            // destroyed. Only SUCCEEDED and FAILED are handled; enqueued and running states leave
            // the progress bar showing.
            WorkManager.getInstance(context).getWorkInfoByIdLiveData(uploadFileWorker.getId()).observe(this, new Observer<WorkInfo>() {
                @Override
                public void onChanged(WorkInfo workInfo) {
                    if (binding == null || isDetached() || isRemoving()) {
                        return;
                    } else if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                        binding.progressBar.setVisibility(View.GONE);
                        Toast.makeText(context, getString(R.string.file_uploaded_successfully,
                                fileNameConstant), Toast.LENGTH_LONG).show();
                        setupDocuments();
                    } else if (workInfo.getState() == WorkInfo.State.FAILED) {
                        binding.progressBar.setVisibility(View.GONE);
                        // The failure message is the worker's "error" output value appended to the
                        // upload error text.
                        Data outputData = workInfo.getOutputData();
                        ((ConversationDetailActivity) activity).
                                showErrorMessage(getString(R.string.exception_when_uploading_file)
                                        + outputData.getString("error"));
                        binding.progressBar.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Shows the current name with the cursor at its end and sends a rename request when the edited
     * text is non-empty; empty text closes the dialog without a request. The bar is hidden after
     * any response.
     */
    private void renameFolder(File folder) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ConversationDetailActivity) {
            ConversationDetailActivity conversationDetailActivity = (ConversationDetailActivity) activity;
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(conversationDetailActivity);
            dialogBuilder.setTitle(getString(R.string.title_rename_folder));
            LayoutInflater inflater = LayoutInflater.from(conversationDetailActivity);
            // Null root because the dialog supplies the parent when setView attaches the view.
            @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.input_dialog, null);
            dialogBuilder.setView(dialogView);
            String folderName = folder.getName();
            final EditText edt = dialogView.findViewById(R.id.edittext);
            edt.setTypeface(FontCache.getTypeface("fonts/NotoSans-Regular.ttf", conversationDetailActivity));
            edt.setText(folderName);
            edt.setSelection(folderName.length());
            dialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, whichButton) -> {
                String inputText = edt.getText().toString();
                if (!TextUtils.isEmpty(inputText)) {
                    binding.progressBar.setVisibility(View.VISIBLE);
                    RenameFolderRequest request = new RenameFolderRequest();
                    request.setFolderName(inputText);
                    request.setConversationId(conversationId);
                    request.setFolderId(folder.getId());
                    Call<ResponseBody> call = RetrofitServiceFactory.getFileService().renameFolder(request);
                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call,
                                               Response<ResponseBody> response) {
                            if (response.isSuccessful()) {
                                setupDocuments();
                            } else {
                                try {
                                    conversationDetailActivity.handleErrorResponse(response);
                                } catch (IOException ioex) {
                                    Logger.e("RenameFile", ioex.getMessage());
                                }
                            }
                            binding.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            conversationDetailActivity.showErrorMessage(getString(R.string.exception_when_renaming_folder) + t.getMessage());
                            binding.progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            });
            dialogBuilder.setNegativeButton(getString(R.string.cancel),
                    (dialog, whichButton) -> dialog.cancel());
            dialogBuilder.create().show();
        }
    }

    /**
     * Confirms, then deletes the folder through the service with the conversation id and folder id
     * as arguments; success reloads the listing and shows a toast, and the bar is hidden after any
     * response.
     */
    private void deleteFolder(File folder) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ConversationDetailActivity) {
            ConversationDetailActivity conversationDetailActivity = (ConversationDetailActivity) activity;
            AlertDialog.Builder alert = new AlertDialog.Builder(conversationDetailActivity);
            alert.setTitle(getString(R.string.delete_conversation_folder_confirm_title));
            alert.setMessage(getString(R.string.delete_conversation_folder_confirm_message));

            alert.setPositiveButton(R.string.delete, (dialog, whichButton) -> {
                DeleteFolderRequest request = new DeleteFolderRequest();
                binding.progressBar.setVisibility(View.VISIBLE);
                request.setFolderId(folder.getId());
                request.setConversationId(conversationId);
                Call<Void> call = RetrofitServiceFactory.getFileService().deleteFolder(conversationId, folder.getId());
                call.enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            setupDocuments();
                            Toast.makeText(getContext(), R.string.folder_has_been_deleted, Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                conversationDetailActivity.handleErrorResponse(response);
                            } catch (IOException e) {
                                conversationDetailActivity.showErrorMessage(getString(R.string.error_when_deleting_folder) + e.getMessage());
                            }
                        }
                        binding.progressBar.setVisibility(View.GONE);

                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        conversationDetailActivity.showErrorMessage(getString(R.string.failure_when_deleting_folder) + t.getMessage());
                        binding.progressBar.setVisibility(View.GONE);
                    }
                });
            });

            alert.setNegativeButton(R.string.cancel,
                    (dialog, whichButton) -> dialog.cancel());

            alert.create().show();
        }
    }

    /**
     * Delegates the rename dialog and request to FileOptionsHelper, passing setupDocuments as the
     * reload callback and folderId as the current folder.
     */
    private void renameDocument(File file) {
        FragmentActivity activity = getActivity();

        if (activity instanceof ConversationDetailActivity) {
            FileOptionsHelper fileOptionsHelper = new FileOptionsHelper();
            fileOptionsHelper
                    .renameDocument(file.getName(), file.getId(), conversationId, folderId,
                            this::setupDocuments, binding.progressBar,
                            activity, binding.coordinatorLayout);
        }
    }

    /**
     * Delegates deletion to FileOptionsHelper with setupDocuments as the reload callback.
     */
    private void deleteDocument(File file) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ConversationDetailActivity) {
            FileOptionsHelper fileOptionsHelper = new FileOptionsHelper();
            fileOptionsHelper
                    .deleteDocument(file.getId(), file.getName(), binding.progressBar,
                            activity, this::setupDocuments, true, binding.coordinatorLayout);
        }
    }

    /**
     * Reuses the document-package ChooseFolderActivity with "restoreFilesKey" set so the chosen
     * folder becomes the restore target; request code 30001 makes onActivityResult end any action
     * mode on return.
     */
    private void restoreDocument(File fileToRestore) {

        Intent intent = new Intent(getActivity(), com.ralnozo.bondle.document.ChooseFolderActivity.class);
        ArrayList selectedFile = new ArrayList<String>();
        selectedFile.add(fileToRestore.getId());
        intent.putExtra("selectedFiles", selectedFile);
        intent.putExtra("restoreFilesKey", true);
        startActivityForResult(intent, 30001);
    }

}
