package com.garbelix.operations.service.net

/**
 * The server's answer to one part: its index and whether all parts have arrived.
 */
class Chunk {
    /**
     * All fields are null until the server's answer fills them in.
     */
    var index: Int? = null
    var message: String? = null
    var chunksDone: Boolean? = null
}
