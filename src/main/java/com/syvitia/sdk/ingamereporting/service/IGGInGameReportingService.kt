/*
 * Sends a report about another player's rule violation to the in-game reporting API and hands the
 * outcome to an IGGInGameReportingListener. The constructor builds a SimpleServiceClient from the
 * reporting API URL, version "1.0", the game id and the secret key, and every report call reuses
 * it. report checks its input, builds the reporter and target fields with a timestamp, signs them,
 * and posts them to "complain/do". The response callbacks turn success, business errors and
 * transport failures into an IGGException and pass it to onFinish.
 */
package com.syvitia.sdk.ingamereporting.service

import android.text.TextUtils
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.error.utils.IGGExceptionUtils
import com.syvitia.sdk.ingamereporting.bean.IGGRuleViolation
import com.syvitia.sdk.ingamereporting.listener.IGGInGameReportingListener
import com.syvitia.sdk.service.request.client.IServiceClient
import com.syvitia.sdk.service.request.client.ServiceClientResponseListener
import com.syvitia.sdk.service.request.client.SimpleServiceClient
import com.syvitia.sdk.utils.common.IGGURLHelper
import com.syvitia.util.HttpParamsSigner
import org.json.JSONObject

/**
 * **IGGInGameReportingService** offers interfaces for reporting rule violations by other players.
 *
 *
 * Call `report` to send reports of specific types of rule violation.
 *
 */
@Deprecated("")
class IGGInGameReportingService(
    val gameId: String,
    secretKey: String
) :
    InGameReportingService {

    /**
     * Assigned once in init and never reassigned, so the ?. call in report always reaches post in
     * this class.
     */
    private var serviceClient: IServiceClient? = null

    init {
        serviceClient =
            SimpleServiceClient(IGGURLHelper.getInGameReportingApi(), "1.0", gameId, secretKey)
    }

    override fun report(
        IGGID: String,
        nickname: String,
        violation: IGGRuleViolation,
        listener: IGGInGameReportingListener
    ) {
        // These checks throw RuntimeException on the calling thread before any request is made, so
        // the listener is never called for empty input.
        if (TextUtils.isEmpty(nickname)) {
            throw RuntimeException("IGGGameDelegate.IGGCharacter.charName cannot be empty!")
        }
        if (TextUtils.isEmpty(violation.IGGID)
            || TextUtils.isEmpty(violation.content)
            || TextUtils.isEmpty(violation.nickname)
        ) {
            throw RuntimeException("Necessary parameters cannot be empty!")
        }

        // First 10 digits of the millisecond time, i.e. seconds
        val timestamp = System.currentTimeMillis().toString().substring(0, 10)
        val params = hashMapOf(
            Pair("game_id", gameId),
            Pair("iggid", IGGID),
            Pair("nickname", nickname),
            Pair("target_iggid", violation.IGGID),
            Pair("target_nickname", violation.nickname),
            Pair("content", violation.content),
            Pair("timestamp", timestamp),
            Pair("type_id", violation.type)
        )
        // Must come after all eight fields are in the map, so the signature covers them and does
        // not include the sign entry itself.
        params["sign"] = HttpParamsSigner().signByOrderAsc(params)

        serviceClient?.post(
            "complain/do",
            params,
            null,
            object : ServiceClientResponseListener {
                override fun onSuccess(response: JSONObject?) {
                    val exception = IGGException.noneException()
                    listener.onFinish(exception)
                }

                // Every server-side business error maps to code "340104" with "10", and the
                // server's code is kept as the third argument.
                override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
                    val exception = IGGExceptionUtils.instantiatedIGGException(
                        "340104",
                        "10",
                        businessErrorCode
                    )
                    listener.onFinish(exception)
                }

                override fun onFail(failCode: Int) {
                    var exception =
                        IGGExceptionUtils.instantiatedIGGException("340101", "20", failCode)
                    // Example: a failCode of 4000 gives "340102", 5001 gives "340103", and any
                    // other value, such as 1000, keeps the default "340101".
                    if (failCode == 3000 || failCode == 4000) {
                        exception =
                            IGGExceptionUtils.instantiatedIGGException("340102", "20", failCode)

                    } else if (failCode == 6000
                        || failCode == 5000
                        || failCode == 5001
                    ) {
                        exception =
                            IGGExceptionUtils.instantiatedIGGException("340103", "20", failCode)
                    }
                    listener.onFinish(exception)
                }
            })
    }
}
