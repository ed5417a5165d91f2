/*
 * Turns a subclass-supplied JSON snapshot of device state into a RawEvent. value builds the
 * payload, and generateByCondition passes that same object to shouldGenerate before wrapping it
 * with eventName in an IGGInternalEvent. generate wraps the payload without any check.
 */
package com.syvitia.sdk.eventcollection.internal.device

import android.app.Activity
import android.content.Context

import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.internal.bean.IGGInternalEvent
import com.syvitia.sdk.eventcollection.internal.bean.RawEvent
import com.syvitia.sdk.utils.common.SDKMetaUtil
import com.syvitia.sdk.utils.modules.ModulesManager
import com.syvitia.util.LogUtils

import org.json.JSONException
import org.json.JSONObject

abstract class AbstractDeviceEvent(val context: Context) {

	abstract fun eventName(): String

	abstract fun value(activity: Activity?): JSONObject

	abstract fun shouldGenerate(value: JSONObject): Boolean

	abstract fun update(value: JSONObject)

	/**
	 * Returns null when shouldGenerate rejects the payload, so callers must handle a missing
	 * event; value is computed once per call and reused for the check and the event.
	 */
	open fun generateByCondition(activity: Activity?): RawEvent? {
		LogUtils.d(TAG, "generateByCondition")
		return value(activity)
			.let {
				if (shouldGenerate(it)) {
					IGGInternalEvent(this.eventName(), it)
				} else {
					null
				}
			}
	}

	open fun generate(activity: Activity?): RawEvent {
		LogUtils.d(TAG, "generate")
		return value(activity)
			.let {
				IGGInternalEvent(this.eventName(), it)
			}
	}

	@Throws(JSONException::class)
	protected open fun sdksParts(): JSONObject {
		// Whatever contextModule returns, including null, is handed to SDKMetaUtil.getJson as is,
		// and any JSONException it throws propagates to the caller.
		return SDKMetaUtil.getJson(ModulesManager.contextModule()?.getSDKMeta())
	}

	companion object {
		private const val TAG = "AbstractDeviceEvent"

		val ESCALATION = IGGEventEscalation.LEVEL_2
		val IMPORTANCE = IGGEventImportance.CRUCIAL
	}

}
