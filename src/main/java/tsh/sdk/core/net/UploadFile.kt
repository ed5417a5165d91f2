package tsh.sdk.core.net

/**
 * A file part of a multipart upload: its name, and where to read it (a path, else a content uri).
 */
interface UploadFile {
    /**
     * Each may return null. A part needs a path or a uri to be read.
     */
    fun fileName(): String?
    fun filePath(): String?
    fun uri(): String?
}
