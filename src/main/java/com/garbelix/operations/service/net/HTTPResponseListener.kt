package com.garbelix.operations.service.net

/**
 * Answer of a form or upload request made with HTTPRequest; progress runs from 0 to 100.
 */
interface HTTPResponseListener {
    fun onProgress(progress: Float)

    fun onResponse(response: String)

    /**
     * Network or HTTP errors only. A server refusal still arrives through onResponse.
     */
    fun onFailure(e: Exception)
}
