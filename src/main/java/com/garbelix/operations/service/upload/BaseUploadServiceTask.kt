/*
 * Uploads a map of files through the upload service for three destinations: community, live chat
 * and TSH. Each method first asks the compat proxy for the user id and game id, then requests a
 * web SSO ticket and uploads from inside that callback. When no proxy is set, it logs an error and
 * uploads at once with empty user id, game id and ticket. Only the TSH path sends a non-empty
 * payload.
 */
package com.garbelix.operations.service.upload

import android.content.Context
import com.garbelix.operations.base.CompatProxyManager
import com.garbelix.operations.service.UploadFileService
import com.garbelix.operations.service.upload.bean.UploadFileInfoJ
import com.garbelix.util.LogUtils
import org.json.JSONObject

abstract class BaseUploadServiceTask(
        context: Context,
        uploadFileInfo: UploadFileInfoJ,
        uploadTaskStateListener: UploadStateTaskListener
) : BaseUploadTask(context, uploadFileInfo, uploadTaskStateListener) {


    /**
     * Two outcomes depending on whether a proxy is set; in both the result reaches the caller only
     * through listener, and nothing is uploaded if uploadFileService is null at the moment of
     * sending.
     */
    fun uploadFileForCommunity(files: HashMap<String, UploadFileInfoJ>, listener:UploadFileService.UploadFileResponseListener) {
        if (CompatProxyManager.sharedInstance().getProxy() != null) {
            // The user id and game id are read before the asynchronous ticket request, so the
            // callback uploads with the values current at call time.
            val userId = CompatProxyManager.sharedInstance().getProxy().getUserId()
            val gameId = CompatProxyManager.sharedInstance().getProxy().getGameId()
            // errorCode is only logged; the upload still goes ahead, with a null ticket sent as an
            // empty string.
            CompatProxyManager.sharedInstance().getProxy().getSSOTokenForWeb { errorCode, ticket ->
                LogUtils.i("BaseUploadTask", "errorCode:$errorCode")
                // Reading the property once into a local means the null check and the call use the
                // same reference.
                val service = uploadFileService
                if (service != null) {
                    service.uploadFileForCommunity(userId, gameId, ticket ?: "", files, "", listener)
                }
            }
        } else {
            LogUtils.e("BaseUploadTask", "CompactProxy is null.Please set Proxy!!")
            val service = uploadFileService
            if (service != null) {
                // Without a proxy, all three identity arguments and the payload are empty strings.
                service.uploadFileForCommunity("", "", "", files, "", listener)
            }
        }
    }

    /**
     * Same flow as uploadFileForCommunity, but sends through uploadFileForLiveChat, again with an
     * empty payload.
     */
    fun uploadFileForLiveChat(files: HashMap<String, UploadFileInfoJ>, listener:UploadFileService.UploadFileResponseListener) {
        if (CompatProxyManager.sharedInstance().getProxy() != null) {
            val userId = CompatProxyManager.sharedInstance().getProxy().getUserId()
            val gameId = CompatProxyManager.sharedInstance().getProxy().getGameId()
            CompatProxyManager.sharedInstance().getProxy().getSSOTokenForWeb { errorCode, ticket ->
                LogUtils.i("BaseUploadTask", "errorCode:$errorCode")
                val service = uploadFileService
                if (service != null) {
                    service.uploadFileForLiveChat(userId, gameId, ticket ?: "", files, "", listener)
                }
            }
        } else {
            LogUtils.e("BaseUploadTask", "CompactProxy is null.Please set Proxy!!")
            val service = uploadFileService
            if (service != null) {
                service.uploadFileForLiveChat("", "", "", files, "", listener)
            }
        }
    }

    fun uploadFileForTsh(files: HashMap<String, UploadFileInfoJ>, listener:UploadFileService.UploadFileResponseListener) {
        if (CompatProxyManager.sharedInstance().getProxy() != null) {
            val userId = CompatProxyManager.sharedInstance().getProxy().getUserId()
            val gameId = CompatProxyManager.sharedInstance().getProxy().getGameId()
            CompatProxyManager.sharedInstance().getProxy().getSSOTokenForWeb { errorCode, ticket ->
                LogUtils.i("BaseUploadTask", "errorCode:$errorCode")
                // The payload is a JSON object string with a single key, item_id, taken from this
                // task's uploadFileInfo when the ticket callback runs.
                val json = JSONObject()
                json.put("item_id", uploadFileInfo.itemId)
                val payload = json.toString()
                val service = uploadFileService
                if (service != null) {
                    service.uploadFileForTSH(
                            userId,
                            gameId,
                            ticket ?: "",
                            files,
                            payload,
                            listener,
                    )
                }
            }
        } else {
            LogUtils.e("BaseUploadTask", "CompactProxy is null.Please set Proxy!!")
            val service = uploadFileService
            if (service != null) {
                // Without a proxy, the TSH upload sends an empty payload, so item_id is not
                // included.
                service.uploadFileForTSH("", "", "", files, "", listener)
            }
        }
    }
}
