/*
 * Entry point for the SDK's own events. Each push checks the event name, then hands the event,
 * with its escalation and importance, to the event hub's internal client, which is read afresh on
 * every call. Errors in the push methods are logged, not thrown.
 */
package com.garbelix.sdk.eventcollection.internal

import android.text.TextUtils
import com.garbelix.sdk.eventcollection.bean.GPCEventEscalation
import com.garbelix.sdk.eventcollection.bean.GPCEventImportance
import com.garbelix.sdk.eventcollection.internal.bean.GPCInternalEvent
import com.garbelix.sdk.eventcollection.internal.client.EventHubClient
import com.garbelix.sdk.utils.modules.ModulesManager
import com.garbelix.util.LogUtils

/**
 * IGG Event Collection, Internal event collection
 */
class GPCInternalEventCollection {

    companion object {
        const val TAG = "InternalEventCollection"
    }

    fun pushWithPlanB(event: GPCInternalEvent, eventEscalation: GPCEventEscalation, importance: GPCEventImportance) {
        try {
            if (TextUtils.isEmpty(event.name)) {
                LogUtils.e(TAG, "event name is null.")
                return
            }

            // When the internal client does not exist yet, the event goes to the hub's default
            // client instead. If that client is null too, the event is dropped after the error
            // log.
            if(getClient() == null) {
                LogUtils.d(TAG, "sdk client is null.")
                if (null == getPlanBClient()) {
                    LogUtils.e(TAG, "Plan B client is null!!!")
                }
                getPlanBClient()?.send(event, eventEscalation, importance)
            } else {
                getClient()?.send(event, eventEscalation, importance)
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "", e)
        }
    }

    fun push(event: GPCInternalEvent, eventEscalation: GPCEventEscalation, importance: GPCEventImportance) {

        try {
            if (TextUtils.isEmpty(event.name)) {
                LogUtils.e(TAG, "event name is null.")
                return
            }

            // Unlike pushWithPlanB, a null internal client here drops the event without any log.
            // The send result is ignored.
            getClient()?.send(event, eventEscalation, importance)
        } catch (e: Exception) {
            LogUtils.e(TAG, "", e)
        }
    }

    fun purgeBuffer() {
        getClient()?.purgeBuffer()
    }

    private fun getClient(): EventHubClient? {
        return ModulesManager.eventHub().internalClient
    }

    private fun getPlanBClient(): EventHubClient? {
        return ModulesManager.eventHub().defaultClient
    }
}
