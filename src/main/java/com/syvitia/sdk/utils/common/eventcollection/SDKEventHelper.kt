/*
 * Sends each event as a name plus a JSON object, with escalation NONE and importance CRUCIAL.
 * Every public function is synchronized on the companion, and the single
 * IGGInternalEventCollection is created lazily inside logEvent, so creation happens under that
 * lock.
 */
package com.syvitia.sdk.utils.common.eventcollection

import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.internal.IGGInternalEventCollection
import com.syvitia.sdk.eventcollection.internal.bean.IGGInternalEvent
import com.syvitia.util.LogUtils
import org.json.JSONObject

/**
 * Builds the SDK's own telemetry events and hands them to the EventHub's internal client (or its
 * default client when the internal one is not set up yet).
 */
class SDKEventHelper private constructor() {
    companion object {
        const val TAG = "SDKEventHelper"

        private var collection: IGGInternalEventCollection? = null

        /**
         * Only reached from logEvent, which holds the companion lock, so two threads cannot both
         * create the collection.
         */
        private fun collection(): IGGInternalEventCollection {
            if (collection == null) {
                collection = IGGInternalEventCollection()
            }
            return collection!!
        }

        @Synchronized
        fun logEvent(name: String, value: JSONObject) {
            collection().pushWithPlanB(IGGInternalEvent(name, value), IGGEventEscalation.NONE, IGGEventImportance.CRUCIAL)
        }

        /**
         * Sensitive values are masked before the event is built.
         */
        @Synchronized
        fun sdkAPIFailedEvent(value: SDKEvent) {
            // Masks the caller's object in place, so the caller's SDKEvent holds masked values
            // afterwards; the logged line and the event are built from the same masked fields.
            value.sensitiveData()
            LogUtils.d(TAG, value.toJson().toString())
            logEvent("sdk.api.failed", value.toJson())
        }

        @Synchronized
        fun logSSOTokenFailedEvent(exception: IGGException, tag: String) {
            try {
                val errorJson = JSONObject()
                errorJson.put("sdk_module_name", tag)
                errorJson.put("underlying_error_code", exception.code)
                errorJson.put("underlying_error_message", exception.baseErrorCode)
                logEvent("sdk.account.ssotoken.failover.failed", errorJson)
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
            }
        }
    }
}
