/*
 * Asks the server for a signed link to a file and hands that link to the system DownloadManager.
 * Conversation files and My Drive files use different Retrofit services, but the rest of the path
 * is the same. The request is queued with Retrofit, so the method returns at once and the caller
 * gets no result. The rest happens in the callback, which either starts the download and records
 * its id against the file name in BondleApp, or shows a toast.
 */
package com.ralnozo.bondle.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.model.SignedUrlResponse;
import com.ralnozo.bondle.service.RetrofitServiceFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Downloads a conversation or My Drive file into the device's Downloads through Android's
 * DownloadManager. The screens listen for ACTION_DOWNLOAD_COMPLETE and find the name by the
 * download id in BondleApp.downloadIdAndNameMap.
 */
public class FileDownloadHelper_DownloadManager {

    /**
     * A revision of -1 asks for the current one. The signed URL carries its own authorisation, so
     * the request needs no app headers.
     */
    public static void getSignedUrlAndDownloadFile(Context context, String fileId, String fileName, int revision, boolean isConversationDocument) {
        // The four calls differ only in which service is used and whether a revision is passed,
        // and each asks for the "VIEW_FILE" purpose; for example, revision 3 on a conversation
        // file takes getFileService().getSignedUrl(fileId, 3, "VIEW_FILE").
        Call<SignedUrlResponse> call;
        if (isConversationDocument) {
            call = revision != -1 ? RetrofitServiceFactory.getFileService().getSignedUrl(fileId, revision, "VIEW_FILE")
                    : RetrofitServiceFactory.getFileService().getSignedUrl(fileId, "VIEW_FILE");
        } else {
            call = revision != -1 ? RetrofitServiceFactory.getMyDocumentsService().getSignedUrl(fileId, revision, "VIEW_FILE")
                    : RetrofitServiceFactory.getMyDocumentsService().getSignedUrl(fileId, "VIEW_FILE");
        }
        // enqueue runs the request off the main thread, and Retrofit on Android delivers both
        // callbacks on the main thread, which lets them show toasts.
        call.enqueue(new Callback<SignedUrlResponse>() {
            @Override
            public void onResponse(Call<SignedUrlResponse> call, Response<SignedUrlResponse> response) {
                // An error status or an empty body is treated like a failed request, and no
                // download is started.
                if (response.isSuccessful() && response.body() != null) {
                    // The body's response string is used as the download address; the same
                    // fileName serves as the notification title and as the file name under
                    // Downloads.
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(response.body().getResponse()))
                            .setTitle(fileName)
                            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    // enqueue returns the id that the completion broadcast will carry, and it is
                    // stored before the callback returns so the listening screen can look up the
                    // name.
                    BondleApp.downloadIdAndNameMap.put(downloadManager.enqueue(request), fileName);
                } else {
                    Toast.makeText(context, R.string.error_downlaoding_document, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<SignedUrlResponse> call, Throwable t) {
                // The toast shows the resource text followed directly by the throwable's message.
                Toast.makeText(context, context.getString(R.string.failure_downlaoding_document) + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
