package tsh.sdk.core.net

/**
 * Progress (0 to 100) and the outcome of one TSHHttpRequest.
 */
interface ResponseListener {
    /**
     * For example, 50.0 means half done.
     */
    fun onProgress(progress: Float)
    /**
     * The response body as raw bytes; the caller decodes it.
     */
    fun onSuccess(data: ByteArray)
    fun onError(e: Exception)
}
