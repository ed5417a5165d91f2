/*
 * Turns service-client callbacks into a single onFinish call on the wrapped reporting listener,
 * passing a GPCException built from a fixed code for each outcome.
 */
package com.garbelix.sdk.misc

import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.error.utils.GPCExceptionUtils
import com.garbelix.sdk.ingamereporting.listener.GPCInGameReportingListener
import com.garbelix.sdk.service.request.client.ServiceClientResponseListener

import org.json.JSONObject

internal class ComplaintResultListener(private val listener: GPCInGameReportingListener)
	: ServiceClientResponseListener {
	override fun onBusinessError(error: Int, errorMsg: JSONObject?) {
		val e =
			GPCExceptionUtils.instantiatedException(
				"370104",
				"10",
				error
			)
		listener.onFinish(e)
	}

	override fun onFail(erroCode: Int) {
		var e = GPCExceptionUtils.instantiatedException(
			"370101",
			"20",
			erroCode
		)
		// The code starts as 370101 and is replaced only for the listed codes, so erroCode 5001
		// gives 370103 while 1234 keeps 370101.
		when (erroCode) {
			3000, 4000 -> {
				e = GPCExceptionUtils.instantiatedException(
					"370102",
					"20",
					erroCode
				)
			}
			6000, 5000, 5001 -> {
				e = GPCExceptionUtils.instantiatedException(
					"370103",
					"20",
					erroCode
				)
			}

		}
		this.listener.onFinish(e)
	}

	/**
	 * Success also passes an exception object, so onFinish gets one on every path.
	 */
	override fun onSuccess(jsonObject: JSONObject?) {
		val e =
			GPCException.noneException()
		this.listener.onFinish(e)
	}
}
