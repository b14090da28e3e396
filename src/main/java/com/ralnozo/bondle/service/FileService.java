/*
 * Declares the REST endpoints that a Retrofit client uses for conversation documents, folders,
 * notes, task attachments and signed download links. Each method only describes a request. Calling
 * it returns a Call that does nothing until it is executed or enqueued, and each Call runs once.
 * The many upload and update overloads share one path and differ only in which multipart fields
 * they send, so choosing an overload chooses the form fields. Long transfers add static
 * CONNECT_TIMEOUT, READ_TIMEOUT and WRITE_TIMEOUT request headers, each with the value 1800.
 */
package com.ralnozo.bondle.service;

import com.ralnozo.bondle.model.AddDocumentNoteRequest;
import com.ralnozo.bondle.model.CopyFileIntoConversationRequest;
import com.ralnozo.bondle.model.CopyFileToMyDriveRequest;
import com.ralnozo.bondle.model.CreateConversationFolderRequest;
import com.ralnozo.bondle.model.DocumentExpiredDateRequest;
import com.ralnozo.bondle.model.DocumentLinkResponse;
import com.ralnozo.bondle.model.File;
import com.ralnozo.bondle.model.FileDetails;
import com.ralnozo.bondle.model.FileNote;
import com.ralnozo.bondle.model.LinkDocumentToTaskRequest;
import com.ralnozo.bondle.model.MoveFilesIntoFolderRequest;
import com.ralnozo.bondle.model.RenameFileResponse;
import com.ralnozo.bondle.model.RenameFolderRequest;
import com.ralnozo.bondle.model.SignedUrlResponse;
import com.ralnozo.bondle.model.UpdateDocumentNoteRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface FileService {

    /**
     * Both values are URL-encoded into query parameters, so a fileName containing spaces or '&'
     * still arrives as one parameter. Retrofit leaves out any query parameter whose argument is
     * null.
     */
    @GET("api/documents/exists")
    Call<Boolean> fileExists(
        @Query("conversationId") String conversationId, @Query("fileName") String fileName);

    /**
     * A null folderId leaves the folderId parameter out of the URL entirely, rather than sending
     * it empty.
     */
    @GET("api/documents/files-and-folders")
    Call<List<File>> findFilesAndFoldersByConversationId(
        @Query("conversationId") String conversationId, @Query("folderId") String folderId);

    /**
     * This and downloadFromSignedUrl are the only GET calls that carry the three timeout headers.
     */
    @GET("api/documents/archived-files")
    @Headers({
        "CONNECT_TIMEOUT:1800",
        "READ_TIMEOUT:1800",
        "WRITE_TIMEOUT:1800"
    })
    Call<List<File>> findArchivedFiles(@Query("conversationId") String conversationId);

    /**
     * Unlike fileExists, this returns the full FileDetails. The Java parameter filename is sent
     * under the query name fileName.
     */
    @GET("api/documents/find-by-name")
    Call<FileDetails> findByName(@Query("conversationId") String conversationId, @Query("fileName") String filename, @Query("folderId") String folderId);

    /**
     * Sends the same request as fileDetails. Retrofit encodes the id, so a '/' inside it stays
     * within the one path segment.
     */
    @GET("api/documents/{fileId}")
    Call<FileDetails> findFileDetails(@Path("fileId") String fileId);

    /**
     * Task attachments are read from the tasks API, not from the documents API that most other
     * calls use.
     */
    @GET("api/tasks/attachments/{taskId}")
    Call<ArrayList<FileDetails>> getAttachments(@Path("taskId") String taskId);

    /**
     * Sends exactly the same DELETE request as deleteFile.
     */
    @DELETE("api/documents/{fileId}")
    Call<Void> delete(@Path("fileId") String fileId);

    /**
     * Both getSignedUrl overloads use the same path, which ends in a slash. This one always sends
     * revision because an int cannot be null: revision 3 adds revision=3 next to action.
     */
    @GET("api/documents/{fileId}/signed-url/")
    Call<SignedUrlResponse> getSignedUrl(@Path("fileId") String fileId, @Query("revision") int revision, @Query("action") String action);

    /**
     * Leaves revision out entirely. Passing 0 to the other overload would still send revision=0,
     * so this is the only way to omit it.
     */
    @GET("api/documents/{fileId}/signed-url/")
    Call<SignedUrlResponse> getSignedUrl(@Path("fileId") String fileId, @Query("action") String action);

    /**
     * A multipart PATCH to the same path that upload POSTs to. Parts are written in parameter
     * order, and the unnamed file part takes its field name from the MultipartBody.Part the caller
     * builds.
     */
    @PATCH("api/documents")
    @Multipart
    @Headers({
        "CONNECT_TIMEOUT:1800",
        "READ_TIMEOUT:1800",
        "WRITE_TIMEOUT:1800"
    })
    Call<ResponseBody> update(@Part("conversationId") RequestBody conversationId, @Part MultipartBody.Part file);

    /**
     * Adds folderId as a form field. Retrofit skips a null part, so passing null here sends the
     * same body as the two-part overload.
     */
    @PATCH("api/documents")
    @Multipart
    @Headers({
        "CONNECT_TIMEOUT:1800",
        "READ_TIMEOUT:1800",
        "WRITE_TIMEOUT:1800"
    })
    Call<ResponseBody> update(@Part("conversationId") RequestBody conversationId, @Part("folderId") RequestBody folderId, @Part MultipartBody.Part file);

    /**
     * Adds a comment field after the file. In the folder variants, folderId comes before the file
     * part.
     */
    @PATCH("api/documents")
    @Multipart
    @Headers({
        "CONNECT_TIMEOUT:1800",
        "READ_TIMEOUT:1800",
        "WRITE_TIMEOUT:1800"
    })
    Call<ResponseBody> updateWithComment(@Part("conversationId") RequestBody conversationId, @Part MultipartBody.Part file, @Part("comment") RequestBody comment);

    /**
     * annotated travels as its own part, encoded however the caller built that RequestBody.
     */
    @PATCH("api/documents")
    @Multipart
    @Headers({
        "CONNECT_TIMEOUT:1800",
        "READ_TIMEOUT:1800",
        "WRITE_TIMEOUT:1800"
    })
    Call<ResponseBody> updateWithComment(@Part("conversationId") RequestBody conversationId, @Part MultipartBody.Part file, @Part("comment") RequestBody comment, @Part("annotated") RequestBody annotated);

    @PATCH("api/documents")
    @Multipart
    @Headers({
        "CONNECT_TIMEOUT:1800",
        "READ_TIMEOUT:1800",
        "WRITE_TIMEOUT:1800"
    })
    Call<ResponseBody> updateWithComment(@Part("conversationId") RequestBody conversationId, @Part("folderId") RequestBody folderId, @Part MultipartBody.Part file, @Part("comment") RequestBody comment);

    @PATCH("api/documents")
    @Multipart
    @Headers({
        "CONNECT_TIMEOUT:1800",
        "READ_TIMEOUT:1800",
        "WRITE_TIMEOUT:1800"
    })
    Call<ResponseBody> updateWithComment(@Part("conversationId") RequestBody conversationId, @Part("folderId") RequestBody folderId, @Part MultipartBody.Part file, @Part("comment") RequestBody comment, @Part("annotated") RequestBody annotated);

    /**
     * Creates a document. The HTTP method, not the path, is what separates create from the PATCH
     * overloads above.
     */
    @POST("api/documents")
    @Multipart
    @Headers({
        "CONNECT_TIMEOUT:1800",
        "READ_TIMEOUT:1800",
        "WRITE_TIMEOUT:1800"
    })
    Call<ResponseBody> upload(@Part("conversationId") RequestBody conversationId, @Part MultipartBody.Part file);

    @POST("api/documents")
    @Multipart
    @Headers({
            "CONNECT_TIMEOUT:1800",
            "READ_TIMEOUT:1800",
            "WRITE_TIMEOUT:1800"
    })
    Call<ResponseBody> upload(@Part("conversationId") RequestBody conversationId, @Part("folderId") RequestBody folderId, @Part MultipartBody.Part file);

    @POST("api/documents")
    @Multipart
    @Headers({
        "CONNECT_TIMEOUT:1800",
        "READ_TIMEOUT:1800",
        "WRITE_TIMEOUT:1800"
    })
    Call<ResponseBody> uploadWithComment(@Part("conversationId") RequestBody conversationId, @Part MultipartBody.Part file, @Part("comment") RequestBody comment);

    @POST("api/documents")
    @Multipart
    @Headers({
        "CONNECT_TIMEOUT:1800",
        "READ_TIMEOUT:1800",
        "WRITE_TIMEOUT:1800"
    })
    Call<ResponseBody> uploadWithComment(@Part("conversationId") RequestBody conversationId, @Part MultipartBody.Part file, @Part("comment") RequestBody comment, @Part("annotated") RequestBody annotated);

    @POST("api/documents")
    @Multipart
    @Headers({
        "CONNECT_TIMEOUT:1800",
        "READ_TIMEOUT:1800",
        "WRITE_TIMEOUT:1800"
    })
    Call<ResponseBody> uploadWithComment(@Part("conversationId") RequestBody conversationId, @Part("folderId") RequestBody folderId, @Part MultipartBody.Part file, @Part("comment") RequestBody comment);

    @POST("api/documents")
    @Multipart
    @Headers({
        "CONNECT_TIMEOUT:1800",
        "READ_TIMEOUT:1800",
        "WRITE_TIMEOUT:1800"
    })
    Call<ResponseBody> uploadWithComment(@Part("conversationId") RequestBody conversationId, @Part("folderId") RequestBody folderId, @Part MultipartBody.Part file, @Part("comment") RequestBody comment, @Part("annotated") RequestBody annotated);

    /**
     * taskId goes in the query string while file and comment go in the multipart body. No
     * conversationId is sent, unlike in the conversation uploads.
     */
    @POST("api/tasks/attachments")
    @Multipart
    @Headers({
        "CONNECT_TIMEOUT:1800",
        "READ_TIMEOUT:1800",
        "WRITE_TIMEOUT:1800"
    })
    Call<ResponseBody> uploadToTask(@Part MultipartBody.Part file, @Query("taskId") String taskId, @Part("comment") RequestBody comment);

    @POST("api/tasks/attachments")
    @Multipart
    @Headers({
        "CONNECT_TIMEOUT:1800",
        "READ_TIMEOUT:1800",
        "WRITE_TIMEOUT:1800"
    })
    Call<ResponseBody> uploadToTask(@Part("folderId") RequestBody folderId, @Part MultipartBody.Part file, @Query("taskId") String taskId, @Part("comment") RequestBody comment);

    /**
     * These two annotated-only update overloads, together with the update and updateWithComment
     * ones above, cover all eight combinations of folderId, comment and annotated. The upload
     * overloads below do the same for POST.
     */
    @PATCH("api/documents")
    @Multipart
    @Headers({
        "CONNECT_TIMEOUT:1800",
        "READ_TIMEOUT:1800",
        "WRITE_TIMEOUT:1800"
    })
    Call<ResponseBody> update(@Part("conversationId") RequestBody conversationId, @Part MultipartBody.Part file, @Part("annotated") RequestBody annotated);

    @PATCH("api/documents")
    @Multipart
    @Headers({
        "CONNECT_TIMEOUT:1800",
        "READ_TIMEOUT:1800",
        "WRITE_TIMEOUT:1800"
    })
    Call<ResponseBody> update(@Part("conversationId") RequestBody conversationId, @Part("folderId") RequestBody folderId, @Part MultipartBody.Part file, @Part("annotated") RequestBody annotated);

    @POST("api/documents")
    @Multipart
    @Headers({
        "CONNECT_TIMEOUT:1800",
        "READ_TIMEOUT:1800",
        "WRITE_TIMEOUT:1800"
    })
    Call<ResponseBody> upload(@Part("conversationId") RequestBody conversationId, @Part MultipartBody.Part file, @Part("annotated") RequestBody annotated);

    @POST("api/documents")
    @Multipart
    @Headers({
        "CONNECT_TIMEOUT:1800",
        "READ_TIMEOUT:1800",
        "WRITE_TIMEOUT:1800"
    })
    Call<ResponseBody> upload(@Part("conversationId") RequestBody conversationId, @Part("folderId") RequestBody folderId, @Part MultipartBody.Part file, @Part("annotated") RequestBody annotated);

    /**
     * The response is handed back raw as ResponseBody, which the caller must close after reading.
     */
    @POST("api/documents/create-folder")
    Call<ResponseBody> createFolder(@Body CreateConversationFolderRequest file);

    /**
     * The Java name differs from the endpoint; the request object decides what gets copied.
     */
    @POST("api/documents/copy-support-folder-fully")
    Call<ResponseBody> copyFileToMyDrive(@Body CopyFileToMyDriveRequest file);

    @GET
    @Headers({
        "CONNECT_TIMEOUT:1800",
        "READ_TIMEOUT:1800",
        "WRITE_TIMEOUT:1800",
        "AUTH_TOKEN_KEY:Auth-Key"
    })
    Call<ResponseBody> downloadFromSignedUrl(@Url String url);

    /**
     * A PUT to the task attachment path, with the same field layout as uploadToTask.
     */
    @PUT("api/tasks/attachments")
    @Multipart
    @Headers({
        "CONNECT_TIMEOUT:1800",
        "READ_TIMEOUT:1800",
        "WRITE_TIMEOUT:1800"
    })
    Call<ResponseBody> updateTaskFile(@Part MultipartBody.Part file, @Query("taskId") String taskId, @Part("comment") RequestBody comment);

    @PUT("api/tasks/attachments")
    @Multipart
    @Headers({
        "CONNECT_TIMEOUT:1800",
        "READ_TIMEOUT:1800",
        "WRITE_TIMEOUT:1800"
    })
    Call<ResponseBody> updateTaskFile(@Part("folderId") RequestBody folderId, @Part MultipartBody.Part file, @Query("taskId") String taskId, @Part("comment") RequestBody comment);

    /**
     * Linking returns no body, while unlinking below returns the request type as its response
     * body.
     */
    @PUT("api/tasks/attachments/link-document-to-task")
    Call<Void> linkDocumentToTask(@Body LinkDocumentToTaskRequest linkDocumentToTaskRequest);

    @PUT("api/tasks/attachments/unlink-document-from-task")
    Call<LinkDocumentToTaskRequest> unlinkDocumentFromTask(@Body LinkDocumentToTaskRequest linkDocumentToTaskRequest);

    /**
     * Returns the resulting file list rather than an empty body.
     */
    @PUT("api/documents/move-files-into-folder")
    Call<List<File>> moveFilesToFolder(@Body MoveFilesIntoFolderRequest request);

    @POST("api/documents/notes")
    Call<Void> addFileNote(@Body AddDocumentNoteRequest noteRequest);

    @DELETE("api/documents/notes/{noteId}")
    Call<Void> deleteFileNote(@Path("noteId") String noteId);

    /**
     * Rename sends all of its inputs as path and query values, with no request body.
     */
    @PUT("api/documents/{fileId}/rename")
    Call<RenameFileResponse> renameFile(@Path("fileId") String fileId, @Query("conversationId") String conversationId, @Query("fileName") String fileName);

    @PATCH("api/documents/notes")
    Call<Void> updateFileNote(@Body UpdateDocumentNoteRequest updateFileNoteRequest);

    @PUT("api/documents/rename-folder")
    Call<ResponseBody> renameFolder(@Body RenameFolderRequest renameFolderRequest);

    @PUT("api/documents/copy-folder")
    Call<Void> copyFolder(@Body CopyFileIntoConversationRequest fileRequest);

    @PUT("api/documents/copy-file")
    Call<Void> copyIntoConversation(@Body CopyFileIntoConversationRequest updateFileNoteRequest);

    /**
     * Notes are read under api/files, but they are added, changed and deleted under
     * api/documents/notes.
     */
    @GET("api/files/{fileId}/comments")
    Call<List<FileNote>> getFileNotes(@Path("fileId") String fileId);

    /**
     * revision is always sent, since an int cannot be omitted the way a null query value is.
     */
    @DELETE("api/documents/{fileId}/delete-file-permanently")
    Call<Void> deleteFilePermanently(@Path("fileId") String fileId, @Query("revision") int revision);

    /**
     * The same request as delete.
     */
    @DELETE("api/documents/{fileId}")
    Call<Void> deleteFile(@Path("fileId") String fileId);

    /**
     * The same request as findFileDetails.
     */
    @GET("api/documents/{fileId}")
    Call<FileDetails> fileDetails(@Path("fileId") String fileId);

    @GET("api/documents/link/{fileId}")
    Call<DocumentLinkResponse> getFileLink(@Path("fileId") String fileId);

    /**
     * A relative path, so this call goes to the base URL like the others. Each id
     * becomes its own fileIds[] parameter: ["a","b"] gives fileIds[]=a&fileIds[]=b, and an empty
     * list adds none.
     */
    @DELETE("api/documents/batch/delete/")
    Call<Void> batchDelete(@Query("conversationId") String conversationId, @Query("fileIds[]") List<String> fileIds);

    /**
     * fileId goes in the path and the date request object is sent as the body.
     */
    @POST("api/documents/{fileId}/expired-date")
    Call<Void> setExpireDate(@Path("fileId") String fileId, @Body DocumentExpiredDateRequest request);

    /**
     * The first argument, named fileId, is sent as the conversationId query parameter.
     */
    @DELETE("api/documents/delete-folder")
    Call<Void> deleteFolder(@Query("conversationId") String fileId, @Query("folderId") String folderId);
}
