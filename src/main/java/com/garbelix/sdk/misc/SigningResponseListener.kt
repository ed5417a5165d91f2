/*
 * Maps each reply to exactly one onSigned call. Success passes a none exception and ignores the
 * body. Business errors keep the server's code. Network failures are sorted into three codes by
 * the transport error code.
 */
package com.garbelix.sdk.misc

import com.garbelix.sdk.agreementsigning.listener.GPCSigningListener
import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.error.utils.GPCExceptionUtils
import com.garbelix.sdk.service.request.client.ServiceClientResponseListener
import org.json.JSONObject

/**
 * Maps the /ums/policy/agree reply: success carries no data; business errors give 320204, network
 * failures 320201, 320202 (3000, 4000) or 320203 (5000, 5001, 6000).
 */
internal class SigningResponseListener(private val listener: GPCSigningListener) : ServiceClientResponseListener {

    override fun onSuccess(response: JSONObject?) {
        listener.onSigned(GPCException.noneException())
    }

    override fun onBusinessError(errorCode: Int, response: JSONObject?) {
        listener.onSigned(GPCExceptionUtils.instantiatedException("320204", "10", errorCode))
    }

    override fun onFail(errorCode: Int) {
        // Trace: 3000 becomes 320202, 6000 becomes 320203, and any other code, such as 2000, stays
        // 320201.
        var exception = GPCExceptionUtils.instantiatedException("320201", "20", errorCode)
        if (errorCode == 3000 || errorCode == 4000) {
            exception = GPCExceptionUtils.instantiatedException("320202", "20", errorCode)
        } else if (errorCode == 6000 || errorCode == 5000 || errorCode == 5001) {
            exception = GPCExceptionUtils.instantiatedException("320203", "20", errorCode)
        }
        listener.onSigned(exception)
    }
}
