package com.garbelix.operations.service.net

/**
 * A file sent in parts: each accepted part is reported, the last one with the server's answer.
 */
interface HTTPResponseForFilePartsUploadListener {
    /**
     * index counts from 0 and total is the number of parts.
     */
    fun onPartFinish(index: Int, total: Int)

    fun onResponse(response: String)

    fun onFailure(e: Exception)
}
