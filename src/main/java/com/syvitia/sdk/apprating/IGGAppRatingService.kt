/*
 * Sends app-rating requests through IGGService and turns their results into IGGException values
 * for callers. feedback signs a parameter map and posts it, while requestDistributorAppStore does
 * a GET and builds an IGGDistributorAppStore from the reply. Both callbacks take the same path: a
 * transport error is mapped by its code; otherwise error.code in the JSON body decides between
 * success (0) and a mapped failure; a body that cannot be parsed becomes a remote-data error with
 * code "20". Each request has its own mapping method, and both use the same code table.
 */
package com.syvitia.sdk.apprating

import android.text.TextUtils
import android.util.Log
import com.syvitia.sdk.IGGURLHelper
import com.syvitia.sdk.apprating.error.IGGAppRatingErrorCode
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.service.request.IGGService
import com.syvitia.util.HttpParamsSigner
import org.json.JSONException
import org.json.JSONObject

class IGGAppRatingService {

    interface IGGAppRatingServiceListener {
        fun onResponse(exception: IGGException, appStore: IGGDistributorAppStore?)
    }

    /**
     * Throws RuntimeException before any network work if gid, IGGId, type or content is empty;
     * score is not range-checked here. The listener is answered later from IGGService's callback,
     * not before this method returns.
     */
    fun feedback(gid: String, IGGId: String, score: Int,
                 type: String, content: String, listener: IGGFeedbackResultListener) {
        if (TextUtils.isEmpty(gid)
            || TextUtils.isEmpty(IGGId)
            || TextUtils.isEmpty(type)
            || TextUtils.isEmpty(content)) {
            throw RuntimeException("Necessary parameters cannot be empty!")
        }
        val timestamp = System.currentTimeMillis().toString()
        // the first 10 digits are the timestamp in seconds
        val replacePos = 10
        val params = hashMapOf<String, String>(
            "game_id" to gid,
            "iggid" to IGGId,
            "content" to content,
            "star" to score.toString(),
            "timestamp" to timestamp.substring(0, replacePos),
            "type_id" to type
        )
        // The sign is computed from the six entries as they stand at this point and only then
        // added, so it is not part of its own input; any entry added after this line would not be
        // covered by it.
        params["sign"] = HttpParamsSigner().signByOrderAsc(params)
        val service = IGGService()
        val url = IGGURLHelper.getAppRatingFeedbackAPI()

        service.postRequest(url, params, FeedbackHeaderDelegate.instance, object : IGGService.GeneralRequestListener {
            override fun onGeneralRequestFinished(error: IGGException?, posterId: Int?, responseString: String?) {
                // error is treated as non-null, and when it has occurred its code must be a
                // numeric string, because code!!.toInt() throws otherwise.
                if (error!!.isOccurred()) {
                    listener.onComplete(this@IGGAppRatingService.exceptionForFeedback(error.code!!.toInt()))
                    return
                } else {
                    try {
                        Log.i(TAG, "responseString:$responseString")
                        val jsonResponseString = JSONObject(responseString)
                        val resultJson = jsonResponseString.getJSONObject("error")
                        // Only 0 counts as accepted; any other server code goes through
                        // exceptionForFeedback.
                        if (resultJson.getInt("code") == 0) {
                            listener.onComplete(IGGException.noneException())
                        } else {
                            listener.onComplete(this@IGGAppRatingService.exceptionForFeedback(resultJson.getInt("code")))
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // A body without the expected error.code shape reaches the listener as a
                        // remote-data failure and is not rethrown.
                        listener.onComplete(IGGException.exception(IGGAppRatingErrorCode.FEEDBACK_ERROR_FOR_REMOTE_DATA, "20"))
                    }

                }
            }
        })
    }

    /**
     * Maps a transport or server code to a feedback error and keeps the raw code as the underlying
     * exception: 4000 and 6000 give network error "32", 5000 and 5001 give remote-data error "20",
     * and anything else gives unknown error "10". E.g. 5001 becomes FEEDBACK_ERROR_FOR_REMOTE_DATA
     * with underlying "5001".
     */
    fun exceptionForFeedback(errorCode: Int): IGGException {
        val error = IGGException.exception("" + errorCode.toString())
        return when (errorCode) {
            6000, 4000 -> IGGException.exception(IGGAppRatingErrorCode.FEEDBACK_ERROR_FOR_SYSTEM_NETWORK, "32").underlyingException(error)
            5000 -> IGGException.exception(IGGAppRatingErrorCode.FEEDBACK_ERROR_FOR_REMOTE_DATA, "20").underlyingException(error)
            5001 -> IGGException.exception(IGGAppRatingErrorCode.FEEDBACK_ERROR_FOR_REMOTE_DATA, "20").underlyingException(error)
            else -> IGGException.exception(IGGAppRatingErrorCode.FEEDBACK_ERROR_FOR_UNKNOW, "10").underlyingException(error)
        }
    }

    fun requestDistributorAppStore(gid: String,
                                   distributor: String,
                                   listener: IGGAppRatingServiceListener) {
        // The request sends no parameters; gid and distributor go only to IGGURLHelper to build
        // the URL.
        val params: HashMap<String, String> = hashMapOf()

        IGGService().getRequest(IGGURLHelper.getAppRatingAPI(gid, distributor), params, DistributorHeaderDelegate.instance, object : IGGService.GeneralRequestListener {
            override fun onGeneralRequestFinished(error: IGGException?, posterId: Int?, responseString: String?) {
                if (error!!.isOccurred()) {
                    listener.onResponse(this@IGGAppRatingService.exceptionForRequestDistributorAppStore(error.code!!.toInt()), null)
                    return
                } else {
                    try {
                        Log.i(TAG, "responseString:" + responseString)
                        val jsonResponseString = JSONObject(responseString)
                        val resultJson = jsonResponseString.getJSONObject("error")
                        if (resultJson.getInt("code") == 0) {
                            // Success needs data.store with name, bundle_id and web_url; a missing
                            // key throws JSONException, and the catch below then reports an error
                            // with a null store.
                            val store = jsonResponseString.getJSONObject("data").getJSONObject("store")
                            val appStore = IGGDistributorAppStore(store.getString("name"),
                                store.getString("bundle_id"),
                                store.getString("web_url"))

                            listener.onResponse(IGGException.noneException(), appStore)
                        } else {
                            listener.onResponse(this@IGGAppRatingService.exceptionForRequestDistributorAppStore(resultJson.getInt("code")), null)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        listener.onResponse(IGGException.exception(IGGAppRatingErrorCode.APPRATING_ERROR_FOR_REMOTE_DATA, "20"), null)
                    }

                }
            }
        })
    }

    /**
     * Uses the same code table as exceptionForFeedback but returns APPRATING_ error codes for the
     * store lookup.
     */
    fun exceptionForRequestDistributorAppStore(errorCode: Int): IGGException {
        val error = IGGException.exception("" + errorCode.toString())
        return when (errorCode) {
            6000, 4000 -> IGGException.exception(IGGAppRatingErrorCode.APPRATING_ERROR_FOR_SYSTEM_NETWORK, "32").underlyingException(error)
            5000 -> IGGException.exception(IGGAppRatingErrorCode.APPRATING_ERROR_FOR_REMOTE_DATA, "20").underlyingException(error)
            5001 -> IGGException.exception(IGGAppRatingErrorCode.APPRATING_ERROR_FOR_REMOTE_DATA, "20").underlyingException(error)
            else -> IGGException.exception(IGGAppRatingErrorCode.APPRATING_ERROR_FOR_UNKNOW, "10").underlyingException(error)
        }
    }

    companion object {
        val TAG = "IGGAppRatingService"
    }

}
