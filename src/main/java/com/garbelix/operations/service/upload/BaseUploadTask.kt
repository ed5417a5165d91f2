/*
 * run() is the Runnable entry. It reports a start, rejects unreadable files and videos over their
 * KB limit, then hands off to the subclass's upload(). Subclasses pass createResponseListener() to
 * the service, and that listener copies progress and result into state before forwarding each
 * answer to the task listener. cancel() and every callback share uploadFileService as the sign
 * that the task is still alive.
 */
package com.garbelix.operations.service.upload

import android.content.Context
import android.net.Uri
import com.garbelix.operations.service.UploadFileService
import com.garbelix.operations.service.upload.bean.UploadFileInfoJ
import com.garbelix.operations.utils.Constant
import com.garbelix.sdk.error.GPCException
import com.garbelix.util.LogUtils
import java.io.File

/**
 * One file's upload: checks the file, runs upload() and turns the service's answers into the
 * task listener's steps. Once cancelled the task has no service, so nothing more is sent or
 * reported.
 */
abstract class BaseUploadTask(
    val context: Context,
    val uploadFileInfo: UploadFileInfoJ,
    val uploadTaskStateListener: UploadStateTaskListener
) : UploadTask, Runnable {

    companion object {
        private const val TAG = "BaseUploadTask"
    }

    @Volatile
    var uploadFileService: UploadFileService? = UploadFileService(context)

    @Volatile
    var state = TaskState(
        id = uploadFileInfo.uploadId ?: "",
        itemId = uploadFileInfo.itemId ?: "",
        tid = uploadFileInfo.uploadId ?: "",
        progress = 0f,
        isComplete = false,
        result = "",
        path = uploadFileInfo.photoModel.absoluteFileSystemPath ?: ""
    )

    override fun itemId(): String = state.itemId

    override fun id(): String = state.id

    override fun progress(): Float = state.progress

    override fun result(): String = state.result

    abstract fun upload()

    override fun run() {
        // Start is reported before any check, so a listener sees onStart even for a file that is
        // then rejected.
        uploadTaskStateListener.onStart(this, 0f)
        if (!isReadable()) {
            LogUtils.e(TAG, "file not found: $state")
            uploadTaskStateListener.onFileException(this, Constant.Error.FILE_NOT_FOUND)
            return
        }
        val limitKb = uploadFileInfo.maxUploadSize
        // Only videos with a positive limit are checked here. With a 1024 KB limit, a
        // 1,049,600-byte file gives 1049600 / 1024 = 1025 > 1024 and is rejected. Integer division
        // rounds down, so 1,049,599 bytes gives 1024 and passes.
        if (uploadFileInfo.isVideo() && limitKb > 0 && fileSize() / 1024 > limitKb) {
            uploadTaskStateListener.onFileException(this, Constant.Error.FILE_TOO_LARGE)
            return
        }
        upload()
    }

    fun cancel() {
        // The field is cleared before the service is cancelled, so callbacks fired during the
        // cancel already see null and are dropped.
        val service = uploadFileService
        uploadFileService = null
        service?.cancel()
    }

    private fun isReadable(): Boolean {
        val path = uploadFileInfo.photoModel.absoluteFileSystemPath
        // The path is tried first; the uri is the fallback when the path is missing, empty or
        // unreadable.
        if (!path.isNullOrEmpty() && File(path).canRead()) {
            return true
        }
        val uri = uploadFileInfo.photoModel.uri ?: return false
        return try {
            // Opening and closing a stream shows the uri can be read; a null stream or any
            // exception counts as unreadable.
            context.contentResolver.openInputStream(Uri.parse(uri))?.use { true } ?: false
        } catch (e: Exception) {
            false
        }
    }

    private fun fileSize(): Long {
        val size = uploadFileInfo.photoModel.size
        // Falls back to the length on disk when the recorded size is not positive. A missing path
        // gives 0, which never exceeds a positive limit.
        return if (size > 0) size else File(uploadFileInfo.photoModel.absoluteFileSystemPath ?: "").length()
    }

    /**
     * Answers arriving after a cancel are dropped.
     */
    fun createResponseListener(): UploadFileService.UploadFileResponseListener {
        return object : UploadFileService.UploadFileResponseListener {
            override fun onProgress(progress: Float) {
                if (uploadFileService == null) return
                // State is updated before the listener is told, so progress() read inside the
                // callback already shows the new value.
                state = state.copy(progress = progress)
                uploadTaskStateListener.onProgress(this@BaseUploadTask, progress)
            }

            override fun onSuccess(result: String) {
                if (uploadFileService == null) return
                // Success forces progress to 100 and stores the raw server answer as the result.
                state = state.copy(progress = 100f, isComplete = true, result = result)
                uploadTaskStateListener.onFinished(this@BaseUploadTask, state.path)
            }

            override fun onFailure(exception: GPCException) {
                if (uploadFileService == null) return
                // A failure leaves state unchanged, so progress() keeps the last reported value.
                uploadTaskStateListener.onFailure(this@BaseUploadTask, exception)
            }

            override fun onFileException(errorKey: String) {
                if (uploadFileService == null) return
                uploadTaskStateListener.onFileException(this@BaseUploadTask, errorKey)
            }
        }
    }
}
