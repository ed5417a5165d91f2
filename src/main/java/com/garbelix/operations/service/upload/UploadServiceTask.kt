package com.garbelix.operations.service.upload

import android.content.Context
import com.garbelix.operations.service.upload.bean.UploadFileInfoJ

/**
 * Uploads to the storage of the module the page belongs to: live chat and community pages have
 * their own usage, every other page (the ticket service) uploads as a ticket attachment.
 */
class UploadServiceTask(
    context: Context,
    uploadFileInfo: UploadFileInfoJ,
    uploadTaskStateListener: UploadStateTaskListener
) : BaseUploadServiceTask(context, uploadFileInfo, uploadTaskStateListener) {

    override fun upload() {
        // The single file always goes under the form field upload_filename.
        val files = hashMapOf("upload_filename" to uploadFileInfo)
        // Module names are not the usage strings: game_community uploads as community, and any
        // other or null module goes to uploadFileForTsh.
        when (uploadFileInfo.moduleName) {
            "livechat" -> uploadFileForLiveChat(files, createResponseListener())
            "game_community" -> uploadFileForCommunity(files, createResponseListener())
            else -> uploadFileForTsh(files, createResponseListener())
        }
    }
}
