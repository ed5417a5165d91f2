/*
 * Each reply method calls onResponse exactly once on the agreement listener. Success passes a none
 * exception with a filled GPCAssignedAgreements; every failure passes a coded exception with a
 * null result. The service is used only to parse each policy object.
 */
package com.garbelix.sdk.misc

import com.garbelix.sdk.agreementsigning.bean.GPCAgreement
import com.garbelix.sdk.agreementsigning.bean.GPCAssignedAgreements
import com.garbelix.sdk.agreementsigning.listener.GPCAssignedAgreementsRequestListener
import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.error.utils.GPCExceptionUtils
import com.garbelix.sdk.service.request.client.ServiceClientResponseListener
import com.garbelix.util.LogUtils
import org.json.JSONObject

/**
 * Maps the /ums/policy/policies reply: "data" is the array of policies, each read with the
 * service's parseAgreement. A missing array or one bad policy gives 320303 (5001) and no partial
 * list; business errors give 320304, network failures 320301, 320302 or 320303.
 */
internal class AssignedAgreementsResponseListener(
        private val listener: GPCAssignedAgreementsRequestListener,
        private val service: AgreementSigningServiceImpl
) : ServiceClientResponseListener {

    override fun onSuccess(response: JSONObject?) {
        val assignedAgreements = GPCAssignedAgreements()
        try {
            // A null response makes the !! throw, and the catch below turns it into 320303, the
            // same as a missing "data" array.
            val dataArray = response!!.getJSONArray("data")
            val agreements = ArrayList<GPCAgreement>()
            // The list is built locally and set on the result only after every element has parsed,
            // so one bad element discards all the earlier ones.
            for (index in 0 until dataArray.length()) {
                agreements.add(service.parseAgreement(dataArray.getJSONObject(index)))
            }
            assignedAgreements.agreements = agreements
        } catch (e: Exception) {
            LogUtils.e(AgreementSigningServiceImpl.LOG_TAG, "", e)
            // This return is required: without it, the success response below would also fire,
            // giving the listener two answers.
            listener.onResponse(GPCExceptionUtils.instantiatedException("320303", "20", 5001), null)
            return
        }
        listener.onResponse(GPCException.noneException(), assignedAgreements)
    }

    override fun onBusinessError(errorCode: Int, response: JSONObject?) {
        // The server's own error code is carried as the third argument, so callers can tell
        // business failures apart.
        listener.onResponse(GPCExceptionUtils.instantiatedException("320304", "10", errorCode), null)
    }

    override fun onFail(errorCode: Int) {
        // 320301 is the default. For example, 4000 becomes 320302, 5001 becomes 320303, and an
        // unlisted code such as 1234 stays 320301.
        var exception = GPCExceptionUtils.instantiatedException("320301", "20", errorCode)
        if (errorCode == 3000 || errorCode == 4000) {
            exception = GPCExceptionUtils.instantiatedException("320302", "20", errorCode)
        } else if (errorCode == 6000 || errorCode == 5000 || errorCode == 5001) {
            exception = GPCExceptionUtils.instantiatedException("320303", "20", errorCode)
        }
        listener.onResponse(exception, null)
    }
}
