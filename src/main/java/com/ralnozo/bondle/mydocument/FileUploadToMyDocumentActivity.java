/*
 * Lets the user pick any openable document with the system picker and uploads it to a folder
 * through FileUploadHelper, finishing once the background upload work has completed. onCreate
 * opens the picker straight away, and onActivityResult hands the chosen Uri to uploadFile. The
 * helper reports the WorkManager request id back, so the activity can watch the work's state. A
 * cancelled pick finishes the activity without setting a result.
 */
package com.ralnozo.bondle.mydocument;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.common.BaseAppCompatActivity;
import com.ralnozo.bondle.service.MyDocumentsService;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.utils.FileUploadHelper;
import com.ralnozo.bondle.utils.Utils;

import java.io.IOException;

public class FileUploadToMyDocumentActivity extends BaseAppCompatActivity {

  private static final int REQUEST_CHOOSER = 1234;
  private CoordinatorLayout coordinatorLayout;
  private MyDocumentsService myDocumentsService;
  /**
   * Target folder from the folderId extra; it may be null and is passed to the helper as it is.
   */
  private String folderId = null;
  FileUploadHelper fileUploadHelper;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_file_chooser);
    coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
    myDocumentsService = RetrofitServiceFactory.getMyDocumentsService();
    folderId = getIntent().getStringExtra("folderId");
    // The picker starts on every onCreate, so the layout serves only as the host for error
    // messages and the upload dialog.
    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    intent.setType("*/*");
    startActivityForResult(intent, REQUEST_CHOOSER);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    if (requestCode == REQUEST_CHOOSER) {
      if (resultCode == RESULT_OK) {
        try {
          uploadFile(intent.getData());
        } catch (IOException ex) {
          // An IOException from reading the name or starting the upload is shown as a message, and
          // the activity stays open.
          Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.exception_when_uploading_file) + ex.getMessage());
        }
      } else {
        finish();
      }
    }
  }



  private void uploadFile(Uri uri) throws IOException {
    String fileName = Utils.queryFileNameFromUri(getContentResolver(), uri);
    // The callback receives the id of the upload work. Its LiveData is observed with this activity
    // as lifecycle owner, and both levels check isDestroyed and isFinishing so a closing activity
    // ignores late updates.
    fileUploadHelper = new FileUploadHelper(uri, this, null, fileName, folderId, true, false, coordinatorLayout, uuid -> {
      if (!isDestroyed() && !isFinishing()) {
        WorkManager.getInstance(FileUploadToMyDocumentActivity.this).getWorkInfoByIdLiveData(uuid).observe(FileUploadToMyDocumentActivity.this, workInfo -> {
          if (!isDestroyed() && !isFinishing()) {
            // Success dismisses the dialog, returns RESULT_OK and finishes. Failure only dismisses
            // the dialog and leaves the activity open.
            if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
              if(fileUploadHelper != null){
                fileUploadHelper.dismissDialog();
              }
              setResult(RESULT_OK);
              finish();
            } else if (workInfo.getState() == WorkInfo.State.FAILED) {
              if(fileUploadHelper != null){
                fileUploadHelper.dismissDialog();
              }
            }
          }
        });
      }
    });
    // Set after construction but before uploadFile so that it applies to this upload.
    this.fileUploadHelper.overwriteWithoutAsking = false;
    fileUploadHelper.uploadFile();
  }

}
