/*
 * Sends SDK API failures to the ModulesManager event bridge as sdk.api.failed events. Every entry
 * point is @Synchronized on the companion, so calls from different threads run one at a time. Only
 * sdkAPIFailedEvent does any work here.
 */
package com.garbelix.operations.migrate.utils.common.eventcollection

import com.garbelix.sdk.error.GPCException
import com.garbelix.operations.migrate.utils.modules.ModulesManager
import com.garbelix.util.LogUtils
import org.json.JSONObject

class SDKEventHelper private constructor() {

    companion object {
        const val TAG = "SDKEventHelper"

        @Synchronized
        fun sdkAPIFailedEvent(value: SDKEvent) {
            // Without an inited ModulesManager the event is logged and dropped, not queued for
            // later.
            if (!ModulesManager.isInited()) {
                LogUtils.e(TAG, "ModulesManager is not inited, skip post sdk.api.failed event")
                return
            }
            // Masks the caller's SDKEvent in place, so the caller sees the masked fields once this
            // returns.
            value.sensitiveData()
            ModulesManager.eventBridgeReflection().postECEvent("sdk.api.failed", value.toJson().toString())
        }

        @Synchronized
        fun sdkPayInitFailEvent(paymentType: String, ex: GPCException) {
        }

        @Synchronized
        fun sdkPayFailEvent(payType: String?, platform: String?, productId: String?, orderId: String?, exception: GPCException) {
        }

        @Synchronized
        fun sdkLog(name: String, value: String) {
        }

        @Synchronized
        fun logEvent(name: String, value: SDKEvent) {
        }

        @Synchronized
        fun logEvent(name: String, value: JSONObject) {
        }

        @Synchronized
        fun logSSOTokenFailedEvent(exception: GPCException, tag: String) {
        }

        @Synchronized
        fun logGenerateOAIDTimeEvent(time: Long) {
        }
    }
}
