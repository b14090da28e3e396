/*
 * Uploads one file in the background under WorkManager; the file's bytes sit at a path given in
 * the input data. sendUploadRequest reads the file and builds the multipart parts. It then picks a
 * MyDocumentsService or FileService call from the input keys conversationId, isUpdated, folderId
 * and comment, and runs that call synchronously on the worker thread. A successful reply deletes
 * the staged file and returns success. An empty or unreadable file, an error reply or an I/O
 * failure returns failure, and the last two put a readable "error" string in the output data.
 */
package com.ralnozo.bondle.document;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.model.ErrorResponse;
import com.ralnozo.bondle.service.FileService;
import com.ralnozo.bondle.service.MyDocumentsService;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.utils.Constants;
import com.ralnozo.bondle.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class UploadFileWorker extends Worker {

    public UploadFileWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // doWork runs on a background thread, which lets the request below use the blocking
        // execute().
        return sendUploadRequest(getInputData());
    }

    /**
     * Reads the whole file into memory in 4096-byte chunks. Failures while closing are ignored, so
     * they cannot replace the returned bytes or an exception thrown during reading.
     */
    public byte[] read(File file) throws IOException {

        ByteArrayOutputStream ostream = null;
        InputStream istream = null;
        try {
            byte[] buffer = new byte[4096];
            ostream = new ByteArrayOutputStream();
            istream = new FileInputStream(file);

            int bytesRead = 0;
            // read returns -1 at end of stream. Only the bytesRead actually filled are copied, so
            // the last partial chunk carries no stale bytes from the buffer.
            while ((bytesRead = istream.read(buffer)) != -1) {
                ostream.write(buffer, 0, bytesRead);
            }
            return ostream.toByteArray();
        } finally {
            if (ostream != null) {
                try {
                    ostream.close();
                } catch (IOException e) {
                }
            }
            if (istream != null) {
                try {
                    istream.close();
                } catch (IOException e) {
                }
            }
        }
    }
    private Result sendUploadRequest(Data intent) {
        final boolean isUpdated = intent.getBoolean("isUpdated", false);
        // The name under key "fileNameConstant" serves both as the multipart file name and as the
        // source of the media type.
        final String fileName = intent.getString("fileNameConstant");
        final String comment = intent.getString("comment");
        final String conversationId = intent.getString("conversationId");
        final String folderId = intent.getString("folderId");
        final boolean isAnnotated = intent.getBoolean("isAnnotated", false);
        final String fileDataPath = intent.getString("fileDataPath");

        // A read error leaves this empty array in place, so an unreadable file and a truly empty
        // file both end as failure with no output data, and the staged file is not deleted.
        byte[] fileData = new byte[0];
        try {
            File file = new File(fileDataPath);
            fileData = read(file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(fileData.length == 0){
            return Result.failure();
        }

        final RequestBody file = RequestBody.create(fileData, Utils.getMediaType(fileName));
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", fileName, file);
        // isAnnotated is always sent, as the text "true" or "false".
        RequestBody isAnnotatedBody = RequestBody.create(isAnnotated ? "true" : "false", Constants.PLAIN_TEXT_TYPE);
        RequestBody commentBody = null;
        // A null or empty comment is left out. Only the conversation calls below take a comment;
        // the documents calls never send it.
        if (!TextUtils.isEmpty(comment)) {
            commentBody = RequestBody.create(comment, Constants.PLAIN_TEXT_TYPE);
        }
        Call<ResponseBody> requestCall = null;

        // Without a conversation id the file goes to MyDocumentsService. There isUpdated chooses
        // update or add, and folderId, when present, is sent as a plain-text part; otherwise null
        // is passed in its place.
        if (conversationId == null) {
            final MyDocumentsService myDocumentsService = RetrofitServiceFactory.getMyDocumentsService();
            if (isUpdated) {
                if (folderId != null) {
                    RequestBody folderIdBody = RequestBody.create(folderId, Constants.PLAIN_TEXT_TYPE);
                    requestCall = myDocumentsService.updateFileInMyDocuments(folderIdBody, body, isAnnotatedBody);
                } else {
                    requestCall = myDocumentsService.updateFileInMyDocuments(null, body, isAnnotatedBody);
                }
            } else {
                if (folderId != null) {
                    RequestBody folderIdBody = RequestBody.create(folderId, Constants.PLAIN_TEXT_TYPE);
                    requestCall = myDocumentsService.addFileInMyDocuments(folderIdBody, body, isAnnotatedBody);
                } else {
                    requestCall = myDocumentsService.addFileInMyDocuments(null, body, isAnnotatedBody);
                }
            }
        } else {
            // Conversation path: isUpdated, folderId and whether there is a comment select one of
            // eight call sites. For example, isUpdated false with a folder and no comment gives
            // upload with the folder part.
            RequestBody conversationIdBody = RequestBody.create(conversationId, Constants.PLAIN_TEXT_TYPE);
            final FileService fileService = RetrofitServiceFactory.getFileService();
            if (isUpdated) {
                if (folderId != null) {
                    RequestBody folderIdBody = RequestBody.create(folderId, Constants.PLAIN_TEXT_TYPE);
                    if (commentBody != null) {
                        requestCall = fileService.updateWithComment(conversationIdBody, folderIdBody, body, commentBody, isAnnotatedBody);
                    } else {
                        requestCall = fileService.update(conversationIdBody, folderIdBody, body, isAnnotatedBody);
                    }
                } else {
                    if (commentBody != null) {
                        requestCall = fileService.updateWithComment(conversationIdBody, body, commentBody, isAnnotatedBody);
                    } else {
                        requestCall = fileService.update(conversationIdBody, body, isAnnotatedBody);
                    }
                }
            } else {
                if (folderId != null) {
                    RequestBody folderIdBody = RequestBody.create(folderId, Constants.PLAIN_TEXT_TYPE);
                    if (commentBody != null) {
                        requestCall = fileService.uploadWithComment(conversationIdBody, folderIdBody, body, commentBody, isAnnotatedBody);
                    } else {
                        requestCall = fileService.upload(conversationIdBody, folderIdBody, body, isAnnotatedBody);
                    }
                } else {
                    if (commentBody != null) {
                        requestCall = fileService.uploadWithComment(conversationIdBody, body, commentBody, isAnnotatedBody);
                    } else {
                        requestCall = fileService.upload(conversationIdBody, body, isAnnotatedBody);
                    }
                }
            }
        }

        try {
            // Blocks until the reply arrives, which is allowed inside doWork.
            Response<ResponseBody> response = requestCall.execute();
            if (response.isSuccessful()) {
                // The success body is closed unread, which releases the connection.
                if (response.body() != null) {
                    response.body().close();
                }
                File file1 = new File(fileDataPath);
                // The staged file is deleted only after a successful reply, so failed work leaves
                // it on disk.
                file1.delete();

                return Result.success();
            } else {
                Data.Builder builder = new Data.Builder();
                // The output data carries the error text built by parseError under the key
                // "error".
                builder.putString("error", parseError(response.errorBody()));
                return Result.failure(builder.build());
            }
        } catch (IOException e) {
            Data.Builder builder = new Data.Builder();
            // A network or I/O failure reports the app's upload-failure string followed by the
            // exception message.
            builder.putString("error", getApplicationContext().getString(R.string.failure_when_uplaoding_file) + e.getMessage());
            return Result.failure(builder.build());
        }
    }

    /**
     * Turns an error body into a user message. For example, a body {"message":"Quota exceeded"}
     * gives the error_ string followed by "Quota exceeded". When message is empty, the raw body
     * text is appended instead. When reading or parsing fails, the raw body text, if any, is
     * appended unless it mentions the blacklist.
     */
    String parseError(ResponseBody body) {
        if (body != null) {
            String errorResp = null;
            try {
                errorResp = body.string();
                // Parsing throws when the body is not valid JSON, and the catch below runs.
                // errorResp is assigned before parsing, so the raw text is still available there.
                ErrorResponse errorResponse = Utils.GSON_WITH_DATE_AS_LONG.fromJson(errorResp, ErrorResponse.class);
                String message = errorResponse != null ? errorResponse.getMessage() : null;
                // Errors mentioning the blacklist are reported without their details
                if (TextUtils.isEmpty(message) && errorResp.contains("blacklist")  ||
                        (!TextUtils.isEmpty(message) && message.contains("blacklist"))) {
                    return getApplicationContext().getString(R.string.error_);
                }else {
                    return getApplicationContext().getString(R.string.error_) + (!TextUtils.isEmpty(message) ? message : errorResp);
                }
            } catch (Exception e) {
                if (!TextUtils.isEmpty(errorResp) && !errorResp.contains("blacklist")) {
                    return getApplicationContext().getString(R.string.error_) + errorResp;
                }
            }
        }
        // A null body ends here with the bare error_ string. So does a failed parse whose raw text
        // is empty or mentions the blacklist.
        return getApplicationContext().getString(R.string.error_);
    }
}
