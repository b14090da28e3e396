/*
 * Publishes the logged-in user's server-stored documents to the Android Storage Access Framework
 * as a single root. Files are listed and downloaded through Retrofit services. Listing queries
 * fetch a folder's contents and replace the shared files cache, which queryDocument and
 * queryRecentDocuments then read without further requests. The folderId field links the calls:
 * queryRoots clears it, queryChildDocuments sets it to the browsed folder, and later listing
 * fetches and createDocument uploads use it. openDocument returns the read end of a pipe at once,
 * while two chained asynchronous requests (a signed URL lookup, then the download) fill the write
 * end.
 */
package com.ralnozo.bondle.document;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;

import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.model.File;
import com.ralnozo.bondle.model.SignedUrlResponse;
import com.ralnozo.bondle.model.User;
import com.ralnozo.bondle.service.MyDocumentsService;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.service.UserService;
import com.ralnozo.bondle.utils.Constants;
import com.ralnozo.bondle.utils.Utils;
import com.google.common.io.ByteStreams;
import com.orhanobut.logger.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BondleCloudProvider extends DocumentsProvider {
    // Use these as the default columns to return information about a root if no specific
    // columns are requested in a query.
    private final static String[] DEFAULT_ROOT_PROJECTION = new String[]{
            Root.COLUMN_ROOT_ID,
            Root.COLUMN_MIME_TYPES,
            Root.COLUMN_FLAGS,
            Root.COLUMN_ICON,
            Root.COLUMN_TITLE,
            Root.COLUMN_SUMMARY,
            Root.COLUMN_DOCUMENT_ID,
            Root.COLUMN_AVAILABLE_BYTES};
    /**
     * Columns used when a document query passes a null projection. RowBuilder.add ignores columns
     * outside the cursor's projection, so the COLUMN_ICON values added elsewhere are dropped when
     * this default is used.
     */
    private final static String[] DEFAULT_DOCUMENT_PROJECTION = new String[]{
            Document.COLUMN_DOCUMENT_ID,
            Document.COLUMN_MIME_TYPE,
            Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_LAST_MODIFIED,
            Document.COLUMN_FLAGS,
            Document.COLUMN_SIZE};
    /**
     * Document id that getFileForDocId maps straight to the base cache directory instead of
     * splitting it on ':'.
     */
    private static final String ROOT = "mydocuments";
    /**
     * Serves as both the initial capacity of the recents queue and the most rows
     * queryRecentDocuments returns.
     */
    private static final int MAX_LAST_MODIFIED = 5;
    private static String[] resolveRootProjection(String[] projection) {
        return projection != null ? projection : DEFAULT_ROOT_PROJECTION;
    }
    private static String[] resolveDocumentProjection(String[] projection) {
        return projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION;
    }
    MyDocumentsService myDocumentsService;
    Context context;
    /**
     * Folder whose contents the next listing fetch requests and into which createDocument uploads;
     * null means the top level.
     */
    String folderId;
    UserService userService;
    /**
     * External cache directory. Local paths built by getFileForDocId and createDocument must
     * resolve inside it.
     */
    private java.io.File mBaseDir;
    /**
     * Last listing returned by the server. Each successful fetch replaces it, and queryDocument
     * and queryRecentDocuments search it.
     */
    private List<File> files;
    private User currentUser;

    @Override
    public boolean onCreate() {
        context = getContext();
        // This may be null when shared storage is unavailable; requireInBaseDir then falls back to
        // an empty path.
        mBaseDir = context.getExternalCacheDir();
        // Without a logged-in user no services are created here; the query methods create them on
        // demand once USER is set.
        if (BondleApp.USER != null) {
            myDocumentsService = RetrofitServiceFactory.getMyDocumentsService();
            userService = RetrofitServiceFactory.getUserService();
            // Both fetches are asynchronous, so onCreate returns before the cache fills. folderId
            // is still null, so the top-level listing is requested.
            fetchUserProfileAsync();
            updateFileListAsync();
        }
        return true;
    }

    @Override
    public synchronized Cursor queryRoots(String[] projection) {
        // Clearing the folder makes the blocking fetch below load the top-level listing rather
        // than the last browsed folder.
        folderId = null;
        MatrixCursor result = new MatrixCursor(resolveRootProjection(projection));
        if (BondleApp.USER == null) {
            // Probably user is not logged in, don't show bondle. Return empty list.
            return result;
        } else {
            // Services are recreated on every root query, which also covers an onCreate that ran
            // with no user and left them null.
            userService = RetrofitServiceFactory.getUserService();
            myDocumentsService = RetrofitServiceFactory.getMyDocumentsService();
            // Fetch profile and files from server.
            fetchUserProfile();
            // Both calls block the query thread. Failures are only logged, and the root row is
            // still returned.
            updateFileList();
        }

        final MatrixCursor.RowBuilder row = result.newRow();
        // These columns are required
        row.add(Root.COLUMN_ROOT_ID, BondleApp.USER.getMyDocumentId());
        row.add(Root.COLUMN_SUMMARY, BondleApp.USER.getEmail());
        // FLAG_SUPPORTS_CREATE lets pickers call createDocument on this root.
        row.add(Root.COLUMN_FLAGS, Root.FLAG_SUPPORTS_CREATE);
        row.add(Root.COLUMN_TITLE, getContext().getString(R.string.app_name));
        row.add(Root.COLUMN_DOCUMENT_ID, BondleApp.USER.getMyDocumentId());
        row.add(Root.COLUMN_MIME_TYPES, getChildMimeTypes());
        // Root COLUMN_AVAILABLE_BYTES is free space available to a client
        row.add(Root.COLUMN_AVAILABLE_BYTES, 1024 * 1024 * 1024);
        row.add(Root.COLUMN_ICON, R.mipmap.ic_launcher);
        return result;
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) {
        Logger.d("queryDocument: " + documentId);
        MatrixCursor result = new MatrixCursor(resolveDocumentProjection(projection));
        if (BondleApp.USER == null) {
            return result;
        }
        // The listing is fetched here only when no service exists yet; otherwise the lookup relies
        // on the cache from an earlier listing.
        if (myDocumentsService == null) {
            myDocumentsService = RetrofitServiceFactory.getMyDocumentsService();
            updateFileList();
        }
        // Records the queried id in the app-wide selection, as openDocument also does.
        BondleApp.SELECTED_FILE = documentId;
        // Matched case-insensitively. The root row is built directly rather than looked up in the
        // cached files.
        if (documentId.equalsIgnoreCase(BondleApp.USER.getMyDocumentId())) {
            // This is root document id.
            MatrixCursor.RowBuilder row = result.newRow();
            row.add(Document.COLUMN_DOCUMENT_ID, documentId);
            row.add(Document.COLUMN_DISPLAY_NAME, "My Documents");
            // The folder has no size, so the column is null.
            row.add(Document.COLUMN_SIZE, null);
            row.add(Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);
            row.add(Document.COLUMN_ICON, R.mipmap.ic_launcher);
        } else if (files != null) {
            // Other documents: files and folders.
            Iterator<File> iterator = files.iterator();
            // Linear scan of the cached listing. An id absent from the last fetched folder yields
            // an empty cursor, and each matching entry adds its own row.
            while (iterator.hasNext()) {
                File file = iterator.next();
                if (file.getId().equals(documentId)) {
                    includeFile(result, file);
                }
            }
        }
        return result;
    }

    @Override
    public synchronized Cursor queryChildDocuments(String parentDocumentId, String[] projection,
                                      String sortOrder) {
        Logger.d("queryChildDocuments, parentDocumentId: " + parentDocumentId +
                " sortOrder: " + sortOrder);
        // Saves the parent so that the fetch below, later fetches and createDocument uploads all
        // target this folder.
        folderId = parentDocumentId;
        Logger.d("ParentId: " + folderId);
        final MatrixCursor result = new MatrixCursor(resolveDocumentProjection(projection));
        if (BondleApp.USER == null) {
            return result;
        }
        if (myDocumentsService == null) {
            myDocumentsService = RetrofitServiceFactory.getMyDocumentsService();
        }
        // Blocking fetch. On failure it returns an empty list, giving an empty cursor, while the
        // files field keeps the previous listing.
        List<File> files = updateFileList();
        Iterator<File> iterator = files.iterator();
        while (iterator.hasNext()) {
            File file = iterator.next();
            includeFile(result, file);
        }
        return result;
    }

    @Override
    public ParcelFileDescriptor openDocument(final String documentId, final String mode,
                                             final CancellationSignal signal)
            throws FileNotFoundException {
        Logger.d("openDocument, mode: " + mode);
        // It's OK to do network operations in this method.
        try {
            // Element 0 is the read end handed to the client, and element 1 is the write end
            // filled by the callbacks. A reliable pipe lets closeWithError pass a failure message
            // to the reader.
            ParcelFileDescriptor[] fds = ParcelFileDescriptor.createReliablePipe();
            BondleApp.SELECTED_FILE = documentId;
            // Step one asks the server for a signed URL with the "VIEW_FILE" argument; the
            // download cannot start until this returns.
            Call<SignedUrlResponse> signedUrlCall = myDocumentsService.getSignedUrl(documentId, "VIEW_FILE");
            signedUrlCall.enqueue(new Callback<SignedUrlResponse>() {
                @Override
                public void onResponse(Call<SignedUrlResponse> call, Response<SignedUrlResponse> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // Step two downloads the bytes from the URL carried in the first
                            // response's body.
                            Call<ResponseBody> downloadFileCall = RetrofitServiceFactory.getFileService()
                                    .downloadFromSignedUrl(response.body().getResponse());
                            downloadFileCall.enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    if (response.isSuccessful()) {
                                        // file download was a success.
                                        Logger.d("server contacted and has file");
                                        // Closing fout at the end of this block closes the write
                                        // end normally, which the reader sees as end of file.
                                        try (
                                                InputStream fin = response.body().byteStream();
                                                ParcelFileDescriptor.AutoCloseOutputStream fout = new ParcelFileDescriptor.
                                                        AutoCloseOutputStream(fds[1])) {
                                            try {
                                                // Copies the whole body into the pipe, blocking
                                                // whenever the pipe's buffer is full until the
                                                // reader drains it.
                                                ByteStreams.copy(fin, fout);
                                            } catch (IOException ex) {
                                                // The pipe is closed with an error before
                                                // rethrowing, so the reader sees a failure rather
                                                // than a normal end after truncated data.
                                                closePipeWithError(fds[1], "Download interrupted");
                                                throw ex;
                                            }
                                        } catch (IOException ex) {
                                            Logger.e("unable to download file");
                                        }
                                    } else {
                                        Logger.d("server contact failed");
                                        // Each failure path closes the write end with a message;
                                        // otherwise the reader would wait on the pipe
                                        // indefinitely.
                                        closePipeWithError(fds[1], "Download failed");
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    closePipeWithError(fds[1], "Download failed");
                                    if (call.isCanceled()) {
                                        Logger.e("Download process was canceled");
                                    } else {
                                        Logger.e("Failed to download file");
                                    }
                                }
                            });
                            // From here on, a cancel from the client stops the download request.
                            if (signal != null) {
                                // Client can cancel the operation, so let's handle it.
                                signal.setOnCancelListener(downloadFileCall::cancel);
                            }
                        } else {
                            closePipeWithError(fds[1], "Signed URL request failed");
                        }
                    } else {
                        Logger.d("error in Download Signed Url process");
                        closePipeWithError(fds[1], "Signed URL request failed");
                    }
                }

                @Override
                public void onFailure(Call<SignedUrlResponse> call, Throwable t) {
                    closePipeWithError(fds[1], "Signed URL request failed");
                    if (call.isCanceled()) {
                        Logger.e("Download Signed Url process was canceled");
                    } else {
                        Logger.e("Failed to download Signed Urlle");
                    }
                }
            });
            // Registered right after enqueueing, so a cancel during the signed URL request stops
            // that request.
            if (signal != null) {
                // Client can cancel the operation, so let's handle it.
                signal.setOnCancelListener(signedUrlCall::cancel);
            }
            // Returned before either request completes; the client reads the data as it arrives.
            return fds[0];
        } catch (IOException e) {
            Logger.e("File not found");
            throw new FileNotFoundException("Failed to open document " + documentId +
                    " in mode " + mode);
        }
    }

    @Override
    public Cursor queryRecentDocuments(String rootId, String[] projection) {
        // Served from the cached listing only: rootId is not consulted and no request is made.
        final MatrixCursor result = new MatrixCursor(resolveDocumentProjection(projection));
        // Most recently modified first.
        final PriorityQueue<File> sortedFiles = new PriorityQueue<>(MAX_LAST_MODIFIED,
                (o1, o2) -> Long.compare(o2.getLastModifiedDate(), o1.getLastModifiedDate()));
        if (files != null) {
            sortedFiles.addAll(files);
        }
        int counter = 0;
        // Stops after five rows or when the queue empties, so a cache of fewer than five files
        // gives that many rows.
        while (counter < MAX_LAST_MODIFIED && !sortedFiles.isEmpty()) {
            includeFile(result, sortedFiles.remove());
            ++counter;
        }
        return result;
    }

    @Override
    public String createDocument(String documentId, String mimeType, String displayName)
            throws FileNotFoundException {
        String createDocumentUrl = null;
        String fileName = null;
        MediaType fileMime = null;
        RequestBody requestFile = null;
        // Resolves the parent id to a directory under the cache dir. This throws if an id other
        // than ROOT has no ':' separator or if the path does not exist.
        java.io.File parent = getFileForDocId(documentId);
        java.io.File file = new java.io.File(parent.getPath(), displayName);
        // The child is checked again because displayName could contain segments such as ".." that
        // leave the base directory.
        requireInBaseDir(file, documentId);
        // If the file does not exist locally, an empty body is sent under displayName.
        if (file.exists()) {
            fileName = file.getName();
            fileMime = Utils.getMediaType(fileName);
            // For an existing local file, its contents are uploaded with a media type derived from
            // its name.
            requestFile = RequestBody.create(file, fileMime);
        } else {
            fileName = displayName;
            fileMime = Utils.getMediaType(fileName);
            requestFile = RequestBody.create(new byte[0], fileMime);
        }
        // Sent as a multipart part named "file".
        MultipartBody.Part filePart = MultipartBody
                .Part
                .createFormData("file", fileName, requestFile);
        // Stays null when no folder has been browsed since queryRoots, so no folder value is
        // built.
        RequestBody folderRequestBody = null;
        // The upload goes to the folder last browsed in queryChildDocuments.
        if (folderId != null) {
            folderRequestBody = RequestBody.create(folderId, Constants.PLAIN_TEXT_TYPE);
        }
        Call<ResponseBody> call = myDocumentsService
                .addFileInMyDocuments(folderRequestBody, filePart);
        try {
            // A blocking call. Its result is null when the response has no body. Otherwise the
            // body text is returned as the new document id.
            Response<ResponseBody> response = call.execute();
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                // Retrofit's body() is null for a non-2xx response, so a server error also returns
                // null rather than throwing.
                createDocumentUrl = responseBody.string();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new FileNotFoundException("Failed to create document " + displayName);
        }
        return createDocumentUrl;
    }

    private void fetchUserProfile() {
        try {
            // Blocking call. A failed or unsuccessful request leaves currentUser unchanged.
            Response<User> responeUser = userService.getUserProfile().execute();
            if (responeUser.isSuccessful()) {
                currentUser = responeUser.body();
            } else {
                Logger.e("Unable to fetch user profile");
            }
        } catch (IOException e) {
            Logger.e("Unable to fetch user profile");
        }
    }


    private void fetchUserProfileAsync() {
        // Same request as fetchUserProfile, but currentUser is set only when the callback runs.
        Call<User> userCall = userService.getUserProfile();
        userCall.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.isSuccessful()) {
                    currentUser = response.body();
                } else {
                    Logger.e("Unable to fetch user profile");
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Logger.e("Failed to request for user profile");
            }
        });
    }

    /**
     * Returns the fetched list on success and an empty list otherwise. Only a success replaces the
     * files cache, so a failed refresh keeps serving the previous folder's entries.
     */
    private List<File> updateFileList() {
        List<File> fileList = new ArrayList<>();
        try {
            Response<List<File>> responseListFiles =
                    myDocumentsService.findFilesAndFolders(folderId).execute();
            if (responseListFiles.isSuccessful()) {
                fileList = responseListFiles.body();
                Logger.d("Files count from server: " + responseListFiles.body().size());
                files = fileList;
            } else {
                Logger.e("Unable to fetch user files");
            }
        } catch (IOException e) {
            Logger.e("Unable to fetch user files");
        }
        return fileList;
    }

    private void updateFileListAsync() {
        // Reads folderId when the call is built, so a later change of folder does not redirect
        // this request.
        Call<List<File>> fileListCall = myDocumentsService.findFilesAndFolders(folderId);
        fileListCall.enqueue(new Callback<List<File>>() {
            @Override
            public void onResponse(Call<List<File>> call, Response<List<File>> response) {
                if (response.isSuccessful()) {
                    files = response.body();
                } else {
                    Logger.e("Failed to fetch list of files");
                }
            }

            @Override
            public void onFailure(Call<List<File>> call, Throwable t) {
                Logger.e("Failed to fetch list of files in my documents.");
            }
        });
    }

    /**
     * Maps an id of the form prefix:path to mBaseDir/path; for example, "x:a/b.txt" becomes
     * mBaseDir/a/b.txt. ROOT maps to mBaseDir itself.
     */
    private java.io.File getFileForDocId(String documentId) throws FileNotFoundException {
        java.io.File target = mBaseDir;
        if (documentId.equals(ROOT)) {
            return target;
        }
        // Searching from index 1 means a ':' at position 0 is not taken as the separator. For
        // example, ":a:b" splits at index 2 and yields "b".
        final int splitIndex = documentId.indexOf(':', 1);
        if (splitIndex < 0) {
            throw new FileNotFoundException("Missing root for " + documentId);
        }
        final String path = documentId.substring(splitIndex + 1);
        target = new java.io.File(target, path);
        requireInBaseDir(target, documentId);
        // Existence is checked only after containment, so a path outside the base always fails as
        // invalid, even if it exists.
        if (!target.exists()) {
            throw new FileNotFoundException("Missing file for " + documentId + " at " + target);
        }
        return target;
    }

    /**
     * Throws unless the target's canonical path equals the base directory or lies beneath it.
     * Canonical forms resolve ".." and symbolic links before the comparison.
     */
    private void requireInBaseDir(java.io.File target, String documentId)
            throws FileNotFoundException {
        try {
            java.io.File base = (mBaseDir != null ? mBaseDir : new java.io.File(""))
                    .getCanonicalFile();
            java.io.File canonical = target.getCanonicalFile();
            String basePath = base.getPath();
            // Appending a separator stops a sibling such as /cache2 from passing the prefix test
            // for /cache.
            String prefix = basePath.endsWith(java.io.File.separator)
                    ? basePath : basePath + java.io.File.separator;
            if (!canonical.equals(base) && !canonical.getPath().startsWith(prefix)) {
                throw new FileNotFoundException("Invalid path for " + documentId);
            }
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            // Failure to canonicalise either path is treated as an invalid path.
            throw new FileNotFoundException("Invalid path for " + documentId);
        }
    }

    /**
     * Closes one end of the pipe with a message that the reading side receives as an error; a
     * failure to close is only logged.
     */
    private static void closePipeWithError(ParcelFileDescriptor fd, String message) {
        try {
            fd.closeWithError(message);
        } catch (IOException e) {
            Logger.e("Unable to close pipe");
        }
    }

    /**
     * Get a string of MIME types separated by newlines.
     *
     * @return A string of all MIME types
     */
    private String getChildMimeTypes() {
        // A HashSet, so the order of types in the result is not fixed. Each type, including the
        // last, is followed by a newline.
        Set<String> mimeTypes = new HashSet<>();
        mimeTypes.add("image/*");
        mimeTypes.add("text/*");
        mimeTypes.add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        // Flatten the list into a string and insert newlines between the MIME type strings.
        final StringBuilder mimeTypesString = new StringBuilder();
        for (String mimeType : mimeTypes) {
            mimeTypesString.append(mimeType).append("\n");
        }
        return mimeTypesString.toString();
    }

    /**
     * Adds a file to a cursor
     *
     * @param cursor The cursor
     * @param file   The file to add
     */
    private void includeFile(MatrixCursor cursor, File file) {
        final String displayName = file.getName();
        final String mimeType = file.getType();
        Logger.d("Adding file: " + displayName);
        // Add a row to the cursor
        int flags = 0;
        // Thumbnail support depends only on the MIME type prefix, so the flag is set even when
        // isFolder is true.
        if (mimeType.startsWith("image/")) {
            // Allow the image to be represented by a thumbnail rather than an icon
            flags |= Document.FLAG_SUPPORTS_THUMBNAIL;
        }
        final MatrixCursor.RowBuilder row = cursor.newRow();
        // These columns are required
        row.add(Document.COLUMN_DOCUMENT_ID, file.getId());
        row.add(Document.COLUMN_DISPLAY_NAME, displayName);
        row.add(Document.COLUMN_SIZE, file.getSize());
        // Folders are reported with the directory MIME type whatever their stored type, which
        // makes pickers browse them through queryChildDocuments.
        if (file.isFolder()) {
            row.add(Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);
        } else {
            row.add(Document.COLUMN_MIME_TYPE, mimeType);
        }
        row.add(Document.COLUMN_LAST_MODIFIED, file.getLastModifiedDate());
        row.add(Document.COLUMN_FLAGS, flags);
        // COLUMN_ICON is the resource ID of a small icon.
        if (file.isFolder()) {
            row.add(Document.COLUMN_ICON, R.drawable.ic_folder);
        } else {
            // Files get an icon resource that Utils.getFileIcon chooses from the file's extension.
            row.add(Document.COLUMN_ICON, Utils.getFileIcon(file.getExtension()));
        }
    }
}
