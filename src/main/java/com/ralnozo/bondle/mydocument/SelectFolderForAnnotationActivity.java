/*
 * Picks a destination folder for an annotated local file and uploads the file to it through the
 * documents service. There are three routes: the folder chooser opened at the drive root, the
 * chooser opened inside "Annotated Files", or a direct upload. The direct upload first looks up
 * that root folder and, for a conversation's file, a subfolder named after the conversation topic,
 * creating each one when missing and then looking it up again. Every lookup and creation is an
 * asynchronous Retrofit call chained through callbacks, so each step starts only after the
 * previous response arrives. Both chooser routes use request code 10006, and onActivityResult
 * passes their success back to the caller.
 */
package com.ralnozo.bondle.mydocument;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.common.BaseAppCompatActivity;
import com.ralnozo.bondle.databinding.ActivitySelectFolderForAnnoationBinding;
import com.ralnozo.bondle.model.CreateFolderRequest;
import com.ralnozo.bondle.model.FindFileRequest;
import com.ralnozo.bondle.model.FindMyFileResponse;
import com.ralnozo.bondle.service.MyDocumentsService;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.utils.FileUploadHelper;
import com.ralnozo.bondle.utils.Utils;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lets the user pick where the annotated file at filePath is uploaded: any drive folder, a folder
 * inside "Annotated Files", or by default "Annotated Files" itself (a conversation's file: its
 * subfolder named after the selected conversation's topic). The caller gets RESULT_OK only after
 * a successful upload or chooser save.
 */
public class SelectFolderForAnnotationActivity extends BaseAppCompatActivity {

    /**
     * Shared by every lookup and create call below and obtained once, when the activity instance
     * is constructed.
     */
    MyDocumentsService myDocumentsService = RetrofitServiceFactory.getMyDocumentsService();

     /**
      * Local path of the annotated file; onCreate finishes at once when it is missing, so no
      * button can start an upload with a null path.
      */
     String filePath;
     /**
      * Name given to the uploaded file; it is passed on unchecked to FileUploadHelper and to the
      * chooser details.
      */
     String fileName;

    /**
     * Receives the id of the "Annotated Files" root folder after findAnnotatedFolder has found it,
     * or has created it and then found it.
     */
    interface AnnotatedFolderFoundCallback {
        void found(String folderId);
    }

    /**
     * Signals only that the create call succeeded; the id of the new folder has to be fetched by a
     * later lookup.
     */
    interface AnnotatedFolderCreatedCallback {
        void created();
    }

    ActivitySelectFolderForAnnoationBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivitySelectFolderForAnnoationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.save_to));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        filePath = getIntent().getStringExtra("filePath");
        fileName  = getIntent().getStringExtra("fileName");

        // This runs before any listener is attached, so an intent without filePath leaves the
        // screen with no result and no upload.
        if (filePath == null) {
            finish();
            return;
        }

        // The chooser starts without a folderId here, unlike the "Annotated Files" route below.
        binding.textViewChoose.setOnClickListener(v-> {
            selectFromMyDrive();
        });

        binding.buttonCancel.setOnClickListener(v -> finish());
        binding.buttonAnnotatedFiles.setOnClickListener(v -> saveToDefaultAnnnotedFolder());

        binding.selectFolderInAnnotatedFolder.setOnClickListener(v -> {

            // The root folder is resolved, and created if needed, before the chooser opens, so the
            // chooser can start inside it through the folderId extra.
            findAnnotatedFolder((folderId)-> {
                // These details give the chooser the path and name it needs to save the file; its
                // RESULT_OK comes back through onActivityResult.
                SaveAnnotatedFileDetails saveAnnotatedFileDetails = new SaveAnnotatedFileDetails();
                saveAnnotatedFileDetails.fileName = fileName;
                saveAnnotatedFileDetails.filePath = filePath;
                Intent intent = new Intent(SelectFolderForAnnotationActivity.this, ChooseFolderActivity.class);
                intent.putExtra("folderId", folderId);
                intent.putExtra("save_annotated_file", true);
                intent.putExtra("save_annotated_file_details", saveAnnotatedFileDetails);
                startActivityForResult(intent, 10006);
            });
        });
    }

    /**
     * Looks up a top-level item named "Annotated Files", with a null folder id meaning no parent
     * folder; the callback fires only with an id returned by the service.
     */
    void findAnnotatedFolder(AnnotatedFolderFoundCallback annotatedFolderFoundCallback) {
        FindFileRequest findFileRequest = new FindFileRequest();
        findFileRequest.setFileName("Annotated Files");
        findFileRequest.setFolderId(null);
        myDocumentsService.find(findFileRequest).enqueue(new Callback<FindMyFileResponse>() {
            @Override
            public void onResponse(Call<FindMyFileResponse> call, Response<FindMyFileResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().isFound()) {
                        annotatedFolderFoundCallback.found(response.body().getFile().getId());
                    } else {
                        // The create response carries no id that this code reads, so the lookup is
                        // run again to obtain the new folder's id.
                        createAnnotatedFolder(()->findAnnotatedFolder(annotatedFolderFoundCallback));
                    }
                } else {
                    // A non-success HTTP status hands the raw error body to Utils.handleError; the
                    // snackbar appears only if reading that body fails.
                    try {
                        Utils.handleError(SelectFolderForAnnotationActivity.this, response.errorBody().string());
                    } catch (IOException e) {
                        Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_getting_annotation_folder) + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<FindMyFileResponse> call, Throwable t) {
                // On a network or conversion failure a message is shown and the callback is never
                // called, so the save flow stops here.
                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_getting_annotation_folder) + t.getMessage());
            }
        });
    }

    /**
     * Looks up the subfolder named after the topic of BondleApp.SELECTED_CONVERSATION inside
     * folderId, then uploads into it; when it is absent, createFolder makes it and calls this
     * method again to get its id.
     */
    void createConversationFolderInAnnotatedFolderAndSave(String folderId) {
        FindFileRequest findFileRequest = new FindFileRequest();
        findFileRequest.setFileName(BondleApp.SELECTED_CONVERSATION.getTopic());
        findFileRequest.setFolderId(folderId);
        myDocumentsService.find(findFileRequest).enqueue(new Callback<FindMyFileResponse>() {
            @Override
            public void onResponse(Call<FindMyFileResponse> call, Response<FindMyFileResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().isFound()) {
                        saveAnnotatedFile(response.body().getFile().getId());
                    } else {
                        // getFolderId() returns the root id passed in, so the new topic folder is
                        // created inside "Annotated Files".
                        createFolder(findFileRequest.getFolderId());
                    }
                } else {
                    try {
                        Utils.handleError(SelectFolderForAnnotationActivity.this, response.errorBody().string());
                    } catch (IOException e) {
                        Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_getting_annotation_folder) + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<FindMyFileResponse> call, Throwable t) {
                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_getting_annotation_folder) + t.getMessage());
            }
        });
    }

    /**
     * Default destination: "Annotated Files", then the topic subfolder for a conversation's file
     * (extra conversation_id), then fileName.
     */
    void saveToDefaultAnnnotedFolder() {
        FindFileRequest findFileRequest = new FindFileRequest();
        findFileRequest.setFileName("Annotated Files");
        findFileRequest.setFolderId(null);
        findAnnotatedFolder((folderId)-> {
            // Only whether the conversation_id extra is present matters; the subfolder name comes
            // from BondleApp.SELECTED_CONVERSATION, not from this value.
            if (getIntent().getStringExtra("conversation_id") != null) {
                createConversationFolderInAnnotatedFolderAndSave(folderId);
            } else {
                saveAnnotatedFile(folderId);
            }
        });
    }

    /**
     * Uploads the file at filePath into parentFolderId through FileUploadHelper; the lambda
     * receives the uuid of the WorkManager request that performs the upload.
     */
    void saveAnnotatedFile(String parentFolderId) {
        File file = new File(this.filePath);
        FileUploadHelper fileUploadHelper = new FileUploadHelper(Uri.fromFile(file), this, null, this.fileName, parentFolderId, true, true, binding.coordinatorLayout, (uuid)-> {
            // The uuid can arrive after the screen has begun closing; in that case nothing is
            // observed and no result is set.
            if (isDestroyed() || isFinishing()) {
                return;
            }
            // Observing with this activity as lifecycle owner ties the observer to the screen, so
            // it stops once the activity is destroyed.
            WorkManager
                    .getInstance(SelectFolderForAnnotationActivity.this)
                    .getWorkInfoByIdLiveData(uuid)
                    .observe(SelectFolderForAnnotationActivity.this, workInfo -> {
                        // The observer runs on each state change of the work; only SUCCEEDED ends
                        // the screen with RESULT_OK, while FAILED or CANCELLED leave it open
                        // without a result.
                        if (isDestroyed() || isFinishing()) {
                            return;
                        }

                        if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
        });

        try {
            // An IOException is logged and shown, and the screen stays open with no result set.
            fileUploadHelper.uploadFile();
        } catch (IOException ex) {
           ex.printStackTrace();
           Utils.showLongErrorMessage(binding.coordinatorLayout, ex.toString());
        }

    }

    /**
     * The chooser opens without a starting folder, so the user can browse the whole drive.
     */
    void selectFromMyDrive() {

        SaveAnnotatedFileDetails saveAnnotatedFileDetails = new SaveAnnotatedFileDetails();
        saveAnnotatedFileDetails.fileName = fileName;
        saveAnnotatedFileDetails.filePath = filePath;
        Intent intent = new Intent(SelectFolderForAnnotationActivity.this, ChooseFolderActivity.class);
        intent.putExtra("save_annotated_file", true);
        intent.putExtra("save_annotated_file_details", saveAnnotatedFileDetails);
        startActivityForResult(intent, 10006);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10006 with RESULT_OK is forwarded; a cancelled chooser returns to this
        // screen, where the user can pick another destination.
        if (requestCode == 10006 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Creates a folder named after the selected conversation's topic under annotatedFolderId; on
     * success the lookup in createConversationFolderInAnnotatedFolderAndSave runs again to get the
     * folder's id and upload into it.
     */
    public void createFolder(String annotatedFolderId) {
        CreateFolderRequest createFolderRequest = new CreateFolderRequest();
        createFolderRequest.setFolderName(BondleApp.SELECTED_CONVERSATION.getTopic());
        createFolderRequest.setParentFolderId(annotatedFolderId);
        myDocumentsService.createFolder(createFolderRequest).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // The same annotatedFolderId is passed back, so the second lookup searches the
                    // same parent folder in which the new folder was just created.
                    createConversationFolderInAnnotatedFolderAndSave(annotatedFolderId);
                } else {
                    try {
                        Utils.handleError(SelectFolderForAnnotationActivity.this, response.errorBody().string());
                    } catch (IOException e) {
                        Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_getting_annotation_folder) + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_creating_folder) + t.getMessage());
            }
        });
    }

    /**
     * Creates "Annotated Files" without a parent folder id, which matches the null-parent lookup
     * in findAnnotatedFolder.
     */
    public void createAnnotatedFolder(AnnotatedFolderCreatedCallback annotatedFolderCreatedCallback) {
        CreateFolderRequest createFolderRequest = new CreateFolderRequest();
        createFolderRequest.setFolderName("Annotated Files");
        myDocumentsService.createFolder(createFolderRequest).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // The response body is not read; the callback only tells the caller that
                    // creation succeeded.
                    annotatedFolderCreatedCallback.created();
                } else {
                    try {
                        Utils.handleError(SelectFolderForAnnotationActivity.this, response.errorBody().string());
                    } catch (IOException e) {
                        Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_creating_folder) + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_creating_folder) + t.getMessage());
            }
        });
    }
}
