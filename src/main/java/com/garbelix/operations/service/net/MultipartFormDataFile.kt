package com.garbelix.operations.service.net

import android.net.Uri

/**
 * A file of a multipart request: read through uri when it is a content uri, else from the path.
 */
class MultipartFormDataFile(
    var name: String?,
    var size: Long,
    var absolutePath: String?,
    var uri: Uri?
)
