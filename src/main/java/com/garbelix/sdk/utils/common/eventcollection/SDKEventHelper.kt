/*
 * Builds SDK telemetry events as JSON payloads and hands them to a shared
 * GPCInternalEventCollection through pushWithPlanB, each with a fixed escalation and importance.
 * Most methods create that collection on demand and push straight away. logCryptoForReceiveFile
 * and logCryptoFlashback go through logEventInEveryScence instead, which holds events in
 * pendingSendEvents until ModulesManager reports it is initialised; flushPendingSendEvent later
 * replays that queue. sdkLog wraps arbitrary payloads into a generic "sdk.logs" event.
 * sdkLogBeforeInit and logGenerateOAIDTimeEvent skip the collection and use the module event hub's
 * delayPush, dropping the event when no hub exists.
 */
package com.garbelix.sdk.utils.common.eventcollection

import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.eventcollection.bean.GPCEventEscalation
import com.garbelix.sdk.eventcollection.bean.GPCEventImportance
import com.garbelix.sdk.eventcollection.internal.GPCInternalEventCollection
import com.garbelix.sdk.eventcollection.internal.bean.EventHubClientType
import com.garbelix.sdk.eventcollection.internal.bean.GPCInternalEvent
import com.garbelix.sdk.utils.modules.ModulesManager
import com.garbelix.util.LogUtils

import org.json.JSONException
import org.json.JSONObject

class SDKEventHelper private constructor() {
    companion object {
        const val TAG = "SDKEventHelper"
        /**
         * The shared sink for every direct push. It stays null until the first logging call or
         * read of internalEventCollection, and each path that uses it creates it if it is still
         * null. It is a public var, so any code that reassigns it changes where later events go.
         */
        var collection: GPCInternalEventCollection? = null

        /**
         * Holds events logged by logEventInEveryScence before modules are initialised, in arrival
         * order. It is emptied only by flushPendingSendEvent.
         */
        val pendingSendEvents = mutableListOf<PendingSendEvent>()

        /**
         * Creates the collection on first read and returns it. The cast relies on the assignment
         * just above having made it non-null.
         */
        private val internalEventCollection: GPCInternalEventCollection?
            get() {
                if (collection == null) {
                    collection = GPCInternalEventCollection()
                }
                return collection as GPCInternalEventCollection
            }

        // Events logged before the modules are initialised are queued until flushPendingSendEvent.
        private fun logEventInEveryScence(
            event: GPCInternalEvent,
            escalation: GPCEventEscalation,
            importance: GPCEventImportance
        ) {
            // Once modules are initialised the event is pushed immediately. Before that, it is
            // kept with its escalation and importance so the same levels are used on replay.
            if (ModulesManager.isInited()) {
                internalEventCollection?.pushWithPlanB(event, escalation, importance)
            } else {
                val pendingEvent = PendingSendEvent(
                    event = event,
                    eventEscalation = escalation,
                    eventImportance = importance
                )
                pendingSendEvents.add(pendingEvent)
            }
        }

        /**
         * Replays queued events in the order they were added, then empties the queue, so each
         * event is pushed once per flush. If this is called while the queue is empty it does
         * nothing. The getter creates the collection if needed, whether or not modules are
         * initialised.
         */
        @Synchronized
        fun flushPendingSendEvent() {
            for (sendEvent in pendingSendEvents) {
                internalEventCollection?.pushWithPlanB(
                    sendEvent.event,
                    sendEvent.eventEscalation,
                    sendEvent.eventImportance
                )
            }
            pendingSendEvents.clear()
        }

        /**
         * Reports a failure string as an sdkLog entry named "jni.load.failed", under the key
         * "messsage" spelled as written. A JSONException from building or sending is logged at
         * error level rather than rethrown.
         */
        @Synchronized
        fun guestLoginLoadAlgorithmFail(value: String) {
            try {
                val object_ = JSONObject()
                object_.put("messsage", value)
                sdkLog("jni.load.failed", object_)
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
            }

        }

        @Synchronized
        fun logCryptoForEncrypt(
            name: String?,
            result: Boolean,
            message: String?,
            configVersion: String?
        ) {
            val logs = JSONObject()
            // A successful encryption returns here without creating the collection or logging
            // anything, so only failures are reported.
            if (result) {
                return
            }
            try {
                if (collection == null) {
                    collection = GPCInternalEventCollection()
                }

                // The payload nests data as a JSON string, not an object. For example, name "aes",
                // message "bad key" and configVersion "3" give
                // {"name":"aes","data":"{\"state\":\"1\",\"message\":\"bad
                // key\"}","config-ver":"3"}. org.json's put with a null value removes the key, so
                // a null name, message or version leaves that field out.
                logs.put("name", name)
                val logsData = JSONObject()
                if (result) {
                    logsData.put("state", "0")
                } else {
                    logsData.put("state", "1")
                }
                logsData.put("message", message)
                logs.put("data", logsData.toString())
                logs.put("config-ver", configVersion)
                val event = GPCInternalEvent("sdk.crypto", logs)
                LogUtils.d(TAG, logs.toString())
                collection?.pushWithPlanB(
                    event,
                    GPCEventEscalation.LEVEL_2,
                    GPCEventImportance.CRUCIAL
                )
            } catch (e: Exception) {
                LogUtils.w(TAG, "logCryptoForEncrypt", e)
            }
        }

        /**
         * Uses the same payload shape as logCryptoForEncrypt with the fixed name "parse_file".
         * Unlike that method, it logs both outcomes: state "0" for success and "1" for failure.
         */
        @Synchronized
        fun logCryptoForParseFile(
            result: Boolean,
            message: String?,
            configVersion: String?
        ) {
            val logs = JSONObject()
            try {

                if (collection == null) {
                    collection = GPCInternalEventCollection()
                }
                logs.put("name", "parse_file")
                val data = JSONObject()
                if (result) {
                    data.put("state", "0")
                } else {
                    data.put("state", "1")
                }
                data.put("message", message)
                logs.put("data", data.toString())
                logs.put("config-ver", configVersion)
                val event = GPCInternalEvent("sdk.crypto", logs)
                LogUtils.d(TAG, logs.toString())
                collection?.pushWithPlanB(
                    event,
                    GPCEventEscalation.LEVEL_2,
                    GPCEventImportance.CRUCIAL
                )
            } catch (e: Exception) {
                LogUtils.w(TAG, "logCryptoForParseFile", e)
            }
        }

        /**
         * Builds the event first, then routes it through logEventInEveryScence so that a file
         * received before modules are initialised is queued rather than lost. A JSONException from
         * the builder is caught and logged as a warning.
         */
        @Synchronized
        fun logCryptoForReceiveFile(length: Long) {
            try {
                val event = logCryptoForReceiveFileEvent(length)
                logEventInEveryScence(
                    event,
                    GPCEventEscalation.LEVEL_2,
                    GPCEventImportance.CRUCIAL
                )
            } catch (e: Exception) {
                LogUtils.w(TAG, "logCryptoForReceiveFile", e)
            }
        }

        /**
         * Public and reused by the method above. It declares JSONException, so direct callers must
         * handle it.
         */
        @Synchronized
        @Throws(JSONException::class)
        fun logCryptoForReceiveFileEvent(length: Long): GPCInternalEvent {
            val logs = JSONObject()
            logs.put("name", "receive_file")
            val data = JSONObject()
            // The length is stored as a string, so 1024 becomes "1024". config-ver is always an
            // empty string for this event.
            data.put("length", "" + length)
            logs.put("data", data.toString())
            logs.put("config-ver", "")
            LogUtils.d(TAG, logs.toString())
            return GPCInternalEvent("sdk.crypto", logs)
        }

        fun logSDKInitInstall() {
            try {
                if (collection == null) {
                    collection = GPCInternalEventCollection()
                }
                val logs = JSONObject()
                val event = GPCInternalEvent("sdk.init.install", logs)
                LogUtils.d(TAG, logs.toString())
                collection?.pushWithPlanB(
                    event,
                    GPCEventEscalation.LEVEL_2,
                    GPCEventImportance.CRUCIAL
                )
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
            }

        }

        /**
         * Records result and message as top-level fields with escalation NONE. The collection is
         * created outside the try, so only JSON building and pushing are guarded.
         */
        fun logAgreementsigningConsentmodeCheckApi(result: String?, message: String?) {
            if (collection == null) collection = GPCInternalEventCollection()
            try {
                val logs = JSONObject()
                logs.put("result", result)
                logs.put("message", message)
                val event = GPCInternalEvent("sdk.agreementsigning.consentmode.check.api", logs)
                LogUtils.d(TAG, logs.toString())
                collection?.pushWithPlanB(
                    event,
                    GPCEventEscalation.NONE,
                    GPCEventImportance.CRUCIAL
                )
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
            }

        }

        /**
         * Has the same shape as the API-check event above, differing only in the event name.
         */
        fun logAgreementsigningConsentmodeCheckResult(result: String?, message: String?) {
            if (collection == null) collection = GPCInternalEventCollection()
            try {
                val logs = JSONObject()
                logs.put("result", result)
                logs.put("message", message)
                val event = GPCInternalEvent("sdk.agreementsigning.consentmode.check.result", logs)
                LogUtils.d(TAG, logs.toString())
                collection?.pushWithPlanB(
                    event,
                    GPCEventEscalation.NONE,
                    GPCEventImportance.CRUCIAL
                )
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
            }

        }

        /**
         * type and policies are always put, but a null policies string removes that key.
         * ad_sdk_list and guardian_verification are added only when they are non-null and
         * non-empty, so an empty string leaves them out entirely.
         */
        fun logAgreementsigningConsentmodePresigned(
            type: Int, policies: String?, adSdkList: String?,
            guardianVerification: String?
        ) {
            try {
                if (collection == null) collection = GPCInternalEventCollection()
                val logs = JSONObject()
                logs.put("type", type)
                logs.put("policies", policies)
                if (adSdkList != null && adSdkList.length != 0) {
                    logs.put("ad_sdk_list", adSdkList)
                }
                if (guardianVerification != null && guardianVerification.length != 0) {
                    logs.put("guardian_verification", guardianVerification)
                }
                val event = GPCInternalEvent("sdk.agreementsigning.presigned", logs)
                LogUtils.d(TAG, logs.toString())
                collection?.pushWithPlanB(
                    event,
                    GPCEventEscalation.NONE,
                    GPCEventImportance.CRUCIAL
                )
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
            }

        }

        /**
         * Uses the same field rules as the presigned event, under the "signed" event name.
         */
        fun logAgreementsigningConsentmodeSigned(
            type: Int, policies: String?, adSdkList: String?,
            guardianVerification: String?
        ) {
            try {
                if (collection == null) collection = GPCInternalEventCollection()
                val logs = JSONObject()
                logs.put("type", type)
                logs.put("policies", policies)
                if (adSdkList != null && adSdkList.length != 0) {
                    logs.put("ad_sdk_list", adSdkList)
                }
                if (guardianVerification != null && guardianVerification.length != 0) {
                    logs.put("guardian_verification", guardianVerification)
                }
                val event = GPCInternalEvent("sdk.agreementsigning.signed", logs)
                LogUtils.d(TAG, logs.toString())
                collection?.pushWithPlanB(
                    event,
                    GPCEventEscalation.NONE,
                    GPCEventImportance.CRUCIAL
                )
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
            }

        }

        /**
         * Uses the caller's JSONObject as the payload unchanged and queues it if modules are not
         * yet initialised.
         */
        @Synchronized
        fun logCryptoFlashback(value: JSONObject) {
            try {
                val event = GPCInternalEvent("sdk.crypto.flashback", value)
                logEventInEveryScence(event, GPCEventEscalation.LEVEL_2, GPCEventImportance.CRUCIAL)
            } catch (e: Exception) {
                LogUtils.w(TAG, "logHttpSignFail", e)
            }
        }

        /**
         * There is no try block here, so anything thrown while creating or pushing the event
         * reaches the caller.
         */
        @Synchronized
        fun logEvent(name: String, value: JSONObject) {
            if (collection == null) collection = GPCInternalEventCollection()
            val event = GPCInternalEvent(name, value)
            collection?.pushWithPlanB(event, GPCEventEscalation.NONE, GPCEventImportance.CRUCIAL)
        }

        /**
         * Serialises the SDKEvent with toJson and otherwise behaves like the JSONObject overload.
         */
        @Synchronized
        fun logEvent(name: String, value: SDKEvent) {
            if (collection == null) collection = GPCInternalEventCollection()
            val event = GPCInternalEvent(name, value.toJson())
            collection?.pushWithPlanB(event, GPCEventEscalation.NONE, GPCEventImportance.CRUCIAL)
        }
        /**
         * Sends under the fixed name "sdk.api.failed" with escalation NONE. There is no try block,
         * so exceptions propagate to the caller.
         */
        @Synchronized
        fun sdkAPIFailedEvent(value: SDKEvent) {
            if (collection == null) collection = GPCInternalEventCollection()
            // sensitiveData() runs before toJson(), so what gets logged and pushed is the masked
            // JSON.
            value.sensitiveData()
            val event = GPCInternalEvent("sdk.api.failed", value.toJson())
            // toJson is called a second time here only to produce the debug log line. The masking
            // done above applies to this copy as well.
            LogUtils.d(TAG, value.toJson().toString())
            collection?.pushWithPlanB(
                event,
                GPCEventEscalation.NONE,
                GPCEventImportance.CRUCIAL
            )
        }

        /**
         * The payload depends on exception.isOccurred. When it is true, the SDK code and situation
         * come from the exception, and the underlying fields come from underlyingException or are
         * blank. When it is false, the unknown argument fills both sdk_error_code and
         * sdk_error_message, and the underlying fields are blank.
         */
        @Synchronized
        fun sdkPayFailEvent(
            paytype: String?,
            itemid: String?,
            orderid: String?,
            unknown: String?,
            exception: GPCException
        ) {
            try {
                if (collection == null) collection = GPCInternalEventCollection()
                val logs = JSONObject()
                logs.put("payment_type", paytype)
                logs.put("transaction_item_id", itemid)
                logs.put("transaction_order_id", orderid)
                if (exception.isOccurred) {
                    logs.put("sdk_error_code", exception.code)
                    logs.put("sdk_error_message", exception.situation)
                    if (exception.underlyingException != null) {
                        logs.put("underlying_error_code", exception.underlyingException.code)
                        logs.put(
                            "underlying_error_message",
                            exception.underlyingException.situation + exception.underlyingException.message
                        )
                    } else {
                        logs.put("underlying_error_code", "")
                        logs.put("underlying_error_message", "")
                    }
                } else {
                    logs.put("sdk_error_code", unknown)
                    logs.put("sdk_error_message", unknown)

                    logs.put("underlying_error_code", "")
                    logs.put("underlying_error_message", "")
                }
                val event = GPCInternalEvent("sdk.payment.pay.failed", logs)
                LogUtils.d(TAG, logs.toString())
                collection?.pushWithPlanB(
                    event,
                    GPCEventEscalation.NONE,
                    GPCEventImportance.CRUCIAL
                )
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
            }

        }

        /**
         * This is the only event here sent at escalation LEVEL_1. underlying_error_code comes from
         * baseErrorCode, while underlying_error_message comes from the nested exception's
         * situation, or is blank when there is none.
         */
        @Synchronized
        fun sdkPayInitFailEvent(paymentType: String, ex: GPCException) {
            try {
                if (collection == null) collection = GPCInternalEventCollection()
                val logs = JSONObject()
                logs.put("payment_type", paymentType)
                logs.put("sdk_error_code", ex.code)
                logs.put("underlying_error_code", ex.baseErrorCode)
                logs.put("sdk_error_message", ex.situation)
                if (ex.underlyingException != null) {
                    logs.put("underlying_error_message", ex.underlyingException.situation)
                } else {
                    logs.put("underlying_error_message", "")
                }
                val event = GPCInternalEvent("sdk.payment.init.failed", logs)
                // The collection was assigned two lines above, so the non-null assertion holds on
                // this path.
                collection!!.pushWithPlanB(
                    event, GPCEventEscalation.LEVEL_1,
                    GPCEventImportance.CRUCIAL
                )
            } catch (e: Exception) {
                LogUtils.e(TAG, e.toString())
            }

        }


        /**
         * Sends the payment type and the exception's localized message through sdkLog as
         * "payment.qrcode.failed". Any Throwable is caught and logged only at debug level.
         */
        @Synchronized
        fun sdkQRCodeFailedEvent(payType: String, ex: Exception) {
            try {
                val logs = JSONObject()
                logs.put("payment", payType)
                logs.put("error_message", ex.localizedMessage)
                sdkLog("payment.qrcode.failed", logs)
            } catch (e: Throwable) {
                LogUtils.d(TAG, "sdkQRCodeFailedEvent", e)
            }

        }

        /**
         * Wraps any payload into a single "sdk.logs" event carrying log_name and a string copy of
         * the payload. For example, sdkLog("subscription", {"a":1}) pushes
         * {"log_name":"subscription","log_logs":"{\"a\":1}"}. JSONException is declared, so
         * callers in this object catch it.
         */
        @Synchronized
        @Throws(JSONException::class)
        fun sdkLog(name: String, value: JSONObject) {
            if (collection == null) {
                collection = GPCInternalEventCollection()
            }
            val object_ = JSONObject()
            object_.put("log_name", name)
            object_.put("log_logs", value.toString())
            val event = GPCInternalEvent("sdk.logs", object_)
            collection?.pushWithPlanB(event, GPCEventEscalation.NONE, GPCEventImportance.CRUCIAL)
        }

        /**
         * Wraps a plain string under the key "messsage" and delegates to the JSONObject overload.
         * Errors are logged rather than thrown.
         */
        @Synchronized
        fun sdkLog(name: String, value: String) {
            try {
                val object_ = JSONObject()
                object_.put("messsage", value)
                sdkLog(name, object_)
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
            }

        }

        /**
         * Collects the subscription offer details and the two flags into one payload, sent through
         * sdkLog under the name "subscription".
         */
        @Synchronized
        fun logPaySubscriptionEvent(
            paymentType: String,
            itemId: String,
            offerFormServer: String,
            offerTokenFindFormLocal: String,
            offersFormLocal: String,
            linkProductID: String,
            changeable: Boolean,
            isNormal: Boolean
        ) {
            try {
                val object_ = JSONObject()
                object_.put("payment_type", paymentType)
                object_.put("item_id", itemId)
                object_.put("offer_form_server", offerFormServer)
                object_.put("offer_token_find_form_local", offerTokenFindFormLocal)
                object_.put("offers_form_local", offersFormLocal)
                object_.put("link_product_id", linkProductID)
                object_.put("changeable", changeable)
                object_.put("is_normal", isNormal)
                sdkLog("subscription", object_)
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
            }

        }

        /**
         * Builds the same wrapper as sdkLog but never touches the collection. It goes straight to
         * the event hub's delayPush as an SDK client event with importance IMPORTANT. When
         * eventHub() returns null, the event is silently dropped.
         */
        @Synchronized
        @Throws(JSONException::class)
        fun sdkLogBeforeInit(name: String, value: JSONObject) {
            if (ModulesManager.eventHub() == null) {
                return
            }
            val event = JSONObject()
            event.put("log_name", name)
            event.put("log_logs", value.toString())
            val event_ = GPCInternalEvent("sdk.logs", event)
            // eventHub() is read again right before use. The value checked at the top is not kept,
            // so this check guards the call below.
            if (ModulesManager.eventHub() == null) {
                return
            }
            ModulesManager.eventHub().delayPush(
                EventHubClientType.SDK, event_, GPCEventEscalation.NONE,
                GPCEventImportance.IMPORTANT
            )
        }

        /**
         * Follows the same event-hub route as sdkLogBeforeInit. A failed put is only logged; the
         * event is still sent, possibly with an empty payload.
         */
        @Synchronized
        fun logGenerateOAIDTimeEvent(oaidElapsedTime: Long) {
            if (ModulesManager.eventHub() == null) {
                return
            }

            val logs = JSONObject()
            try {
                logs.put("oaid_elapsed_time", oaidElapsedTime)
            } catch (e: Exception) {
                LogUtils.i(TAG, "logGenerateOAIDTimeEvent Exception")
                LogUtils.d(TAG, "", e)
            }

            val event = GPCInternalEvent("sdk.oaid.elapsed_time", logs)

            if (ModulesManager.eventHub() == null) {
                return
            }
            ModulesManager.eventHub().delayPush(
                EventHubClientType.SDK, event, GPCEventEscalation.NONE,
                GPCEventImportance.IMPORTANT
            )
        }

        /**
         * Reports through logEvent, so the event goes out with escalation NONE and importance
         * CRUCIAL. underlying_error_code holds exception.code, underlying_error_message holds
         * exception.baseErrorCode, and a null traceId becomes an empty string.
         */
        @Synchronized
        fun logSSOTokenFailedEvent(exception: GPCException, tag: String, traceId: String?) {
            val errorJson = JSONObject()

            try {
                errorJson.put("sdk_module_name", tag)
                errorJson.put("underlying_error_code", exception.code)
                errorJson.put("underlying_error_message", exception.baseErrorCode)
                errorJson.put("trace_id", if (traceId==null) "" else traceId)

                // This nested call takes the same companion lock that this method already holds,
                // which Kotlin's reentrant @Synchronized allows.
                SDKEventHelper.logEvent("sdk.account.ssotoken.failover.failed", errorJson)
            } catch (e: Exception) {
                LogUtils.e("GPCSession", "", e)
            }
        }
    }
}
