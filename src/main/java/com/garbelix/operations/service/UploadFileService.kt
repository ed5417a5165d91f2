/*
 * Each call builds one form from the caller's ids, token, payload and usage, then takes one of two
 * paths. If any file is a video, only the first video is posted to the parts endpoint. Otherwise
 * every file goes into one multipart post with a KB size limit. Both paths end in handleResponse,
 * which splits the server body into success or a business error, while transport failures become
 * ERROR_NETWORK. One HTTPRequest is reused for every call, so cancel() acts on that same request.
 */
package com.garbelix.operations.service

import android.content.Context
import android.net.Uri
import com.garbelix.operations.base.JavaScriptHandlerImpl
import com.garbelix.operations.helper.GeneralResponse
import com.garbelix.operations.service.net.HTTPRequest
import com.garbelix.operations.service.net.HTTPResponseForFilePartsUploadListener
import com.garbelix.operations.service.net.HTTPResponseForFileUploadListener
import com.garbelix.operations.service.net.MultipartFormDataFile
import com.garbelix.operations.service.upload.bean.UploadFileInfoJ
import com.garbelix.operations.utils.generateWebUA
import com.garbelix.operations.utils.multipartUploadUploadResource
import com.garbelix.operations.utils.uploadResource
import com.garbelix.sdk.error.GPCException
import com.garbelix.util.LogUtils
import java.io.File

/**
 * Sends picked files to the storage service for a web module: images as one multipart request
 * (recompressed under the size limit), a video in 5 MiB parts. The usage field tells the storage
 * which module the files belong to.
 */
class UploadFileService(private val context: Context) {

    companion object {
        private const val TAG = "UploadFileService"

        /**
         * The storage could not be reached or answered with an HTTP error.
         */
        const val ERROR_NETWORK = "710301"

        /**
         * The storage refused the file; its code is the underlying error.
         */
        const val ERROR_BUSINESS = "710302"
    }

    interface UploadFileResponseListener {
        fun onProgress(progress: Float)

        fun onSuccess(result: String)

        fun onFailure(exception: GPCException)

        fun onFileException(errorKey: String)
    }

    private val request = HTTPRequest()

    /**
     * The three entry points differ only in the usage value ("community", "livechat", "tsh")
     * passed to upload().
     */
    fun uploadFileForCommunity(userId: String, gameId: String, ticket: String, files: HashMap<String, UploadFileInfoJ>,
                               payload: String, listener: UploadFileResponseListener) {
        upload("community", userId, gameId, ticket, files, payload, listener)
    }

    fun uploadFileForLiveChat(userId: String, gameId: String, ticket: String, files: HashMap<String, UploadFileInfoJ>,
                              payload: String, listener: UploadFileResponseListener) {
        upload("livechat", userId, gameId, ticket, files, payload, listener)
    }

    fun uploadFileForTSH(userId: String, gameId: String, ticket: String, files: HashMap<String, UploadFileInfoJ>,
                         payload: String, listener: UploadFileResponseListener) {
        upload("tsh", userId, gameId, ticket, files, payload, listener)
    }

    /**
     * Any exception from the request's cancel is logged and swallowed, so cancelling never throws
     * to the caller.
     */
    fun cancel() {
        try {
            request.cancel()
        } catch (e: Exception) {
            LogUtils.e(TAG, "cancel", e)
        }
    }

    private fun upload(usage: String, userId: String, gameId: String, ticket: String, files: HashMap<String, UploadFileInfoJ>,
                       payload: String, listener: UploadFileResponseListener) {
        val params = hashMapOf(
            "user_id" to userId,
            "game_id" to gameId,
            "sso_token" to ticket,
            "usage" to usage,
            "payload" to payload
        )
        // The upload token is taken from the first file only. If that file has none, or files is
        // empty, the parameter is left out.
        files.values.firstOrNull()?.uploadToken?.let { params["upload_token"] = it }
        // The web-style user agent is built from the system http.agent property, which can be
        // null.
        request.setUserAgent(generateWebUA(context, System.getProperty("http.agent"), null))

        // Only the first video found is sent on this path; the other files in the map, videos or
        // images, are not posted.
        val video = files.values.firstOrNull { it.isVideo() }
        if (video != null) {
            LogUtils.d(TAG, "upload video in parts: ${video.photoModel.absoluteFileSystemPath}")
            request.post(context, multipartUploadUploadResource(), null, params, toFormDataFile(video),
                object : HTTPResponseForFilePartsUploadListener {
                    override fun onPartFinish(index: Int, total: Int) {
                        // index is zero-based, so with total 4, part 0 reports 25 and part 3
                        // reports 100.
                        listener.onProgress((index + 1) * 100f / total)
                    }

                    override fun onResponse(response: String) {
                        handleResponse(response, listener)
                    }

                    override fun onFailure(e: Exception) {
                        LogUtils.e(TAG, "video upload failed", e)
                        listener.onFailure(GPCException.exception(ERROR_NETWORK))
                    }
                })
            // Returning here keeps the image path below from posting the same files again.
            return
        }

        // The size limit is in KB; without one the SDK's own picture limit applies.
        val maxSize = files.values.map { it.maxUploadSize }.firstOrNull { it > 0 }
            ?: (JavaScriptHandlerImpl.MAX_PIC_SIZE / 1024).toLong()
        val formFiles = HashMap<String, MultipartFormDataFile>()
        // Form field names are the map keys, so each file keeps the key the caller gave it.
        for ((key, info) in files) {
            formFiles[key] = toFormDataFile(info)
        }
        // maxSize is the first positive per-file limit in KB. For example, limits 0, 2048 and 1024
        // give 2048, and all zeros fall back to MAX_PIC_SIZE / 1024.
        request.post(context, uploadResource(), null, params, formFiles, maxSize, object : HTTPResponseForFileUploadListener {
            override fun onFileException(errorKey: String) {
                listener.onFileException(errorKey)
            }

            override fun onProgress(progress: Float) {
                listener.onProgress(progress)
            }

            override fun onResponse(response: String) {
                handleResponse(response, listener)
            }

            override fun onFailure(e: Exception) {
                LogUtils.e(TAG, "upload failed", e)
                listener.onFailure(GPCException.exception(ERROR_NETWORK))
            }
        })
    }

    private fun handleResponse(response: String, listener: UploadFileResponseListener) {
        // Success is decided by GeneralResponse alone, and the raw body is passed on rather than a
        // parsed form.
        val generalResponse = GeneralResponse.generator(response)
        if (generalResponse.isSuccess()) {
            listener.onSuccess(response)
        } else {
            // The server's own error becomes the underlying exception of ERROR_BUSINESS, so
            // callers get one fixed code and can still read the cause.
            listener.onFailure(GPCException.exception(ERROR_BUSINESS).underlyingException(generalResponse.createException()))
        }
    }

    private fun toFormDataFile(info: UploadFileInfoJ): MultipartFormDataFile {
        val photo = info.photoModel
        val path = photo.absoluteFileSystemPath
        // A non-empty uri string is preferred; otherwise the uri is built from the file path.
        val uri = if (!photo.uri.isNullOrEmpty()) Uri.parse(photo.uri) else Uri.fromFile(File(path ?: ""))
        // A recorded size of 0 or less is replaced by the length on disk, which File.length()
        // gives as 0 for a missing file.
        val size = if (photo.size > 0) photo.size else File(path ?: "").length()
        // Without a name, the last path segment is used, so /sdcard/a/b.jpg gives b.jpg; with no
        // path either, the name is "file".
        return MultipartFormDataFile(photo.name ?: File(path ?: "file").name, size, path, uri)
    }
}
