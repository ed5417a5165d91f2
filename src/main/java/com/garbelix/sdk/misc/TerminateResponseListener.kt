/*
 * Maps each reply to exactly one onResponse call on the terminate listener. Success logs the body
 * at debug level and passes a none exception. Business errors keep the server's code. Network
 * failures are sorted into three codes by the transport error code.
 */
package com.garbelix.sdk.misc

import com.garbelix.sdk.agreementsigning.listener.GPCTerminateRequestListener
import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.error.utils.GPCExceptionUtils
import com.garbelix.sdk.service.request.client.ServiceClientResponseListener
import com.garbelix.util.LogUtils
import org.json.JSONObject

/**
 * Maps the /ums/policy/disagree reply: success carries no data; business errors give 320504,
 * network failures 320501, 320502 (3000, 4000) or 320503 (5000, 5001, 6000).
 */
internal class TerminateResponseListener(private val listener: GPCTerminateRequestListener) : ServiceClientResponseListener {

    override fun onSuccess(response: JSONObject?) {
        // The safe call logs "response:null" instead of throwing when the body is absent.
        LogUtils.d(AgreementSigningServiceImpl.LOG_TAG, "response:" + response?.toString())
        listener.onResponse(GPCException.noneException())
    }

    override fun onBusinessError(errorCode: Int, response: JSONObject?) {
        listener.onResponse(GPCExceptionUtils.instantiatedException("320504", "10", errorCode))
    }

    override fun onFail(errorCode: Int) {
        // Trace: 4000 becomes 320502, 5000 becomes 320503, and an unlisted code stays 320501,
        // always in category "20".
        var exception = GPCExceptionUtils.instantiatedException("320501", "20", errorCode)
        if (errorCode == 3000 || errorCode == 4000) {
            exception = GPCExceptionUtils.instantiatedException("320502", "20", errorCode)
        } else if (errorCode == 6000 || errorCode == 5000 || errorCode == 5001) {
            exception = GPCExceptionUtils.instantiatedException("320503", "20", errorCode)
        }
        listener.onResponse(exception)
    }
}
