/*
 * Implements the app rating service with two HTTP calls: a signed POST that submits a user's star
 * rating and feedback text, and a GET that looks up the store entry for a game and distributor.
 * Each request's callback goes through a matching response handler. The handler turns a transport
 * error, a nonzero server code or unparseable JSON into a GPCException through toFeedbackError or
 * toAppStoreError, and calls the caller's listener once per response. Request headers come from
 * companion functions that the client invokes through lambdas when it sends the request.
 */
package com.garbelix.sdk.misc

import android.text.TextUtils

import com.garbelix.sdk.GPCConfiguration
import com.garbelix.sdk.GPCIdsManager
import com.garbelix.sdk.apprating.GPCDistributorAppStore
import com.garbelix.sdk.apprating.GPCFeedbackResultListener
import com.garbelix.sdk.apprating.service.AppRatingService
import com.garbelix.sdk.apprating.service.GPCAppRatingServiceListener
import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.service.request.general.ILegacyServiceClient
import com.garbelix.sdk.service.request.general.LegacyServiceClient
import com.garbelix.sdk.utils.modules.ModulesManager
import com.garbelix.sdk.utils.modules.matcher.IURLMatcher
import com.garbelix.util.HttpParamsSigner
import com.garbelix.util.LogUtils

import java.util.HashMap
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

class AppRatingServiceImpl(urlMatcher: IURLMatcher) : AppRatingService {
    /**
     * Supplies the base URL that requestDistributorAppStore puts in front of the path from
     * buildAppStorePath.
     */
    var urlMatcher: IURLMatcher = urlMatcher
    /**
     * Resolved from ModulesManager when the object is constructed; in this class only feedback
     * sends through it.
     */
    var serviceClient: ILegacyServiceClient = ModulesManager.serviceFactory().service

    /**
     * general request response for feedback api
     * @param result feedback callback
     * @param error general exception
     * @param statusCode http status code
     * @param responseStr response string
     */
    private fun onFeedbackResponse(result: GPCFeedbackResultListener, self: AppRatingServiceImpl, error: GPCException, statusCode: Int?, responseStr: String?) {
        // A transport-level failure skips parsing; its code string is converted to an integer and
        // mapped, so the listener never sees the raw exception as the top-level error.
        if (error.isOccurred) {
            result.onComplete(self.toFeedbackError(error.code.toInt()))
            return
        }
        try {
            LogUtils.i(tag, "responseString:$responseStr")
            // A null body becomes an empty string, which JSONObject rejects, so it ends in the
            // JSONException branch below.
            val obj = JSONObject(responseStr ?: "")
            val errorObj = obj.getJSONObject("error")
            // The server reports success as error.code 0; any other value goes through the same
            // mapping as transport failures.
            if (errorObj.getInt("code") == 0) {
                result.onComplete(GPCException.noneException())
            } else {
                result.onComplete(self.toFeedbackError(errorObj.getInt("code")))
            }
        }catch (e: JSONException) {
            LogUtils.e(tag, "", e)
            // Covers malformed JSON and a missing "error" object or "code" field, and reports the
            // same code and category that toFeedbackError gives for 5000 and 5001.
            result.onComplete(GPCException.exception("310203", "20"))
        }
    }

    /**
     * general request response for app store api
     */
   private fun onAppStoreResponse(result: GPCAppRatingServiceListener,self: AppRatingServiceImpl, error: GPCException,statusCode: Int?,responseStr: String?) {

        if (error.isOccurred) {
            result.onResponse(self.toAppStoreError(error.code.toInt()), null)
            return
        }
        try {
            LogUtils.i(tag, "responseString:$responseStr")
            val obj = JSONObject(responseStr ?: "")
            val errorObj = obj.getJSONObject("error")
            if (errorObj.getInt("code") == 0) {
                // Success requires data.store with name, bundle_id and web_url all present; if any
                // is missing, getJSONObject or getString throws and the listener gets 310103 with
                // no store.
                val appObj = obj.getJSONObject("data").getJSONObject("store")
                val storeName = appObj.getString("name")
                val packageName = appObj.getString("bundle_id")
                val webUrl = appObj.getString("web_url")
                val store = GPCDistributorAppStore(storeName, packageName, webUrl)
                result.onResponse(GPCException.noneException(), store)
            } else {
                result.onResponse(self.toAppStoreError(errorObj.getInt("code")), null)
            }
        }catch ( e: JSONException){
            // response json error
            LogUtils.e(tag, "", e)
            result.onResponse(GPCException.exception("310103", "20"), null)
        }
    }

    /*********  Match Interface Method *******/

    override fun feedback(
        gid: String,
        userId: String,
        star: Int,
        type: String,
        content: String,
        listener: GPCFeedbackResultListener
    ) {
        // star is not validated, and empty required strings throw synchronously instead of
        // reaching the listener.
        if (TextUtils.isEmpty(gid) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(type) || TextUtils.isEmpty(content)) {
            throw RuntimeException("Necessary parameters cannot be empty!")
        }
        // Keeps the first ten digits of the millisecond clock, e.g. 1700000000123 becomes
        // "1700000000", which is a value in seconds.
        val timestamp = System.currentTimeMillis().toString().substring(0, 10)
        val params = mapOf( "game_id" to gid, "user_id" to userId, "content" to content, "star" to star.toString(), "timestamp" to timestamp, "type_id" to type)
        val signer = HttpParamsSigner()
        val signParams:HashMap<String,String> = HashMap(params)
        // The signature is computed over the six fields before "sign" is inserted, so it does not
        // cover itself.
        signParams["sign"] = signer.signByOrderAsc(signParams)
        serviceClient.postRequest("/report_center/report_info/score/do",signParams, { getCommonHeaders() })
        { error, statusCode, responseStr ->
            onFeedbackResponse(listener,this,error,statusCode,responseStr) }
    }

    /**
     * The request goes through a newly created LegacyServiceClient rather than the serviceClient
     * field, with an empty query map.
     */
    override fun requestDistributorAppStore(
        configuration: GPCConfiguration,
        gameId: String,
        distributor: String,
        listener: GPCAppRatingServiceListener
    ) {
        val params: HashMap<String,String> = hashMapOf()
        val path = urlMatcher.URL() + this.buildAppStorePath(gameId, distributor)
        var service = LegacyServiceClient()
        service.getRequest(path, params, { getDefaultHeaders() }, ILegacyServiceClient.GeneralRequestListener
        { error, statusCode, responseStr ->
            onAppStoreResponse(listener, this,error, statusCode, responseStr)
        })
    }

    /*********  Private Method *******/

    fun buildAppStorePath(gameId: String, distributor: String): String {
        val strBuilder = StringBuilder()
        strBuilder.append("/appdist")
        // The distributor is added only when gameId is non-empty, so gameId "" gives "/appdist"
        // even if a distributor is given, and distributor "" gives "/appdist/g1".
        if (!TextUtils.isEmpty(gameId)) {
            strBuilder.append("/").append(gameId)
            if (!TextUtils.isEmpty(distributor)) {
                strBuilder.append("/").append(distributor)
            }
        }
        return strBuilder.toString()
    }

    fun toFeedbackError(code: Int):GPCException {
        val gpcexception = GPCException.exception(code.toString())
        // Wraps the original numeric code as the underlying exception. Example: 4000 yields 310202
        // with "32", while an unlisted code such as 7000 falls to 310201 with "10".
        return when (code) {
            4000, 6000 -> GPCException.exception("310202", "32").underlyingException(gpcexception)
            5000 -> GPCException.exception("310203", "20").underlyingException(gpcexception)
            5001 -> GPCException.exception("310203", "20").underlyingException(gpcexception)
            else -> GPCException.exception("310201", "10").underlyingException(gpcexception)
        }
    }

    fun toAppStoreError(code: Int):GPCException {
        val error = GPCException.exception(code.toString())
        // Uses the same code groups as toFeedbackError but maps them to the 3101xx codes.
        return when (code) {
            4000, 6000 -> GPCException.exception("310102", "32").underlyingException(error)
            5000 -> GPCException.exception("310103", "20").underlyingException(error)
            5001 -> GPCException.exception("310103", "20").underlyingException(error)
            else -> GPCException.exception("310101", "10").underlyingException(error)
        }
    }

    companion object {
        /**
         * Log tag shared by both response handlers.
         */
        val tag = "AppRatingServiceAGImpl"
        /**
         * common headers for app store api
         */
        private fun getDefaultHeaders(): Map<String, String> {
            val ids = GPCIdsManager.sharedInstance()
            val headers:MutableMap<String,String> = mutableMapOf()
            // Sends only the language part of the default locale, e.g. "en" for en_US.
            headers["Accept-Language"] = Locale.getDefault().language
            headers["x-gpc-uiid"] = ids.getUIID()
            headers["x-gpc-udid"] = ModulesManager.dataCenterModule().getGuestDeviceId()
            // toMap returns a read-only copy, so callers cannot change the builder map.
            return headers.toMap()
        }

        /**
         * common headers for feedback api
         */
        private fun getCommonHeaders(): Map<String, String> {
            // Builds the same three headers as getDefaultHeaders, taken from the same sources.
            val headers:MutableMap<String,String> = mutableMapOf()
            val ids = GPCIdsManager.sharedInstance()
            headers["Accept-Language"] = Locale.getDefault().language
            headers["x-gpc-uiid"] = ids.getUIID()
            headers["x-gpc-udid"] = ModulesManager.dataCenterModule().getGuestDeviceId()
            return headers.toMap()
        }
    }
}
