package com.garbelix.operations.service.net

/**
 * A multipart upload's answer; a file that cannot be sent (e.g. an image that stays over the size
 * limit, "37926") is reported by its error key instead.
 */
interface HTTPResponseForFileUploadListener : HTTPResponseListener {
    /**
     * Replaces onResponse and onFailure for that request; errorKey is a Constant.Error key.
     */
    fun onFileException(errorKey: String)
}
