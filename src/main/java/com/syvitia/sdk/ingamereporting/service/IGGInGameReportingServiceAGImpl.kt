/*
 * Sends the same signed rule-violation report as IGGInGameReportingService, with the same checks,
 * fields and error mapping. It posts through the service client shared by ModulesManager' service
 * factory, not through a client of its own. It also posts to the full path
 * "/report_center/report_info/complain/do". The listener gets exactly one onFinish call for each
 * request that is actually posted.
 */
package com.syvitia.sdk.ingamereporting.service

import android.text.TextUtils
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.error.utils.IGGExceptionUtils
import com.syvitia.sdk.ingamereporting.bean.IGGRuleViolation
import com.syvitia.sdk.ingamereporting.listener.IGGInGameReportingListener
import com.syvitia.sdk.service.request.client.IServiceClient
import com.syvitia.sdk.service.request.client.ServiceClientResponseListener
import com.syvitia.sdk.utils.modules.ModulesManager
import com.syvitia.util.HttpParamsSigner
import org.json.JSONObject

class IGGInGameReportingServiceAGImpl(
    val gameId: String,
    secretKey: String
) :
    InGameReportingService {

    /**
     * Read from the shared service factory once, when the object is built. If the factory returns
     * null, report posts nothing and the listener is never called.
     */
    private var serviceClient: IServiceClient? =
        ModulesManager.serviceFactory().serviceClient

    override fun report(
        IGGID: String,
        nickname: String,
        violation: IGGRuleViolation,
        listener: IGGInGameReportingListener
    ) {
        // Empty input throws RuntimeException synchronously, before any request, and the listener
        // is not notified.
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
        // Computed last so the signature covers every field, but not the sign entry.
        params["sign"] = HttpParamsSigner().signByOrderAsc(params)

        // Unlike the relative "complain/do" in IGGInGameReportingService, this path starts with
        // "/".
        serviceClient?.post(
            "/report_center/report_info/complain/do",
            params,
            null,
            object : ServiceClientResponseListener {
                override fun onSuccess(response: JSONObject?) {
                    val exception = IGGException.noneException()
                    listener.onFinish(exception)
                }

                override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
                    val exception = IGGExceptionUtils.instantiatedIGGException(
                        "340104",
                        "10",
                        businessErrorCode
                    )
                    listener.onFinish(exception)
                }

                // Example: a failCode of 3000 gives "340102", 6000 gives "340103", and any other
                // value keeps "340101".
                override fun onFail(failCode: Int) {
                    var exception =
                        IGGExceptionUtils.instantiatedIGGException("340101", "20", failCode)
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
