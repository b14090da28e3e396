/*
 * Downloads a file from a signed URL into the app's external cache directory as a WorkManager
 * task. doWork checks the "signed_url" and "file_name" input keys, then downloadFileFromSignedUrl
 * makes a blocking Retrofit call, confirms the target path stays inside the cache directory, and
 * streams the body to disk. Every failure becomes Result.failure carrying an "error" string in the
 * output data. parseError builds that string from the server's error body.
 */
package com.ralnozo.bondle.document

import android.content.Context
import android.text.TextUtils
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.ralnozo.bondle.R
import com.ralnozo.bondle.model.ErrorResponse
import com.ralnozo.bondle.service.RetrofitServiceFactory
import com.ralnozo.bondle.utils.Utils
import com.google.common.io.ByteStreams
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import okhttp3.ResponseBody

class DownloadFileWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {
    /**
     * Runs on WorkManager's background thread, which is why the call below can block. If either
     * input key is missing, the worker fails with "Invalid Data" and no request is made.
     */
    public override fun doWork(): Result {
        val signedUrl = inputData.getString("signed_url")
        val fileName = inputData.getString("file_name")
        return if (signedUrl != null && fileName != null) {
            downloadFileFromSignedUrl(signedUrl, fileName)
        } else {
            val output: Data = Data.Builder()
                .putString("error", "Invalid Data")
                .build()
            Result.failure(output)
        }
    }

    private fun downloadFileFromSignedUrl(signedUrl: String, fileName: String): Result {
        try {
            val call = RetrofitServiceFactory.getFileService()
                .downloadFromSignedUrl(signedUrl)
            // This blocks until the response arrives. Any exception from here on, including the
            // NullPointerException from a null body below, reaches the outer catch.
            val response = call.execute()
            if (response.isSuccessful) {
                val cacheDir = applicationContext.getExternalCacheDir()
                val localFile = File(cacheDir, fileName)
                // The file name comes from the input data, so it is checked after canonical
                // resolution. For example, with the cache at /a/cache, the name "../x" resolves to
                // /a/x and is rejected.
                if (!isInsideDir(cacheDir, localFile)) {
                    val output: Data = Data.Builder()
                        .putString("error", "Invalid Data")
                        .build()
                    return Result.failure(output)
                }
                try {
                    // use closes both streams even when the copy throws. A partly written file may
                    // remain in the cache on failure.
                    response.body()!!.byteStream().use({ inputStream ->
                        FileOutputStream(localFile).use({ outputStream ->
                            ByteStreams.copy(inputStream, outputStream)
                        })
                    })
                    return Result.success()
                } catch (e: IOException) {
                    val output: Data = Data.Builder()
                        .putString("error",
                            applicationContext.getString(R.string.error_downaloding_data_to_file) + e.message)
                        .build()
                    return Result.failure(output)
                }
            } else {
                try {
                    val output: Data = Data.Builder()
                        .putString("error", parseError(response.errorBody()))
                        .build()
                    return Result.failure(output)
                } catch (e: IOException) {
                    val output: Data = Data.Builder()
                        .putString("error",
                            applicationContext.getString(R.string.error_downlaoding_document) + e.message)
                        .build()
                    return Result.failure(output)
                }
            }
        } catch (e: Exception) {
            // Catches anything not handled above, such as failures while building or executing the
            // call.
            val output: Data = Data.Builder()
                .putString("error",
                    applicationContext.getString(R.string.failure_downlaoding_document) + e.message)
                .build()
            return Result.failure(output)
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks before the comparison. The trailing separator
     * stops /a/cache2/f from passing as inside /a/cache. A null base falls back to File(""), which
     * resolves to the working directory. A target equal to the base itself fails, because it lacks
     * the separator.
     */
    private fun isInsideDir(baseDir: File?, file: File): Boolean {
        val basePath = (baseDir ?: File("")).canonicalFile.path
        val targetPath = file.canonicalFile.path
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return targetPath.startsWith(prefix)
    }

    /**
     * Always returns the error_ string, sometimes followed by detail. For example, a body of
     * {"message":"Quota exceeded"} gives error_ + "Quota exceeded". An empty message falls back to
     * the raw body text. A null body, or a message mentioning "blacklist", gives error_ alone.
     */
    private fun parseError(errorBody: ResponseBody?): String? {
        if (errorBody != null) {
            var error: String? = null
            try {
                error = errorBody.string()
                var message =
                    Utils.GSON_WITH_DATE_AS_LONG.fromJson(error, ErrorResponse::class.java).message
                if (TextUtils.isEmpty(message)) {
                    message = error;
                }

                // Blacklist errors fall through to the generic message
                if (!message!!.contains("blacklist")) {
                    return applicationContext.getString(R.string.error_) + (if (TextUtils.isEmpty(
                            message)
                    ) error else message)
                }
            } catch (e: Exception) {
                // Parse failures use the raw body text when there is any.
                if (!TextUtils.isEmpty(error) && !error!!.contains("blacklist")) {
                    return applicationContext.getString(R.string.error_) + error
                }
            }
        }
        return applicationContext.getString(R.string.error_)
    }
}
