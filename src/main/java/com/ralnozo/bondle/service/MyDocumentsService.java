/*
 * Declares the Retrofit calls for the user's own document store: listing, uploading, updating,
 * renaming, moving, copying into conversations and deleting files and folders, and fetching signed
 * URLs and links. Paths are relative and resolve against the base URL of the shared Retrofit
 * instance from RetrofitServiceFactory. Its OkHttp client adds the bearer token and reads the
 * timeout headers used here. Each method returns an unstarted Call that the caller must execute or
 * enqueue.
 */
package com.ralnozo.bondle.service;

import com.ralnozo.bondle.model.CopyFileToConversationRequest;
import com.ralnozo.bondle.model.CopyFolderToConversationRequest;
import com.ralnozo.bondle.model.CopyMyFileSupportFolderFullyRequest;
import com.ralnozo.bondle.model.CreateFolderRequest;
import com.ralnozo.bondle.model.DeleteMyFilesRequest;
import com.ralnozo.bondle.model.DocumentLinkResponse;
import com.ralnozo.bondle.model.File;
import com.ralnozo.bondle.model.FileDetails;
import com.ralnozo.bondle.model.FindFileRequest;
import com.ralnozo.bondle.model.FindMyFileResponse;
import com.ralnozo.bondle.model.MoveFilesIntoFolderRequest;
import com.ralnozo.bondle.model.RenameFileResponse;
import com.ralnozo.bondle.model.SignedUrlResponse;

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

public interface MyDocumentsService {

    /**
     * Sends the same GET as listFiles, so both yield the same parsed list.
     */
    @GET("api/mydocuments")
    Call<List<File>> findAllFilesInMyDocuments();

    /**
     * The timeout interceptor in RetrofitServiceFactory reads the 1800 values as seconds. That
     * lifts the connect, read and write limits for this upload from the default 15 seconds to 30
     * minutes each, and a socket timeout still gets up to three attempts.
     */
    @Multipart
    @Headers({
            "CONNECT_TIMEOUT:1800",
            "READ_TIMEOUT:1800",
            "WRITE_TIMEOUT:1800"
    })
    @POST("api/mydocuments")
    Call<ResponseBody> addFileInMyDocuments(@Part("folderId") RequestBody folderId, @Part MultipartBody.Part file);

    /**
     * Same multipart upload as the two-part overload, plus an annotated form part carrying
     * whatever that RequestBody holds.
     */
    @Multipart
    @Headers({
            "CONNECT_TIMEOUT:1800",
            "READ_TIMEOUT:1800",
            "WRITE_TIMEOUT:1800"
    })
    @POST("api/mydocuments")
    Call<ResponseBody> addFileInMyDocuments(@Part("folderId") RequestBody folderId, @Part MultipartBody.Part file, @Part("annotated") RequestBody annotated);


    /**
     * Retrofit expands the list into one fileIds[] query pair per element, so ids a and b give
     * ?fileIds[]=a&fileIds[]=b, and an empty list adds no pair.
     */
    @DELETE("api/mydocuments/batch/delete")
    Call<ResponseBody> batchDeleteFileInMyDocument(@Query("fileIds[]") List<String> fileIds);

    /**
     * Targets the same path as batchDeleteFileInMyDocument, but with POST and a JSON body; the
     * Void result discards any response body.
     */
    @POST("api/mydocuments/batch/delete")
    Call<Void> deleteFileInMyDocument(@Body DeleteMyFilesRequest myFilesRequest);

    @GET("api/mydocuments/{fileId}")
    Call<FileDetails> fileDetails(@Path("fileId") String fileId);

    @POST("api/mydocuments/copy")
    Call<ResponseBody> copyFileToConversation(@Body CopyFileToConversationRequest request);

    @PUT("api/mydocuments/copy-folder-to-conversation")
    Call<ResponseBody> copyFolderToConversation(@Body CopyFolderToConversationRequest request);

    /**
     * Unlike its neighbours this goes to api/documents, and it reuses the conversation copy
     * request type as its body.
     */
    @PUT("api/documents/copy-folder-to-mydrive")
    Call<ResponseBody> copyFolderToMyDrive(@Body CopyFolderToConversationRequest request);

    @POST("api/mydocuments/copy-support-folder-fully")
    Call<ResponseBody> copyFileToConversationSupportFolderFully(@Body CopyMyFileSupportFolderFullyRequest request);

    /**
     * The revision is a primitive int, so it is always sent; use the two-argument overload to
     * leave it out.
     */
    @GET("api/mydocuments/{fileId}/signed-url/")
    Call<SignedUrlResponse> getSignedUrl(@Path("fileId") String fileId, @Query("revision") int revision, @Query("action") String action);

    @GET("api/mydocuments/{fileId}/signed-url/")
    Call<SignedUrlResponse> getSignedUrl(@Path("fileId") String fileId, @Query("action") String action);

    @GET("api/mydocuments/link/{fileId}")
    Call<DocumentLinkResponse> getFileLink(@Path("fileId") String fileId);

    /**
     * A null folderId drops the query parameter, since Retrofit omits null query values.
     */
    @GET("api/mydocuments/files-and-folders")
    Call<List<File>> findFilesAndFolders(@Query("folderId") String folderId);

    @GET("api/mydocuments")
    Call<List<File>> listFiles();

    @GET("api/mydocuments/files-and-folders")
    Call<List<File>> findAnnotatedFilesAndFolders(@Query("folderId") String folderId, @Query("annotated") String annotated);

    @POST("api/mydocuments/find")
    Call<FindMyFileResponse> find(@Body FindFileRequest findFileRequest);

    @POST("api/mydocuments/create-folder")
    Call<ResponseBody> createFolder(@Body CreateFolderRequest request);

    @PUT("api/mydocuments/move-files-into-folder")
    Call<List<File>> moveFilesToFolder(@Body MoveFilesIntoFolderRequest request);

    /**
     * Retrofit URL-encodes fileName into the query string rather than sending it in a body.
     */
    @PUT("api/mydocuments/{fileId}/rename")
    Call<RenameFileResponse> renameFile(@Path("fileId") String fileId, @Query("fileName") String fileName);

    @PUT("api/mydocuments/rename-folder")
    Call<ResponseBody> renameFolder(@Query("folderId") String folderId, @Query("folderName") String folderName);

    @Multipart
    @Headers({
            "CONNECT_TIMEOUT:1800",
            "READ_TIMEOUT:1800",
            "WRITE_TIMEOUT:1800"
    })
    @PATCH("api/mydocuments")
    Call<ResponseBody> updateFileInMyDocuments(@Part("folderId") RequestBody folderId, @Part MultipartBody.Part file);

    @Multipart
    @Headers({
            "CONNECT_TIMEOUT:1800",
            "READ_TIMEOUT:1800",
            "WRITE_TIMEOUT:1800"
    })
    @PATCH("api/mydocuments")
    Call<ResponseBody> updateFileInMyDocuments(@Part("folderId") RequestBody folderId, @Part MultipartBody.Part file, @Part("annotated") RequestBody annotated);

    @DELETE("api/mydocuments/delete-folder")
    Call<Void> deleteFolder(@Query("folderId") String folderId);


}
