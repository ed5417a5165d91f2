/*
 * Sends a player's rating feedback and looks up a distributor's app store entry over HTTP. Each
 * request uses a new legacy client. A header delegate adds the device language, UIID and guest
 * device ID to both requests. Results go back through the caller's listener. A zero server code
 * means success. Transport failures and non-zero server codes pass through the matching
 * exceptionFor* method, which keeps the raw code as the underlying exception. Feedback parameters
 * are signed before posting, while the store lookup sends no parameters and reads a nested store
 * object.
 */
package com.syvitia.sdk.apprating.service

import android.text.TextUtils

import com.syvitia.sdk.IGGIdsManager
import com.syvitia.sdk.apprating.IGGDistributorAppStore
import com.syvitia.sdk.apprating.IGGFeedbackResultListener
import com.syvitia.sdk.apprating.error.IGGAppRatingErrorCode
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate
import com.syvitia.sdk.service.request.general.ILegacyServiceClient
import com.syvitia.sdk.service.request.general.LegacyServiceClient
import com.syvitia.sdk.utils.common.IGGURLHelper
import com.syvitia.sdk.utils.modules.ModulesManager
import com.syvitia.util.HttpParamsSigner
import com.syvitia.util.LogUtils

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * The IGGAppRatingService class provides methods for component application rating
 * This class is an implementation of external interfaces, and the failure code is uniformly
 * processed by the exceptionFor* method.
 */
@Deprecated("")
class IGGAppRatingService : AppRatingService {
    companion object {
        val TAG = "IGGAppRatingService"
    }

    /**
     * gid, IGGId, type and content must be non-empty, or a RuntimeException is thrown on the
     * caller's thread before any request is made; score is sent as given without a range check.
     */
    override fun feedback(gid: String, IGGId: String, score: Int, type: String, content: String, listener: IGGFeedbackResultListener) {
        if (TextUtils.isEmpty(gid) || TextUtils.isEmpty(IGGId) || TextUtils.isEmpty(type) || TextUtils.isEmpty(content)) {
            throw RuntimeException("Necessary parameters cannot be empty!")
        }

        // The first ten digits of the millisecond clock are kept, so a 13-digit value such as
        // 1234567890123 becomes "1234567890", which is whole seconds.
        val timestamp = System.currentTimeMillis().toString().substring(0, 10)

        // The map is copied into a HashMap so that "sign" can be added after signing.
        val params = HashMap(mapOf(
                "game_id" to gid,
                "iggid" to IGGId,
                "content" to content,
                "star" to score.toString(),
                "timestamp" to timestamp,
                "type_id" to type))

        // Generate signature
        val httpParamsSigner = HttpParamsSigner()
        // The signature covers only the six fields above, because it is computed before "sign" is
        // put into the map; adding fields after this line leaves them unsigned.
        val signed = httpParamsSigner.signByOrderAsc(params)
        params["sign"] = signed

        // Requests for data from the API
        val requestUrl: String = IGGURLHelper.getAppRatingFeedbackAPI()
        // A new client is created on each call, so the two requests share no client state.
        val legacyServiceClient: ILegacyServiceClient = LegacyServiceClient()
        legacyServiceClient.postRequest(requestUrl, params, object : HTTPRequestHeadersDelegate {
            // Builds the same three headers as the store lookup; the values are read each time the
            // client asks for them.
            override fun getHeaders(): HashMap<String, String> {
                val headers = HashMap<String, String>()
                val locale = Locale.getDefault()
                val language = locale.language
                headers["Accept-Language"] = language
                val iggIdsManager = IGGIdsManager.sharedInstance()
                val uiid = iggIdsManager.getUIID()
                headers["IGG-UIID"] = uiid
                val dataCenterModule = ModulesManager.dataCenterModule()
                val guestDeviceId = dataCenterModule.guestDeviceId
                headers["IGG-UDID"] = guestDeviceId
                return headers
            }
        }, object : ILegacyServiceClient.GeneralRequestListener {
            // A set exception means the request itself failed, and its code is parsed to an Int
            // and mapped like a server code; otherwise the body is inspected.
            override fun onGeneralRequestFinished(e: IGGException, integer: Int?, responseString: String?) {
                if (e.isOccurred) {
                    listener.onComplete(exceptionForFeedback(e.code.toInt()))
                } else {
                    try {
                        LogUtils.i(TAG, "responseString:$responseString")
                        // The body must be a JSON object with an "error" object holding an integer
                        // "code"; a missing key or non-JSON text raises JSONException and is
                        // handled below.
                        val responseJSONObject = JSONObject(responseString).getJSONObject("error")
                        val errorCode = responseJSONObject.getInt("code")
                        if (errorCode == 0) {
                            // Request is successful
                            listener.onComplete(IGGException.noneException())
                        } else {
                            // Reads the same "code" as errorCode, so any non-zero value reaches
                            // the mapping, e.g. 4000 becomes a network error.
                            listener.onComplete(exceptionForFeedback(responseJSONObject.getInt("code")))
                        }
                    } catch (jsonException: JSONException) {
                        LogUtils.e(TAG, "", jsonException)
                        // A body that cannot be parsed is reported as a remote-data error with the
                        // same "20" used for server codes 5000 and 5001.
                        listener.onComplete(IGGException.exception(IGGAppRatingErrorCode.FEEDBACK_ERROR_FOR_REMOTE_DATA, "20"))
                    }
                }
            }
        })
    }

    /**
     * Maps codes to feedback errors: 4000 and 6000 become system-network "32", 5000 and 5001
     * become remote-data "20", and any other code, including transport codes, becomes unknown
     * "10". For example, 5001 gives FEEDBACK_ERROR_FOR_REMOTE_DATA wrapping an exception with
     * message "5001".
     */
    fun exceptionForFeedback(errorCode: Int): IGGException {
        val error = IGGException.exception("" + errorCode.toString())
        return when (errorCode) {
            4000,
            6000 -> {
                IGGException.exception(IGGAppRatingErrorCode.FEEDBACK_ERROR_FOR_SYSTEM_NETWORK, "32").underlyingException(error)
            }
            5000,
            5001 -> {
                IGGException.exception(IGGAppRatingErrorCode.FEEDBACK_ERROR_FOR_REMOTE_DATA, "20").underlyingException(error)
            }
            else -> {
                IGGException.exception(IGGAppRatingErrorCode.FEEDBACK_ERROR_FOR_UNKNOW, "10").underlyingException(error)
            }
        }
    }

    /**
     * Sends no query parameters and no signature; gid and distributor are passed only to the URL
     * helper and are not checked for emptiness here.
     */
    override fun requestDistributorAppStore(gid: String, distributor: String, listener: IGGAppRatingServiceListener) {
        val params = HashMap<String, String>()
        val requestUrl: String = IGGURLHelper.getAppRatingAPI(gid, distributor)
        val legacyServiceClient: ILegacyServiceClient = LegacyServiceClient()
        legacyServiceClient.getRequest(requestUrl, params, object : HTTPRequestHeadersDelegate {
            override fun getHeaders(): HashMap<String, String> {
                val headers = HashMap<String, String>()
                val locale = Locale.getDefault()
                val language = locale.language
                headers["Accept-Language"] = language
                val iggIdsManager = IGGIdsManager.sharedInstance()
                val uiid = iggIdsManager.getUIID()
                headers["IGG-UIID"] = uiid
                val dataCenterModule = ModulesManager.dataCenterModule()
                val guestDeviceId = dataCenterModule.guestDeviceId
                headers["IGG-UDID"] = guestDeviceId
                return headers
            }
        }, object : ILegacyServiceClient.GeneralRequestListener {
            override fun onGeneralRequestFinished(e: IGGException, integer: Int?, responseString: String?) {
                if (e.isOccurred) {
                    // Whenever an error is reported, the store argument is null, so listeners must
                    // check the exception before using the store.
                    listener.onResponse(exceptionForRequestDistributorAppStore(e.code.toInt()), null)
                } else {
                    try {
                        LogUtils.i(TAG, "responseString:$responseString")
                        val responseJSONObject = JSONObject(responseString)
                        val errorJSONObject = responseJSONObject.getJSONObject("error")
                        val errorCode = errorJSONObject.getInt("code")
                        // Success requires data.store with string fields name, bundle_id and
                        // web_url; if any is missing, a JSONException turns it into a remote-data
                        // error with a null store.
                        if (errorCode == 0) {
                            val dataJSONObject = responseJSONObject.getJSONObject("data")
                            val storeJSONObject = dataJSONObject.getJSONObject("store")
                            val name = storeJSONObject.getString("name")
                            val bundleId = storeJSONObject.getString("bundle_id")
                            val webUrl = storeJSONObject.getString("web_url")
                            val store = IGGDistributorAppStore(name, bundleId, webUrl)
                            listener.onResponse(IGGException.noneException(), store)
                        } else {
                            listener.onResponse(exceptionForRequestDistributorAppStore(errorJSONObject.getInt("code")), null)
                        }
                    } catch (jsonException: JSONException) {
                        LogUtils.e(TAG, "", jsonException)
                        listener.onResponse(IGGException.exception(IGGAppRatingErrorCode.APPRATING_ERROR_FOR_REMOTE_DATA, "20"), null)
                    }
                }
            }
        })
    }

    /**
     * Uses the same code groups as exceptionForFeedback but with APPRATING error codes, so a
     * change to one mapping needs the same change in the other to keep both calls consistent.
     */
    fun exceptionForRequestDistributorAppStore(errorCode: Int): IGGException {
        val error = IGGException.exception("" + errorCode.toString())
        return when (errorCode) {
            4000,
            6000 -> {
                IGGException.exception(IGGAppRatingErrorCode.APPRATING_ERROR_FOR_SYSTEM_NETWORK, "32").underlyingException(error)
            }
            5000,
            5001 -> {
                IGGException.exception(IGGAppRatingErrorCode.APPRATING_ERROR_FOR_REMOTE_DATA, "20").underlyingException(error)
            }
            else -> {
                IGGException.exception(IGGAppRatingErrorCode.APPRATING_ERROR_FOR_UNKNOW, "10").underlyingException(error)
            }
        }
    }
}
