package com.garbelix.operations.service.upload

import com.garbelix.sdk.error.GPCException

/**
 * Steps of one upload: start, progress, and exactly one of finished, failure or file exception.
 */
interface UploadStateTaskListener {
    fun onStart(task: UploadTask, progress: Float)

    fun onProgress(task: UploadTask, progress: Float)

    /**
     * originPath is the local path, not the server's answer, which task.result() holds.
     */
    fun onFinished(task: UploadTask, originPath: String)

    fun onFailure(task: UploadTask, ex: GPCException)

    /**
     * The file could not be sent at all; errorKey is a Constant.Error key.
     */
    fun onFileException(task: UploadTask, errorKey: String)
}
