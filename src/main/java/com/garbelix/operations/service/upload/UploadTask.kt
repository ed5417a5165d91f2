package com.garbelix.operations.service.upload

/**
 * What the page hears about one upload: its item, its id, its progress (0-100) and, once done,
 * the server's answer.
 */
interface UploadTask {
    fun itemId(): String

    /**
     * The page's upload id, also the key for cancelling.
     */
    fun id(): String

    fun progress(): Float

    fun result(): String
}
