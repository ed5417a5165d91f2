/*
 * Looks up a distributor's app-store entry and submits star-rating feedback over HTTP. Both report
 * results through listener callbacks rather than return values. The store lookup sends a GET
 * through a freshly built LegacyServiceClient. Feedback sends a signed POST through the shared
 * client from the module factory. Both responses must carry JSON whose "error.code" is 0;
 * transport error codes and nonzero server codes go through the matching exceptionFor... mapper,
 * and unparsable JSON becomes a remote-data error.
 */
package com.syvitia.sdk.apprating.service

import android.text.TextUtils
import com.syvitia.sdk.apprating.IGGDistributorAppStore
import com.syvitia.sdk.apprating.IGGFeedbackResultListener
import com.syvitia.sdk.apprating.error.IGGAppRatingErrorCode
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.service.request.general.ILegacyServiceClient
import com.syvitia.sdk.service.request.general.LegacyServiceClient
import com.syvitia.sdk.utils.common.IGGURLHelper
import com.syvitia.sdk.utils.modules.ModulesManager
import com.syvitia.util.HttpParamsSigner
import com.syvitia.util.LogUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Implementation of service for AG based app rating business module.
 */
class AppRatingServiceAGImpl : AppRatingService {

    /**
     * Shared client used only by feedback; requestDistributorAppStore builds its own
     * LegacyServiceClient instead.
     */
    private val service: ILegacyServiceClient = ModulesManager.serviceFactory().getService();

    override fun requestDistributorAppStore(gid: String, distributor: String, listener: IGGAppRatingServiceListener) {
        // Left empty because every input travels in the URL built from gid and distributor.
        val parameter = HashMap<String?, String?>();
        val request = LegacyServiceClient();

        request.getRequest(IGGURLHelper.getAppRatingAPI(gid, distributor), parameter, AppStoreHeadersDelegate.instance, object : ILegacyServiceClient.GeneralRequestListener {
            override fun onGeneralRequestFinished(ex: IGGException, statusCode: Int?, responseString: String?) {
                if (ex.isOccurred()) {
                    // Transport failure: the exception's code string is read as an Int and mapped,
                    // and no store is passed.
                    listener.onResponse(exceptionForRequestDistributorAppStore(ex.getCode().toInt()), null);
                    return;
                }

                try {
                    LogUtils.i(AppRatingServiceAGImpl.TAG, "responseString:" + responseString);
                    // A null body becomes "", which JSONObject rejects with JSONException, so it
                    // ends in the remote-data branch below.
                    val jsonObject: JSONObject = JSONObject(responseString ?: "")
                    val code: Int = jsonObject.getJSONObject("error").getInt("code")
                    // The server signals success only with code 0; any other value, such as 5000,
                    // is mapped to an app-rating error and parsing stops.
                    if (0 != code) {
                        listener.onResponse(exceptionForRequestDistributorAppStore(code), null);
                        return;
                    }

                    // A missing "data", "store", "name", "bundle_id" or "web_url" throws
                    // JSONException, reported as a remote-data error.
                    val jsonStore: JSONObject = jsonObject.getJSONObject("data").getJSONObject("store")
                    val appStore: IGGDistributorAppStore = IGGDistributorAppStore(jsonStore.getString("name"),
                            jsonStore.getString("bundle_id"), jsonStore.getString("web_url"))

                    listener.onResponse(IGGException.noneException(), appStore);
                } catch (e: JSONException) {
                    LogUtils.e(AppRatingServiceAGImpl.TAG, "", e);
                    listener.onResponse(IGGException.exception(IGGAppRatingErrorCode.APPRATING_ERROR_FOR_REMOTE_DATA, "20"), null);
                }

            }
        });
    }

    /**
     * Maps a numeric code to an app-rating exception and keeps the raw code as the underlying
     * exception. Codes 4000 and 6000 become network ("32"), 5000 and 5001 become remote data
     * ("20"), and anything else becomes unknown ("10"); for example, 1234 gives unknown with
     * underlying "1234".
     */
    fun exceptionForRequestDistributorAppStore(errorCode: Int): IGGException {
        val ex = IGGException.exception(errorCode.toString() + "");
        var ggException: IGGException
        when (errorCode) {
            4000, 6000 -> ggException = IGGException.exception(IGGAppRatingErrorCode.APPRATING_ERROR_FOR_SYSTEM_NETWORK, "32").underlyingException(ex)

            5000 -> ggException = IGGException.exception(IGGAppRatingErrorCode.APPRATING_ERROR_FOR_REMOTE_DATA, "20").underlyingException(ex)
            5001 -> ggException = IGGException.exception(IGGAppRatingErrorCode.APPRATING_ERROR_FOR_REMOTE_DATA, "20").underlyingException(ex);

            else -> ggException = IGGException.exception(IGGAppRatingErrorCode.APPRATING_ERROR_FOR_UNKNOW, "10").underlyingException(ex);
        }
        return ggException;
    }

    override fun feedback(gid: String, IGGId: String, star: Int, type: String, content: String,
                          listener: IGGFeedbackResultListener) {
        // Checked synchronously, so empty input throws to the caller before any request and the
        // listener is never called; star is not validated.
        if (TextUtils.isEmpty(gid) || TextUtils.isEmpty(IGGId)
                || TextUtils.isEmpty(type) || TextUtils.isEmpty(content)) {
            throw RuntimeException("Necessary parameters cannot be empty!");
        }

        var current = System.currentTimeMillis().toString()
        // Keeps the first 10 digits of the millisecond clock, which gives whole seconds for a
        // 13-digit value: "1700000000123" becomes "1700000000".
        val timestamp = current.substring(0, 10)
        val parameter = HashMap(mapOf(
                "game_id" to gid,
                "iggid" to IGGId,
                "content" to content,
                "star" to "$star",
                "timestamp" to timestamp,
                "type_id" to type));

        // The signature is computed over the six fields before "sign" is added, so it never covers
        // itself.
        val sign = HttpParamsSigner().signByOrderAsc(parameter);
        parameter.put("sign", sign);

        service.postRequest("/report_center/report_info/score/do", parameter,
                FeedbackHeadersDelegate.instance, object : ILegacyServiceClient.GeneralRequestListener {
            override fun onGeneralRequestFinished(ex: IGGException, statusCode: Int?, responseString: String?) {
                if (ex.isOccurred()) {
                    // Same handling as the store lookup, but mapped to FEEDBACK_ codes.
                    listener.onComplete(exceptionForFeedback(ex.getCode().toInt()));
                    return;
                }

                try {
                    LogUtils.i(TAG, "responseString:" + responseString);
                    val jsonObject: JSONObject = JSONObject(responseString ?: "")
                    val code: Int = jsonObject.getJSONObject("error").getInt("code")
                    // Success carries no payload here; only error.code is inspected.
                    if (0 != code) {
                        listener.onComplete(exceptionForFeedback(code));
                        return;
                    }
                    listener.onComplete(IGGException.noneException());
                } catch (e: JSONException) {
                    LogUtils.e(TAG, "", e);
                    listener.onComplete(IGGException.exception(IGGAppRatingErrorCode.FEEDBACK_ERROR_FOR_REMOTE_DATA, "20"));
                }
            }

        });
    }

    /**
     * Mirrors exceptionForRequestDistributorAppStore code for code, but with FEEDBACK_ error
     * constants.
     */
    fun exceptionForFeedback(errorCode: Int): IGGException {
        val ex = IGGException.exception("$errorCode");
        var ggException: IGGException
        when (errorCode) {
            4000, 6000 -> ggException = IGGException.exception(IGGAppRatingErrorCode.FEEDBACK_ERROR_FOR_SYSTEM_NETWORK, "32").underlyingException(ex)

            5000 -> ggException = IGGException.exception(IGGAppRatingErrorCode.FEEDBACK_ERROR_FOR_REMOTE_DATA, "20").underlyingException(ex)
            5001 -> ggException = IGGException.exception(IGGAppRatingErrorCode.FEEDBACK_ERROR_FOR_REMOTE_DATA, "20").underlyingException(ex);

            else -> ggException = IGGException.exception(IGGAppRatingErrorCode.FEEDBACK_ERROR_FOR_UNKNOW, "10").underlyingException(ex);
        }
        return ggException;
    }

    companion object {
        val TAG: String = "AppRatingServiceAGImpl";
    }
}
