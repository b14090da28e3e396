/*
 * In onCreate the activity picks where the file comes from, and each path ends in openDocument.
 * openDocument makes a working copy and calls showDocument, which hosts a PdfUiFragment in
 * fragmentContainer. showDocument resets document and replaces fragment each time it runs, and
 * showSaveOptions does nothing until the DocumentListener has set document again. Both save paths
 * call closeEditor before handing workingFile on. A failed upload or a cancelled folder choice
 * calls showDocument on the same copy, so the user returns to the editor.
 */
package com.ralnozo.bondle.document;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.ui.PdfUiFragment;
import com.pspdfkit.ui.PdfUiFragmentBuilder;
import com.pspdfkit.ui.toolbar.AnnotationCreationToolbar;
import com.pspdfkit.ui.toolbar.ContextualToolbar;
import com.pspdfkit.ui.toolbar.ToolbarCoordinatorLayout;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.common.BaseAppCompatActivity;
import com.ralnozo.bondle.databinding.ActivityAnnotateDocumentBinding;
import com.ralnozo.bondle.databinding.AnnotationSaveOptionsBinding;
import com.ralnozo.bondle.model.SignedUrlResponse;
import com.ralnozo.bondle.mydocument.SelectFolderForAnnotationActivity;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.utils.BondleSignatureStorage;
import com.ralnozo.bondle.utils.FileUploadHelper;
import com.ralnozo.bondle.utils.Utils;

import java.io.File;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Annotates and signs a PDF or image (extras document_id, folderId, name, conversation_id and,
 * from ViewDocumentActivity, local_file_path; without a path the file is downloaded). The editor
 * works on a copy. Saving closes the editor, which writes the annotations into the copy, and then
 * either hands the copy to SelectFolderForAnnotationActivity (private) or uploads it as a new
 * revision of the conversation document; both end with RESULT_OK.
 */
public class AnnotateDocumentActivity extends BaseAppCompatActivity {
    /**
     * Request code for SelectFolderForAnnotationActivity; onActivityResult reacts only to this
     * code.
     */
    private static final int SAVE_PRIVATE = 10006;
    private ActivityAnnotateDocumentBinding binding;
    /**
     * Read once in onCreate. name sets the title, decides between the PDF and image paths, and
     * gives the copy its extension. conversationId chooses the signed-URL service and whether Save
     * to conversation is offered.
     */
    private String documentId, folderId, name, conversationId;
    /**
     * The copy made by openDocument. The editor opens only this file, and both save paths pass
     * this same file on.
     */
    private File workingFile;
    private PdfUiFragment fragment;
    /**
     * Null until the DocumentListener reports a load; showSaveOptions uses it as the readiness
     * check.
     */
    private PdfDocument document;
    /**
     * Kept in a field so the work observer and the IOException branch can dismiss its dialog
     * later.
     */
    private FileUploadHelper uploadHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAnnotateDocumentBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        documentId = getIntent().getStringExtra("document_id");
        folderId = getIntent().getStringExtra("folderId");
        name = getIntent().getStringExtra("name");
        conversationId = getIntent().getStringExtra("conversation_id");
        String localFilePath = getIntent().getStringExtra("local_file_path");
        binding.toolbar.setTitle(name);
        setSupportActionBar(binding.toolbar);
        // Finishes without setResult, so the caller gets the default cancelled result.
        binding.cancel.setOnClickListener(v -> finish());
        binding.saveButton.setOnClickListener(v -> showSaveOptions());
        binding.toolbarCoordinatorLayout.setOnContextualToolbarLifecycleListener(new ToolbarCoordinatorLayout.OnContextualToolbarLifecycleListener() {
            @Override
            public void onPrepareContextualToolbar(ContextualToolbar toolbar) {
                // The grouping is rebuilt each time a contextual toolbar is prepared, with isPdf
                // evaluated at that moment; name is not reassigned after onCreate.
                toolbar.setMenuItemGroupingRule(new AnnotationItemsCustomGrouping(AnnotateDocumentActivity.this, isPdf()));
            }

            @Override
            public void onDisplayContextualToolbar(ContextualToolbar toolbar) {
            }

            @Override
            public void onRemoveContextualToolbar(ContextualToolbar toolbar) {
            }
        });
        // A local path is used only if the file still exists. Otherwise the document is downloaded
        // when both document_id and name are present, and with neither the activity closes at
        // once. Example: local_file_path points to a deleted file and document_id and name are
        // set, so downloadDocument runs.
        if (localFilePath != null && new File(localFilePath).exists()) {
            openDocument(new File(localFilePath));
        } else if (documentId != null && name != null) {
            downloadDocument();
        } else {
            finish();
        }
    }

    private boolean isPdf() {
        // Decided by extension alone, case-insensitively. "Scan.PDF" counts as a PDF, while
        // "scan.png" or a name with no dot takes the image path.
        return name != null && name.toLowerCase().endsWith(".pdf");
    }

    /**
     * Fetches a signed URL (conversation or My Drive file) and downloads it into the external cache
     * under its name with DownloadFileWorker.
     */
    void downloadDocument() {
        binding.progressBar.setVisibility(View.VISIBLE);
        Callback<SignedUrlResponse> callback = new Callback<SignedUrlResponse>() {
            @Override
            public void onResponse(Call<SignedUrlResponse> call, Response<SignedUrlResponse> response) {
                // Needs a 2xx reply with a body; the body's response string is used as the signed
                // URL for the worker.
                if (response.isSuccessful() && response.body() != null) {
                    OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DownloadFileWorker.class)
                            .setInputData(new Data.Builder()
                                    .putString("signed_url", response.body().getResponse())
                                    .putString("file_name", name).build())
                            .build();
                    WorkManager.getInstance(AnnotateDocumentActivity.this).enqueue(request);
                    // Observed with this activity as the lifecycle owner, so updates stop when it
                    // is destroyed. States other than SUCCEEDED and FAILED, such as ENQUEUED or
                    // RUNNING, leave the progress bar showing.
                    WorkManager.getInstance(AnnotateDocumentActivity.this).getWorkInfoByIdLiveData(request.getId())
                            .observe(AnnotateDocumentActivity.this, workInfo -> {
                                if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                                    binding.progressBar.setVisibility(View.GONE);
                                    // The worker receives only the file name, and the result is
                                    // read back from the external cache under that same name, so
                                    // the two must match.
                                    openDocument(new File(getExternalCacheDir(), name));
                                } else if (workInfo.getState() == WorkInfo.State.FAILED) {
                                    binding.progressBar.setVisibility(View.GONE);
                                    // The message shown is whatever the worker put under "error"
                                    // in its output data.
                                    Utils.showLongErrorMessage(binding.coordinatorLayout, workInfo.getOutputData().getString("error"));
                                }
                            });
                } else {
                    binding.progressBar.setVisibility(View.GONE);
                    Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_downlaoding_document));
                }
            }

            @Override
            public void onFailure(Call<SignedUrlResponse> call, Throwable t) {
                binding.progressBar.setVisibility(View.GONE);
                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_downlaoding_document) + t.getMessage());
            }
        };
        // Conversation documents and My Drive documents ask different services for the signed URL,
        // with the same arguments.
        if (conversationId != null) {
            RetrofitServiceFactory.getFileService().getSignedUrl(documentId, "VIEW_FILE").enqueue(callback);
        } else {
            RetrofitServiceFactory.getMyDocumentsService().getSignedUrl(documentId, "VIEW_FILE").enqueue(callback);
        }
    }

    void openDocument(File source) {
        // Requires a non-null name. The text from the last dot on is kept. For example,
        // "report.v2.pdf" gives ".pdf", and a name with no dot gives an empty extension.
        String extension = name.contains(".") ? name.substring(name.lastIndexOf(".")) : "";
        // The new copy replaces any earlier workingFile; the source file is not handed to the
        // editor.
        workingFile = Utils.createCopyOfFile(source, extension, this);
        showDocument();
    }

    /**
     * Shows the working copy with annotation editing on. Once loaded, the document is handed to
     * BondleSignatureStorage, which loads the user's saved signatures into it, and the annotation
     * tools are shown, grouped by AnnotationItemsCustomGrouping.
     */
    void showDocument() {
        // Cleared first, so Save stays blocked until this new fragment reports its document as
        // loaded.
        document = null;
        // Turns off the document editor, bookmarks, document info, form editing and the settings
        // menu, so annotation tools are the editing surface left.
        PdfActivityConfiguration config = new PdfActivityConfiguration.Builder(this)
                .disableDocumentEditor()
                .disableBookmarkEditing()
                .disableBookmarkList()
                .disableDocumentInfoView()
                .disableFormEditing()
                .hideSettingsMenu()
                .title(name)
                .hideDocumentTitleOverlay()
                .build();
        Uri uri = Uri.fromFile(workingFile);
        // Images are opened through the image URI builder, so the same annotation UI works on
        // them.
        fragment = (isPdf() ? PdfUiFragmentBuilder.fromUri(this, uri) : PdfUiFragmentBuilder.fromImageUri(this, uri))
                .configuration(config)
                .build();
        // Committed synchronously, so getPdfFragment can be queried right after. The state-loss
        // variant lets this run from onActivityResult or a work observer even after state has been
        // saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commitNowAllowingStateLoss();
        // If the inner fragment is not available, no listener is attached, document stays null,
        // and Save keeps showing the wait message.
        if (fragment.getPdfFragment() == null) {
            return;
        }
        fragment.getPdfFragment().addDocumentListener(new DocumentListener() {
            @Override
            public void onDocumentLoadFailed(@NonNull Throwable exception) {
                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.cant_read_file));
            }

            @Override
            public void onDocumentLoaded(@NonNull PdfDocument loaded) {
                document = loaded;
                BondleSignatureStorage.getInstance().setPdfDocument(loaded);
                fragment.getPdfFragment().setSignatureStorage(BondleSignatureStorage.getInstance());
                AnnotationCreationToolbar tools = new AnnotationCreationToolbar(AnnotateDocumentActivity.this);
                tools.bindController(fragment.getPdfFragment());
                // Clears any earlier toolbar before showing the new one, because showDocument can
                // run several times in one activity.
                binding.toolbarCoordinatorLayout.removeAllViews();
                binding.toolbarCoordinatorLayout.displayContextualToolbar(tools, true);
            }

            @Override
            public void onDocumentSaveFailed(@NonNull PdfDocument failed, @NonNull Throwable exception) {
                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_) + exception.getMessage());
            }
        });
    }

    /**
     * Removes the editor; the SDK saves a modified document into its file when its fragment
     * stops, so the copy then holds the annotations.
     */
    private void closeEditor() {
        // Committed now rather than queued, so the fragment has stopped before the caller passes
        // workingFile to another screen or the uploader.
        getSupportFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
    }

    /**
     * The annotation_save_options sheet: keep editing, discard, save privately, or save to the
     * conversation (only for conversation documents).
     */
    void showSaveOptions() {
        // Save needs a loaded document; before that only a message is shown.
        if (document == null) {
            Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.wait_document_is_loading));
            return;
        }
        AnnotationSaveOptionsBinding options = AnnotationSaveOptionsBinding.inflate(getLayoutInflater());
        AlertDialog dialog = new AlertDialog.Builder(this).setView(options.getRoot()).create();
        // The conversation option is hidden for My Drive documents, which have no conversationId.
        options.saveToConversations.setVisibility(conversationId != null ? View.VISIBLE : View.GONE);
        options.continueEditing.setOnClickListener(v -> dialog.dismiss());
        // Finishes without setResult, so the annotated copy is not passed anywhere and the caller
        // sees a cancelled result.
        options.discard.setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });
        options.savePrivate.setOnClickListener(v -> {
            dialog.dismiss();
            // The editor is closed before the path is handed over, so the folder screen receives
            // the copy with the annotations written into it.
            closeEditor();
            Intent intent = new Intent(this, SelectFolderForAnnotationActivity.class);
            intent.putExtra("filePath", workingFile.getAbsolutePath());
            intent.putExtra("fileName", name);
            // Passed even when null, which is the case for My Drive documents.
            intent.putExtra("conversation_id", conversationId);
            startActivityForResult(intent, SAVE_PRIVATE);
        });
        options.saveToConversations.setOnClickListener(v -> {
            dialog.dismiss();
            closeEditor();
            saveToConversation();
        });
        dialog.show();
    }

    /**
     * Uploads the annotated copy under the original name into its folder of the conversation,
     * where it replaces the document as a new revision. On failure the editor is shown again.
     */
    void saveToConversation() {
        // The callback receives the UUID of the enqueued upload work. It does nothing if the
        // activity is already finishing or destroyed, because observing with a dead lifecycle
        // owner would never deliver results.
        uploadHelper = new FileUploadHelper(Uri.fromFile(workingFile), this, conversationId, name, folderId,
                true, true, binding.coordinatorLayout, uuid -> {
            if (isDestroyed() || isFinishing()) {
                return;
            }
            WorkManager.getInstance(this).getWorkInfoByIdLiveData(uuid).observe(this, workInfo -> {
                // Success ends the activity with RESULT_OK. States other than SUCCEEDED and FAILED
                // keep the upload dialog up.
                if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else if (workInfo.getState() == WorkInfo.State.FAILED) {
                    // On failure the upload dialog is dismissed and the editor is reopened on the
                    // same copy, so the user can retry.
                    uploadHelper.dismissDialog();
                    Utils.showLongErrorMessage(binding.coordinatorLayout, workInfo.getOutputData().getString("error"));
                    showDocument();
                }
            });
        });
        try {
            uploadHelper.uploadToConversationWithoutComment();
        } catch (IOException e) {
            uploadHelper.dismissDialog();
            Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.exception_when_uploading_file) + e.getMessage());
            showDocument();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a back press, reopens the editor, because
        // closeEditor removed it before the folder screen started.
        if (requestCode == SAVE_PRIVATE) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                showDocument();
            }
        }
    }
}
